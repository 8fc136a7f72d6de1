/*
 * Static helpers for a map view: they switch geo overlays and raster layers on or off, look up
 * localized strings by resource name, check for a Wi-Fi connection and add a local radar layer.
 * Each call reads the map object from the view it is given, so no state is kept between calls.
 * Raster layer activation uses the Wi-Fi check to set the view's connection flag before the layer
 * is switched.
 */
package com.alvefen.news.utils.weather;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.wsi.mapsdk.log.MapConfigInfo;
import com.wsi.mapsdk.map.OnWSIMapCameraMoveListener;
import com.wsi.mapsdk.map.WSIMap;
import com.wsi.mapsdk.map.WSIMapGeoOverlay;
import com.wsi.mapsdk.map.WSIMapRasterLayer;
import com.wsi.mapsdk.map.WSIMapView;
import com.wsi.mapsdk.radar.SweepArmLength;
import com.wsi.mapsdk.radar.SweepArmSpeed;
import com.wsi.mapsdk.utils.WLatLng;
import com.wsi.mapsdk.utils.WTimeUnit;

public final class LayerUtil {
    private LayerUtil(){}
    /**
     * Turns on each overlay whose lowercased name equals the key and turns off every other one.
     * Because only the name is lowercased, a key with any uppercase letter matches nothing, and
     * then all overlays go off. A null view or map does nothing.
     */
    public static void setOverlay(WSIMapView wsiMapView,  MapOverlay overlayToSet) {
        if (wsiMapView != null && wsiMapView.getWSIMap() != null) {
            WSIMap   wsiMap = wsiMapView.getWSIMap();
            for (WSIMapGeoOverlay overlay: wsiMap.getAllGeoOverlays()) {
                if (overlay.getName().toLowerCase().equals(overlayToSet.getKey())) {
                    overlay.turnOnOverlay(wsiMapView);
                } else {
                    overlay.turnOffOverlay(wsiMapView);
                }
            }
        }
    }

    public static void clearOverlays(WSIMapView wsiMapView) {
        if (wsiMapView != null && wsiMapView.getWSIMap() != null) {
            WSIMap   wsiMap = wsiMapView.getWSIMap();

            for (WSIMapGeoOverlay overlay: wsiMap.getAllGeoOverlays()) {
                overlay.turnOffOverlay(wsiMapView);
            }
        }
    }

    /**
     * The resource name is the two strings joined, so prefix "wsi_Layer" with value "Radar" looks
     * up "wsi_LayerRadar".
     */
    public static  String getLocalized(final String prefix,final String value, Context context) {
        String resName = prefix + value;
        int id = context.getResources().getIdentifier(resName, "string", context.getPackageName());

        // getIdentifier returns 0 when no string resource has that name, so the raw value is
        // logged and returned instead of failing.
        if(id != 0) {
            return context.getString(id);
        }

        DLog.w.tagMsg("MapDemo", "Missing localized tag for string ", value);
        return value;
    }

    public static String getAppTitle(Context context) {
        // The second placeholder becomes "Debug" or "Release" depending on the build flag.
        return String.format("TWC MapSDK v%s  %s", "com.wsi.mapsdk",
                MapConfigInfo.isDebug ? "Debug" : "Release");
    }

    /**
     * Returns the first available layer whose identifier equals the given name, or null when none
     * does.
     */
    public static WSIMapRasterLayer findRasterLayer(WSIMapView wsiMapView,  String layerName) {


        WSIMap wsiMap = wsiMapView.getWSIMap();
        WSIMapRasterLayer rasterLayer = null;
        for (WSIMapRasterLayer rlayer : wsiMap.getAvailableRasterLayers()) {
            if (sameRasterLayer(rlayer, layerName)) {
                rasterLayer = rlayer;
                break;
            }
        }
        return rasterLayer;
    }

    public static void setActiveRasterLayer(Context context, WSIMapView mapView, WSIMapRasterLayer rasterLayer) {
        if (rasterLayer != null) {
            WSIMap wsiMap = mapView.getWSIMap();
            // Two null layers never count as the same, so a map with no active layer always takes
            // the new one.
            if (!sameRasterLayer(rasterLayer, wsiMap.getActiveRasterLayer())) {
                boolean isFastConnection = isWifi(context);
                // The connection flag is assigned before the layer is activated.
                mapView.getDataManager().isFastConnection = isFastConnection;
                wsiMap.setActiveRasterLayer(rasterLayer, mapView);
                int fast = 30;
                int slow = 20;
                // Passes 30 and 20 as the fast and slow looping limits.
                mapView.getWSIMapViewController().setRasterLayerFrameLoopingLimit(fast, slow);
            }
        }
    }

