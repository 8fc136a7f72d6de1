package com.alvefen.news.events;

/**
 * Tells whether the video controls are visible after a touch.
 */
public class VideoTouchEvent {
    /**
     * True when the touch left the controls shown, false when it hid them.
     */
    private boolean controlsVisible;

    public VideoTouchEvent(boolean controlsVisible) {
        this.controlsVisible = controlsVisible;
    }

    public boolean isControlsVisible() {
        return controlsVisible;
    }
}
