package com.alvefen.news.events;

/**
 * Posted when a video cannot play in the viewer's region.
 */
public class GeoRestrictionNoteEvent {
    private String message;

    /**
     * Stored as given, and null is accepted.
     */
    public GeoRestrictionNoteEvent(String message) {
        this.message = message;
    }
}
