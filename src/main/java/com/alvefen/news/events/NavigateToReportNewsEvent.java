/*
 * Carries one DataSourceModel.DataSource value that can be replaced later through setDataSource.
 * Neither the constructor nor the setter checks for null, so a reader may get null back.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;

public class NavigateToReportNewsEvent {

    private DataSourceModel.DataSource dataSource;

    public NavigateToReportNewsEvent(DataSourceModel.DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSourceModel.DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceModel.DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
