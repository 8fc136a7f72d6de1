package com.alvefen.news.events;

/**
 * Carries the new text of the developer testing tag.
 */
public class UpdateDevTagEvent {
    public String newDevText;

    /**
     * Public and non-final; it may be null, and nothing checks it.
     */
    public UpdateDevTagEvent(String newDevText) {
        this.newDevText = newDevText;
    }
}
