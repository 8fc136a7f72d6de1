package com.alvefen.news.entities.core;

import android.view.View;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Posted when a story is picked from a list: the list, the picked index and where it came from;
 * the navigation opens the story pager on it.
 */
public class NewsSelection {
    private int index;
    private LinkedList<CoreItem> newsItems;
    private boolean hasImage;
    private View view;
    private String category;
    private String adTag;
    private String selectedSectionTitle;
    // Opens the pager with the persistent video player at full size.
    public boolean goFullPVP;

    /**
     * The index is not checked against the list size.
     */
    private NewsSelection(int index, LinkedList<CoreItem> newsItems, boolean hasImage, View view, String category, String adTag) {
        this.index = index;
        this.newsItems = newsItems;
        this.hasImage = hasImage;
        this.view = view;
        this.category = category;
        this.adTag = adTag;
    }

    // The items are copied into a LinkedList, which the story pager takes.
    public static NewsSelection newInstance(int index, List<CoreItem> newsItems, boolean hasImage, View view, String category, String adTag) {
        // A null list throws NullPointerException. The copy is shallow, so the items themselves
        // are shared with the caller.
        return new NewsSelection(index, new LinkedList<>(newsItems), hasImage, view, category, adTag);
    }

    public int getIndex() {
        return index;
    }

    /**
     * This returns the stored list itself, so changes made through it show in this event.
     */
    public LinkedList<CoreItem> getNewsItems() {
        return newsItems;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public String getCategory() {
        return category;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getSelectedSectionTitle() {
        return selectedSectionTitle;
    }
}
