package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;

/**
 * Opens an email to the recipient in the data source's path, with its base URL as subject.
 */
public class NavigateToEmailEvent {
    private DataSourceModel.DataSource dataSource;

    public NavigateToEmailEvent(DataSourceModel.DataSource dataSource) {
        // Holds the whole data source; the receiver reads recipient and subject from it.
        this.dataSource = dataSource;
    }

    public DataSourceModel.DataSource getDataSource() {
        return dataSource;
    }
}
