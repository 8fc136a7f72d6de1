package com.alvefen.news.events;

/**
 * Asks the weather pager to remove the page at a position.
 */
public class RemoveWeatherFragmentEvent {
    private int position;

    /**
     * Not range-checked here; the receiver must check it against the page count.
     */
    public RemoveWeatherFragmentEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
