/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.log.MapConfigInfo, which no registry serves.
 */
package com.wsi.mapsdk.log;

public class MapConfigInfo {

    public static boolean isDebug = false;
}
