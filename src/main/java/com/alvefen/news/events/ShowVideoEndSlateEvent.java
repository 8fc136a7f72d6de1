package com.alvefen.news.events;

/**
 * Posted when a video has ended and the end slate should show.
 */
public class ShowVideoEndSlateEvent {
    private String videoId;

    /**
     * The id of the video that ended; stored as passed, may be null.
     */
    public ShowVideoEndSlateEvent(String videoId) {
        this.videoId = videoId;
    }
}
