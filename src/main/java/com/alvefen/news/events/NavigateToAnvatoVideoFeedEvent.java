/*
 * Bundles a navigation item, an ad tag, a data source name and a video index, all assigned in the
 * constructor and read through getters only. Nothing is validated or copied: each value is
 * returned exactly as it was passed.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the video list of a navigation item; a selected index of -1 means no video is preselected.
 */
public class NavigateToAnvatoVideoFeedEvent {
    private NavigationModel.Item navigationSource;
    private String adTag;
    private String dataSourceName;
    /**
     * Any int is stored unchanged, including -1 or an index past the end of the list, so receivers
     * must check the range themselves.
     */
    private int selectedVideoIndex;

    public NavigateToAnvatoVideoFeedEvent(NavigationModel.Item navigationSource, String adTag, String dataSourceName, int selectedVideoIndex) {
        this.navigationSource = navigationSource;
        this.adTag = adTag;
        this.dataSourceName = dataSourceName;
        this.selectedVideoIndex = selectedVideoIndex;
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

    public int getSelectedVideoIndex() {
        return selectedVideoIndex;
    }
}
