/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.map.WSIMapView, which no registry serves: a
 * plain view that renders no map. Its WSIMap keeps the layer and overlay choices in memory.
 */
package com.wsi.mapsdk.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.wsi.mapsdk.radar.SweepArmLength;
import com.wsi.mapsdk.radar.SweepArmSpeed;
import com.wsi.mapsdk.utils.WLatLng;

public class WSIMapView extends FrameLayout {

    private static double lightningLatitude;
    private static double lightningLongitude;

    private final WSIMap wsiMap = new WSIMap();
    private final DataManager dataManager = new DataManager();
    private final Controller controller = new Controller();

    public WSIMapView(Context context) {
        super(context);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSIMap getWSIMap() {
        return wsiMap;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public Controller getWSIMapViewController() {
        return controller;
    }

    public static void setLightningLocation(double latitude, double longitude) {
        lightningLatitude = latitude;
        lightningLongitude = longitude;
    }

    /**
     * No radar is drawn.
     */
    public void addLocalRadarLayer(String id, String name, WLatLng location, SweepArmLength sweepArmLength,
                                   SweepArmSpeed sweepArmSpeed, float opacity, Integer color) {
    }

    public static class DataManager {
        public boolean isFastConnection;
    }

    public static class Controller {
        private int fastLoopingLimit;
        private int slowLoopingLimit;

        public void setRasterLayerFrameLoopingLimit(int fast, int slow) {
            fastLoopingLimit = fast;
            slowLoopingLimit = slow;
        }
    }
}
