/*
 * Stand-in for ExoPlayer's CastPlayer (com.google.android.exoplayer2.ext.cast, the cast extension),
 * which no registry serves in 2.14.2: the position members VideoTracker reads. Nothing creates one
 * here, as casting needs Google Cast.
 */
package com.google.android.exoplayer2.ext.cast;

import com.google.android.exoplayer2.Timeline;

public class CastPlayer {
    private long currentPosition;
    private int currentPeriodIndex;
    private Timeline currentTimeline = Timeline.EMPTY;

    /**
     * Always 0 here, unlike a real cast session.
     */
    public long getCurrentPosition() {
        return currentPosition;
    }

    public int getCurrentPeriodIndex() {
        return currentPeriodIndex;
    }

    public Timeline getCurrentTimeline() {
        return currentTimeline;
    }
}
