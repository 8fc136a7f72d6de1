package com.alvefen.news.events;

/**
 * Posted when the page of a story has loaded.
 */
public class StoryPageLoadedEvent {
    private String guid;

    /**
     * Identifies the loaded story by its guid; stored as passed, unchecked.
     */
    public StoryPageLoadedEvent(String guid) {
        this.guid = guid;
    }
}
