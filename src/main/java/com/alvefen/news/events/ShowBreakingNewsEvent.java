package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.ArrayList;

/**
 * Carries the breaking news items to show.
 */
public class ShowBreakingNewsEvent {
    /**
     * Public and non-final; receivers see the caller's list, not a copy.
     */
    public ArrayList<CoreItem> newsResponses;

    public ShowBreakingNewsEvent(ArrayList<CoreItem> newsResponses) {
        this.newsResponses = newsResponses;
    }
}
