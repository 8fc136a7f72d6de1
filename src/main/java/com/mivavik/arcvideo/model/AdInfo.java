package com.mivavik.arcvideo.model;

import java.util.List;

/**
 * One ad of a server-side-ad avail: where it plays in the stream and the tracking events whose
 * beacons report it. Moshi reads it field by field.
 */
public class AdInfo {
    private String adId;
    private double durationInSeconds;
    private List<TrackingEvent> trackingEvents;

    public String getAdId() {
        return adId;
    }

    public double getDurationInSeconds() {
        return durationInSeconds;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }
}
