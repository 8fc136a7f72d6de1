/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.radar.SweepArmLength, which no registry
 * serves: the length of a radar's sweep arm.
 */
package com.wsi.mapsdk.radar;

public class SweepArmLength {

    private final double length;

    public SweepArmLength(double length) {
        this.length = length;
    }
}
