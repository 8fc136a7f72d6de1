package com.alvefen.news.events;

/**
 * Deep link to a web page given by its URL.
 */
public class DeepLinkWebViewSelection {
    private String url;

    /**
     * Stored as given. The URL is not parsed or checked here.
     */
    public DeepLinkWebViewSelection(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
