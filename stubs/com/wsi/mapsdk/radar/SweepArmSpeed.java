/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.radar.SweepArmSpeed, which no registry
 * serves: the time of one turn of a radar's sweep arm, in milliseconds.
 */
package com.wsi.mapsdk.radar;

public class SweepArmSpeed {

    private final long periodMillis;

    public SweepArmSpeed(long periodMillis) {
        this.periodMillis = periodMillis;
    }
}
