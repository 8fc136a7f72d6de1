package com.alvefen.news.events;

/**
 * Carries the playback time and the duration of the video.
 */
public class UpdateVideoProgressEvent {
    private long time;
    private long duration;

    /**
     * Both values are stored unchecked, so time may exceed duration or duration may be zero.
     */
    public UpdateVideoProgressEvent(long time, long duration) {
        this.time = time;
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }
}