    public static boolean sameRasterLayer(WSIMapRasterLayer rasterLayer1, WSIMapRasterLayer rasterLayer2) {
        return rasterLayer1 != null && rasterLayer2 != null && rasterLayer1.getLayerIdentifier().equals(rasterLayer2.getLayerIdentifier());
    }

    /**
     * Compares identifiers by equals, so the match is exact and case-sensitive.
     */
    private static boolean sameRasterLayer(WSIMapRasterLayer rasterLayer1, String identifier2) {
        return rasterLayer1 != null &&  rasterLayer1.getLayerIdentifier().equals(identifier2);
    }

    /**
     * Unlike setOverlay, this turns on the first overlay whose name matches exactly and leaves the
     * others unchanged. When nothing matches, it returns null and does not touch the camera
     * listener.
     */
    public static WSIMapGeoOverlay setActiveOverlayByName(Context context,WSIMapView mapView, String overlayName, WLatLng location) {
            if (mapView == null) {
                return null;
            }

            WSIMap wsiMap = mapView.getWSIMap();

            WSIMapGeoOverlay overlayObj = null;

            for (WSIMapGeoOverlay tempOverlayObj : wsiMap.getAllGeoOverlays()) {
                if (overlayName.equals(tempOverlayObj.getName())) {

                    tempOverlayObj.turnOnOverlay(mapView);

                    // Only the lightning overlay with a known location gets a listener. It
                    // replaces any earlier listener and reads the camera target on every move.
                    if ("Lightning".equals(tempOverlayObj.getName()) && location != null) {
                        WSIMapView.setLightningLocation(location.getLatitude(), location.getLongitude());
                        // Keep the lightning location following the camera target
                        mapView.getWSIMap().setOnCameraMoveListener(new OnWSIMapCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                                WSIMapView.setLightningLocation(
                                        wsiMap.getCameraPosition().getTarget().getLatitude(),
                                        wsiMap.getCameraPosition().getTarget().getLongitude()
                                );
                            }
                        });
                    } else {
                        // Clears a lightning listener left from an earlier call so it stops
                        // updating the location.
                        mapView.getWSIMap().setOnCameraMoveListener(null);
                    }

                    overlayObj = tempOverlayObj;
                    break;
                }

            }

            return overlayObj;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
       // Returns false when there are no capabilities for the active network, and true only when
       // Wi-Fi is one of its transports.
       return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }

    public static void addRadars(WSIMapView map) {
        try {
            Context context = map.getContext();
            int rid = context.getResources().getIdentifier(
                    "local_radar_id", "string", context.getPackageName());
           // getIdentifier returns 0 for a missing resource, so the radar is added only when the
           // app defines local_radar_id.
           if (rid > 0) {
                // Uses the fixed position, a sweep arm length of 240.0, a sweep period of 6.0
                // passed through the seconds-to-millis conversion, 0.2f, and a red colour.
                map.addLocalRadarLayer(context.getString(rid),
                        "LocalRadar",
                        new WLatLng(34.7658, -86.8683),
                        new SweepArmLength(
                                240.0),
                        new SweepArmSpeed(WTimeUnit.fromSeconds.toMillisLong(6.0)),
                        0.2f,
                        Integer.valueOf(Color.RED));
            }

        } catch (Resources.NotFoundException e) {
            // A failed resource lookup is logged and no layer is added.
            DLog.e.tagMsg("addRadar", e);
        }
    }
        /**
         * Get the localized layer name from the layer object
         * @param context map view whose context is used for the lookup
         * @param rasterLayer WSIMapRasterLayer object
         * @param isDefaultActive unused
         * @return layer name string
         */
        public static String getLayerName(WSIMapView context, WSIMapRasterLayer rasterLayer, boolean isDefaultActive) {
            // Looks up "wsi_Layer" plus the layer's name and falls back to the raw name when no
            // such resource exists.
            String layerName = LayerUtil.getLocalized("wsi_Layer", rasterLayer.getName(), context.getContext());
            return layerName;
        }



}
