package com.alvefen.news.ui.story;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * Adapter of a story page's rows (byline, ads, body, related stories, Taboola) and of its header
 * lists. Each row is a FlexibleAdapter item that inflates and binds its own view.
 */
public class StoryRecyclerViewAdapter extends FlexibleAdapter {

    /**
     * The list is untyped; its elements are the rows' FlexibleAdapter items.
     */
    public StoryRecyclerViewAdapter(List items) {
        super(items);
    }
}
