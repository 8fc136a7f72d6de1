package com.alvefen.news.events;

/**
 * Posted after the user moved a city in the list from one position to another.
 */
public class CitiesReorderingCompletedEvent {
    private int from;
    private int to;

    /**
     * from is the old index and to is the new one. For example, from 0 to 2 moves the first city
     * to third place.
     */
    public CitiesReorderingCompletedEvent(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }
}
