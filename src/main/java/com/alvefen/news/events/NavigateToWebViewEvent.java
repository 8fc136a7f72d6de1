/*
 * Holds a data source, a title, a data source name and an ad tag. All four are set once in the
 * constructor and returned as given, with no setters.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;

/**
 * Opens the web page of a data source (base URL + path).
 */
public class NavigateToWebViewEvent {
    private DataSourceModel.DataSource dataSource;
    private String title;
    /**
     * Passed separately and never read from the data source object, so the two names can differ.
     */
    private String dataSourceName;
    private String adTag;

    public NavigateToWebViewEvent(DataSourceModel.DataSource dataSource, String title, String dataSourceName, String adTag) {
        this.dataSource = dataSource;
        this.title = title;
        this.dataSourceName = dataSourceName;
        this.adTag = adTag;
    }

    public DataSourceModel.DataSource getDataSource() {
        return dataSource;
    }

    public String getTitle() {
        return title;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getAdTag() {
        return adTag;
    }
}
