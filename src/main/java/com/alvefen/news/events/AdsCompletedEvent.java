package com.alvefen.news.events;

/**
 * Posted when the ads before a video have finished; carries the URL of that video.
 */
public class AdsCompletedEvent {
    private String videoUrl;

    /**
     * Stored as given, so receivers compare it with the exact URL of the video playing.
     */
    public AdsCompletedEvent(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
