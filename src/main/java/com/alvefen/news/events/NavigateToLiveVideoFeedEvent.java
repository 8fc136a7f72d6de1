/*
 * Pairs a data source with an autoPlay flag; both are set only by the constructor and cannot
 * change afterwards.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;

/**
 * Opens the live video of a data source.
 */
public class NavigateToLiveVideoFeedEvent {
    private DataSourceModel.DataSource dataSource;
    /**
     * No constructor supplies a default, so every caller must state this flag explicitly.
     */
    private boolean autoPlay;

    public NavigateToLiveVideoFeedEvent(DataSourceModel.DataSource dataSource, boolean autoPlay) {
        this.dataSource = dataSource;
        this.autoPlay = autoPlay;
    }

    public DataSourceModel.DataSource getDataSource() {
        return dataSource;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }
}
