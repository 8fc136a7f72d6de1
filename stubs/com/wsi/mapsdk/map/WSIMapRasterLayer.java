/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.map.WSIMapRasterLayer, which no registry
 * serves: a raster layer (radar, clouds …) known by its identifier and name.
 */
package com.wsi.mapsdk.map;

public class WSIMapRasterLayer {

    private final String layerIdentifier;
    private final String name;

    public WSIMapRasterLayer(String layerIdentifier, String name) {
        this.layerIdentifier = layerIdentifier;
        this.name = name;
    }

    public String getLayerIdentifier() {
        return layerIdentifier;
    }

    public String getName() {
        return name;
    }
}
