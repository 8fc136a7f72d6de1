package com.alvefen.news.events;

/**
 * Tells whether the video is in error.
 */
public class VideoErrorEvent {
    private boolean error;

    /**
     * The flag is required, so the same event type both marks and clears the error state.
     */
    public VideoErrorEvent(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
