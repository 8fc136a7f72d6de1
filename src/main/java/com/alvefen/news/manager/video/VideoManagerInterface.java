package com.alvefen.news.manager.video;

/**
 * What the screens may ask of the video player manager: mute and volume state and whether an ad
 * is playing. VideoManager is the implementation.
 */
public interface VideoManagerInterface {

    /**
     * Events the player reports to the screen that shows it. VIDEO_LOAD_FAILURE carries
     * "errorCode" and "message" in its Bundle.
     */
    enum DataEvent {
        SDK_READY,
        VIDEO_LOAD_FAILURE
    }

    /**
     * How a video is addressed: live streams by URL, on-demand videos by their UUID.
     */
    enum VideoType {
        LIVE,
        VOD
    }

    /**
     * Mutes or unmutes the player and returns the new muted state.
     */
    boolean setMuted(boolean mute);

    /**
     * Whether a video starting now should start muted.
     */
    boolean shouldMute(boolean autoPlayOn);

    float getUserVolume();

    void setUserVolume(float volume);

    boolean isAdPlaying();

    void setHasUserInteractedWithMute(boolean hasUserInteracted);
}
