/*
 * Holds a navigation item and a data source name, without the ad tag most of the other feed events
 * carry; both are fixed at construction.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the photo feed of a navigation item.
 */
public class NavigateToPhotoFeedEvent {
    private NavigationModel.Item navigationSource;
    private String dataSourceName;

    public NavigateToPhotoFeedEvent(NavigationModel.Item navigationSource, String dataSourceName) {
        this.navigationSource = navigationSource;
        this.dataSourceName = dataSourceName;
    }

    public NavigationModel.Item getNavigationSource() {
        return navigationSource;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
