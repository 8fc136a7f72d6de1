package com.alvefen.news.events;

/**
 * Deep link to a video given by its id.
 */
public class DeepLinkVideoIDSelection {
    private String id;

    /**
     * Unlike DeepLinkVideoSelection, this event carries an id, not a URL.
     */
    public DeepLinkVideoIDSelection(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
