package com.alvefen.news.events;

/**
 * Asks the gallery to move to a position without animation.
 */
public class ResetViewEvent {
    private int pos;

    /**
     * Position is stored unchecked; a bad value reaches the gallery unchanged.
     */
    public ResetViewEvent(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }
}
