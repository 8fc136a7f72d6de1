/*
 * Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker (from
 * play-services-analytics-impl, which no registry serves): holds values set for every hit and
 * takes hits to send. No hit leaves the device.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<>();

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public void send(Map<String, String> hit) {
    }
}
