/*
 * Holds a navigation item and an ad tag, set in the constructor with no setters; unlike the other
 * feed events, it has no data source name.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the story feed of a navigation item.
 */
public class NavigateToStoryFeedEvent {
    private NavigationModel.Item navigationSource;
    private String adTag;

    public NavigateToStoryFeedEvent(NavigationModel.Item navigationSource, String adTag) {
        this.navigationSource = navigationSource;
        this.adTag = adTag;
    }

    public NavigationModel.Item getNavigationSource() {
        return navigationSource;
    }

    public String getAdTag() {
        return adTag;
    }
}
