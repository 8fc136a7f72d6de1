/*
 * Carries a navigation item, an ad tag and a data source name, all assigned once by the
 * constructor and returned unchanged; no method can alter them later.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the video feed of a navigation item.
 */
public class NavigateToVideoFeedEvent {
    private NavigationModel.Item navigationSource;
    private String adTag;
    private String dataSourceName;

    public NavigateToVideoFeedEvent(NavigationModel.Item navigationSource, String adTag, String dataSourceName) {
        this.navigationSource = navigationSource;
        this.adTag = adTag;
        this.dataSourceName = dataSourceName;
    }

    public NavigationModel.Item getNavigationSource() {
        return navigationSource;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
