/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.map.WSIMapGeoOverlay, which no registry
 * serves: a named overlay that is switched on or off.
 */
package com.wsi.mapsdk.map;

public class WSIMapGeoOverlay {

    private final String name;
    private boolean on;

    public WSIMapGeoOverlay(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void turnOnOverlay(WSIMapView mapView) {
        on = true;
    }

    public void turnOffOverlay(WSIMapView mapView) {
        on = false;
    }
}
