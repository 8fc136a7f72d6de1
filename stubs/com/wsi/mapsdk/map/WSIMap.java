/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.map.WSIMap, which no registry serves. It has
 * no layers or overlays of its own; the active layer, camera listener and camera target are kept in
 * memory.
 */
package com.wsi.mapsdk.map;

import com.wsi.mapsdk.utils.WLatLng;

import java.util.ArrayList;
import java.util.List;

public class WSIMap {

    private final List<WSIMapGeoOverlay> geoOverlays = new ArrayList<>();
    private final List<WSIMapRasterLayer> rasterLayers = new ArrayList<>();
    private WSIMapRasterLayer activeRasterLayer;
    private OnWSIMapCameraMoveListener cameraMoveListener;
    private final CameraPosition cameraPosition = new CameraPosition(new WLatLng(0, 0));

    public List<WSIMapGeoOverlay> getAllGeoOverlays() {
        return geoOverlays;
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return rasterLayers;
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return activeRasterLayer;
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer, WSIMapView mapView) {
        activeRasterLayer = layer;
    }

    public void setOnCameraMoveListener(OnWSIMapCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public static class CameraPosition {
        private final WLatLng target;

        CameraPosition(WLatLng target) {
            this.target = target;
        }

        public WLatLng getTarget() {
            return target;
        }
    }
}
