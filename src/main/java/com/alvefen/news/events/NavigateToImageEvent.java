/*
 * Holds a navigation item, an ad tag and a free-form extra string, all set in the constructor and
 * never changed after that.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the image of a navigation item.
 */
public class NavigateToImageEvent {
    private NavigationModel.Item navigationSource;
    private String adTag;
    /**
     * Stored as given, with no meaning attached in this class; the receiver decides how to read
     * it.
     */
    private String extraString;

    public NavigateToImageEvent(NavigationModel.Item navigationSource, String adTag, String extraString) {
        this.navigationSource = navigationSource;
        this.adTag = adTag;
        this.extraString = extraString;
    }

    public NavigationModel.Item getNavigationSource() {
        return navigationSource;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getExtraString() {
        return extraString;
    }
}
