/*
 * Stand-in for Urban Airship's com.urbanairship.google.PlayServicesUtils, which no registry serves.
 */
package com.urbanairship.google;

import android.content.Context;
import android.content.pm.PackageManager;

public class PlayServicesUtils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * True when the Google Play Store app is installed.
     */
    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Play services errors are left alone: the stand-in uses no Play services.
     */
    public static void handleAnyPlayServicesError(Context context) {
    }
}
