/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.utils.WLatLng, which no registry serves: a
 * latitude/longitude pair.
 */
package com.wsi.mapsdk.utils;

public class WLatLng {

    private final double latitude;
    private final double longitude;

    public WLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
