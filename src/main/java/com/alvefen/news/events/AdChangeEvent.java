package com.alvefen.news.events;

/**
 * Asks the ad holder to show the ad of an ad tag, or to hide the ad. A null URL matches any URL
 * of the ad already shown; a fragment simple name limits the event to that loaded fragment.
 */
public class AdChangeEvent {
    /**
     * Both flags default to false, so an event from the no-argument constructor asks to hide the
     * ad without a forced refresh.
     */
    private boolean showAd;
    private boolean forceRefresh;
    private String adTag;
    /**
     * Never assigned in this class, so it is always null and matches any URL of the ad shown.
     */
    private String url;
    private String fragment;
    /**
     * Null by default, which leaves the event unrestricted to any fragment.
     */
    private String fragmentSimpleName;

    public AdChangeEvent() {
    }

    public AdChangeEvent(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isShowAd() {
        return showAd;
    }

    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
    }

    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getUrl() {
        return url;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public String getFragmentSimpleName() {
        return fragmentSimpleName;
    }

    public void setFragmentSimpleName(String fragmentSimpleName) {
        this.fragmentSimpleName = fragmentSimpleName;
    }
}
