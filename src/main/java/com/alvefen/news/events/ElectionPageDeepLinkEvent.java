package com.alvefen.news.events;

/**
 * Deep link to the election page of a data source.
 */
public class ElectionPageDeepLinkEvent {
    private String dataSource;

    /**
     * Same payload as ElectionPageEvent, but a separate type, so receivers can handle deep links
     * apart.
     */
    public ElectionPageDeepLinkEvent(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSource() {
        return dataSource;
    }
}
