package com.alvefen.news.events;

/**
 * Asks the story pager to move to a page.
 */
public class PageIndexEvent {
    private int index;

    /**
     * No range check; the receiver must bound the index to its pages.
     */
    public PageIndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
