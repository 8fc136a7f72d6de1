/*
 * Immutable: the item, its data source and its ad tag are fixed at construction and only read
 * back.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

/**
 * Opens the landing page of a gallery.
 */
public class GalleryLandingEvent {
    private CoreItem coreItem;
    /**
     * Holds the nested DataSource type, not the outer DataSourceModel that PhotoSelection carries.
     */
    private DataSourceModel.DataSource dataSourceModel;
    private String adTag;

    public GalleryLandingEvent(CoreItem coreItem, DataSourceModel.DataSource dataSourceModel, String adTag) {
        this.coreItem = coreItem;
        this.dataSourceModel = dataSourceModel;
        this.adTag = adTag;
    }

    public CoreItem getCoreItem() {
        return coreItem;
    }

    public DataSourceModel.DataSource getDataSourceModel() {
        return dataSourceModel;
    }

    public String getAdTag() {
        return adTag;
    }
}
