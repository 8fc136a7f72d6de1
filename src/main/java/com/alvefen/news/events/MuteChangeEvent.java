package com.alvefen.news.events;

/**
 * Tells whether the video is muted; receivers read the field.
 */
public class MuteChangeEvent {
    /**
     * Public and non-final, so a receiver can overwrite it after posting.
     */
    public boolean isMuted;

    public MuteChangeEvent(boolean isMuted) {
        this.isMuted = isMuted;
    }
}
