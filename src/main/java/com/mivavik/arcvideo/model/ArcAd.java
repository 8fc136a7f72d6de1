package com.mivavik.arcvideo.model;

/**
 * The ad an ad tracking event is about.
 */
public class ArcAd {
    private String adId;
    private Double adDuration;
    private String clickthroughUrl;

    public ArcAd(String adId, Double adDuration, String clickthroughUrl) {
        this.adId = adId;
        this.adDuration = adDuration;
        this.clickthroughUrl = clickthroughUrl;
    }

    public String getClickthroughUrl() {
        return clickthroughUrl;
    }
}
