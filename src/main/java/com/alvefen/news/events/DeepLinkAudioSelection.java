package com.alvefen.news.events;

/**
 * Deep link to an audio stream; carries its URL.
 */
public class DeepLinkAudioSelection {
    private String audioUrl;

    /**
     * Stored as given. The URL is not parsed or checked here.
     */
    public DeepLinkAudioSelection(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
