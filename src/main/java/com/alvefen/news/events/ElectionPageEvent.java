package com.alvefen.news.events;

/**
 * Opens the election page of a data source.
 */
public class ElectionPageEvent {
    private String dataSource;

    /**
     * The data source name picks which election page opens.
     */
    public ElectionPageEvent(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }
}
