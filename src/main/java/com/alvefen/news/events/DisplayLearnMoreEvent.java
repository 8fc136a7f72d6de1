package com.alvefen.news.events;

/**
 * Tells whether the ad's learn-more link should show, and its URL.
 */
public class DisplayLearnMoreEvent {
    private boolean displayLearnMore;
    private String adUrl;

    /**
     * Nothing ties the two values: an ad URL may come with displayLearnMore false.
     */
    public DisplayLearnMoreEvent(boolean displayLearnMore, String adUrl) {
        this.displayLearnMore = displayLearnMore;
        this.adUrl = adUrl;
    }

    public boolean isDisplayLearnMore() {
        return displayLearnMore;
    }

    public String getAdUrl() {
        return adUrl;
    }
}
