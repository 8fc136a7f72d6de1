package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.List;

/**
 * Carries the stories of a deep link; shouldShowAutoPlay tells whether the autoplay dialog shows.
 */
public class DeepLinkStoryEvent {
    /**
     * Public and mutable. The one-argument constructor leaves it false, so the autoplay dialog
     * does not show.
     */
    public boolean shouldShowAutoPlay;
    private List<CoreItem> coreItems;

    public DeepLinkStoryEvent(List<CoreItem> coreItems) {
        this.coreItems = coreItems;
    }

    /**
     * Use this constructor when the deep link should offer autoplay.
     */
    public DeepLinkStoryEvent(List<CoreItem> coreItems, boolean shouldShowAutoPlay) {
        this.coreItems = coreItems;
        this.shouldShowAutoPlay = shouldShowAutoPlay;
    }

    public List<CoreItem> getCoreItems() {
        return coreItems;
    }
}
