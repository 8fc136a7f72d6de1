package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

/**
 * Carries the item to add to the carousel.
 */
public class AddCarouselItemEvent {
    private CoreItem coreItem;

    /**
     * Holds the item reference as given, with no null check.
     */
    public AddCarouselItemEvent(CoreItem coreItem) {
        this.coreItem = coreItem;
    }

    public CoreItem getCoreItem() {
        return coreItem;
    }
}
