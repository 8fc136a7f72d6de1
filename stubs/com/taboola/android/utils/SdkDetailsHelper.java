/*
 * Stand-in for Taboola's com.taboola.android.utils.SdkDetailsHelper, which no registry serves.
 */
package com.taboola.android.utils;

import android.content.Context;

public class SdkDetailsHelper {

    /**
     * The display height in pixels.
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
