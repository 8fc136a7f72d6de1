/*
 * Wraps one list of stories. The constructor keeps the caller's reference and the getter returns
 * that same list, so later changes by the sender show through.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.List;

/**
 * Opens the stories of a deep link.
 */
public class NavigateToDeepLinkStoryEvent {
    private List<CoreItem> coreItems;

    public NavigateToDeepLinkStoryEvent(List<CoreItem> coreItems) {
        this.coreItems = coreItems;
    }

    public List<CoreItem> getCoreItems() {
        return coreItems;
    }
}
