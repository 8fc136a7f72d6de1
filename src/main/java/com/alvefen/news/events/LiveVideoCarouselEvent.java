/*
 * Pairs the item with a title string that is passed in separately. Both are fixed at construction,
 * and the title comes from the poster rather than from the item.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

/**
 * Opens the live video of an item.
 */
public class LiveVideoCarouselEvent {
    private CoreItem coreItem;
    private String title;

    public LiveVideoCarouselEvent(CoreItem coreItem, String title) {
        this.coreItem = coreItem;
        this.title = title;
    }

    public CoreItem getCoreItem() {
        return coreItem;
    }

    public String getTitle() {
        return title;
    }
}
