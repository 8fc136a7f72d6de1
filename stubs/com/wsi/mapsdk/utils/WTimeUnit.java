/*
 * Stand-in for the WSI (TWC) map SDK's com.wsi.mapsdk.utils.WTimeUnit, which no registry serves:
 * converts an amount of time in this unit to milliseconds.
 */
package com.wsi.mapsdk.utils;

public enum WTimeUnit {
    fromSeconds(1000.0);

    private final double millisPerUnit;

    WTimeUnit(double millisPerUnit) {
        this.millisPerUnit = millisPerUnit;
    }

    public long toMillisLong(double amount) {
        return Math.round(amount * millisPerUnit);
    }
}
