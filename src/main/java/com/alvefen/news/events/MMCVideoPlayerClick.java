package com.alvefen.news.events;

/**
 * A play (position 0) or pause (position 1) of the multimedia carousel video; isPIPEvent tells it
 * came from the picture-in-picture player.
 */
public class MMCVideoPlayerClick {
    public boolean isPIPEvent;
    private int position;

    /**
     * Set only here; there is no setter, so the position is fixed once the event is built.
     */
    public MMCVideoPlayerClick(int position, boolean isPIPEvent) {
        this.position = position;
        this.isPIPEvent = isPIPEvent;
    }

    public int getPosition() {
        return position;
    }
}
