package com.alvefen.news.events;

/**
 * Tells whether the device volume went up or down.
 */
public class VolumeControlsChangeEvent {
    /**
     * True for volume up, false for down; public and read directly.
     */
    public boolean increase;

    public VolumeControlsChangeEvent(boolean increase) {
        this.increase = increase;
    }
}
