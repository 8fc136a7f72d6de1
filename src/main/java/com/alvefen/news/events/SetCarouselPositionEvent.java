package com.alvefen.news.events;

/**
 * Asks the carousel to move to a position.
 */
public class SetCarouselPositionEvent {
    /**
     * Zero until setPosition is called; no constructor takes a position.
     */
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
