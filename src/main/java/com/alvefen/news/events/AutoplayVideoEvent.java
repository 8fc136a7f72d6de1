package com.alvefen.news.events;

/**
 * Asks the video list to play the video at a position of the current row.
 */
public class AutoplayVideoEvent {
    private int position;

    /**
     * There is no bounds check, so the receiver must test the position against its row.
     */
    public AutoplayVideoEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
