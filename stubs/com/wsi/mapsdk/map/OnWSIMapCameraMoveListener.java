/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.map.OnWSIMapCameraMoveListener, which no
 * registry serves.
 */
package com.wsi.mapsdk.map;

public interface OnWSIMapCameraMoveListener {

    void onCameraMove();
}
