/*
 * Stand-in for the IAB Open Measurement SDK's Omid class (com.iab.omid.library.amazon), which no
 * registry serves: only the version query the app makes.
 */
package com.iab.omid.library.amazon;

public final class Omid {
    private Omid() {
    }

    /**
     * Returns a fixed version; the real Omid reports the version of the SDK it ships with.
     */
    public static String getVersion() {
        return "1.3.0";
    }
}
