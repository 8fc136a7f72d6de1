package com.alvefen.news.analytics;

import android.content.Context;

import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Google Analytics transport: one tracker per tracking id, each carrying the site dimensions set
 * up at start, and every hit AnalyticsManager builds is sent through all of them.
 */
public class AnalyticsHandler {

    /**
     * Shared by all callers; both methods lock on it, so setup never runs during a send.
     */
    private static final List<Tracker> trackers = new ArrayList<>();

    private AnalyticsHandler() {
    }

    /**
     * Creates the trackers. The site values are set on each tracker, so every hit carries them.
     *
     * @param debug true builds the hits without sending them (dry run)
     */
    public static void setup(Context context, String[] trackingIds, String siteMedium, String siteId,
                             String siteMetro, String siteType, String siteFormat, String siteDomain,
                             String siteVendor, String videoSiteAccountId, String appType, boolean debug) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // Dry run is set on the shared GoogleAnalytics instance, so it applies to every tracker.
        analytics.setDryRun(debug);

        synchronized (trackers) {
            // Each setup replaces all trackers; with null ids none remain and later hits are
            // dropped.
            trackers.clear();
            if (trackingIds == null) {
                return;
            }
            for (String trackingId : trackingIds) {
                Tracker tracker = analytics.newTracker(trackingId);
                tracker.set(GaiDimensionKey.CD1_SITE_MEDIUM.getMapKey(), siteMedium);
                tracker.set(GaiDimensionKey.CD2_SITE_ID.getMapKey(), siteId);
                tracker.set(GaiDimensionKey.CD3_SITE_METRO.getMapKey(), siteMetro);
                tracker.set(GaiDimensionKey.CD4_SITE_TYPE.getMapKey(), siteType);
                tracker.set(GaiDimensionKey.CD5_SITE_FORMAT.getMapKey(), siteFormat);
                tracker.set(GaiDimensionKey.CD7_SITE_DOMAIN.getMapKey(), siteDomain);
                tracker.set(GaiDimensionKey.CD55_SITE_VENDOR.getMapKey(), siteVendor);
                tracker.set(GaiDimensionKey.CD41_VIDEO_SITE_ACCOUNT_ID.getMapKey(), videoSiteAccountId);
                tracker.set(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), appType);
                trackers.add(tracker);
            }
        }
    }

    /**
     * Sends one hit (a screen view or an event map) to every tracker.
     */
    public static void submitHashMapAnalytics(HashMap<String, String> hit) {
        if (hit == null) {
            return;
        }
        synchronized (trackers) {
            for (Tracker tracker : trackers) {
                // The same map goes to every tracker.
                tracker.send(hit);
            }
        }
    }
}
