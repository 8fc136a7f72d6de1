package com.alvefen.news.events;

/**
 * Deep link to a video given by its URL.
 */
public class DeepLinkVideoSelection {
    private String url;

    /**
     * Unlike DeepLinkVideoIDSelection, this event carries a URL, not an id.
     */
    public DeepLinkVideoSelection(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
