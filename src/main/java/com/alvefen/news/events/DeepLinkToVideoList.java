package com.alvefen.news.events;

/**
 * Opens the video list at the video with this id or URL.
 */
public class DeepLinkToVideoList {
    private String videoId;

    /**
     * One string holds either an id or a URL, and the receiver must tell them apart.
     */
    public DeepLinkToVideoList(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }
}
