package com.alvefen.news.events;

/**
 * Asks for the ad banner of an ad tag to load.
 */
public class LoadAdBannerEvent {
    private String adTag;

    /**
     * Stored as given. The ad tag is not checked here.
     */
    public LoadAdBannerEvent(String adTag) {
        this.adTag = adTag;
    }

    public String getAdTag() {
        return adTag;
    }
}
