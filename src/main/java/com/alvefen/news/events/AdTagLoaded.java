package com.alvefen.news.events;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * Carries an ad view to load; url is the content URL given to the ad request.
 */
public class AdTagLoaded {

    /**
     * Public and assigned directly by the poster, and null unless set.
     */
    public String url;
    private AdManagerAdView adView;
    private String callingFragment;

    /**
     * The ad view is fixed at construction and has no setter.
     */
    public AdTagLoaded(AdManagerAdView adView) {
        this.adView = adView;
    }

    public AdManagerAdView getAdView() {
        return adView;
    }

    public String getCallingFragment() {
        return callingFragment;
    }
}
