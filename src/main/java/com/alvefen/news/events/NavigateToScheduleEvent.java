package com.alvefen.news.events;

/**
 * Opens the schedule of a data source.
 */
public class NavigateToScheduleEvent {
    private String dataSourceName;

    /**
     * Only the data source name is carried; it may be null.
     */
    public NavigateToScheduleEvent(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
