/*
 * Stand-in for Chartbeat's com.chartbeat.androidsdk.Tracker (real-time audience analytics), which
 * no registry serves. Nothing is tracked or sent.
 */
package com.chartbeat.androidsdk;

import android.content.Context;

/**
 * Chartbeat's real tracker reports views to its service; here every call returns at once.
 */
public class Tracker {

    public static void setupTracker(String accountId, String domain, Context context) {
    }

    public static void trackView(Context context, String viewId, String title) {
    }

    public static void trackView(Context context, String viewId, String title, int scrollPositionTop,
                                 int scrollWindowHeight, int totalContentHeight, int fullyRenderedDocWidth) {
    }

    public static void setSections(String sections) {
    }

    public static void setAuthors(String authors) {
    }

    public static void setSubdomain(String subdomain) {
    }

    public static void userLeftView(String viewId) {
    }
}
