package com.alvefen.news.entities.core;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.LinkedList;

/**
 * Posted to open a sub-category list: its navigation source (a navigation item or a legacy config
 * entry), its stories and where they came from.
 */
public class SubCategorySelection {
    /**
     * Typed Object because it holds either a navigation item or a legacy config entry, so
     * receivers must check its type before casting.
     */
    private Object selector;
    private LinkedList<CoreItem> newsItems;
    private String adTag;
    private String dataSourceName;

    private SubCategorySelection(Object selector, LinkedList<CoreItem> newsItems, String adTag, String dataSourceName) {
        this.selector = selector;
        this.newsItems = newsItems;
        this.adTag = adTag;
        this.dataSourceName = dataSourceName;
    }

    /**
     * There are no setters, so every field is fixed once built.
     */
    public static SubCategorySelection newInstance(Object selector, LinkedList<CoreItem> newsItems, String adTag, String dataSourceName) {
        return new SubCategorySelection(selector, newsItems, adTag, dataSourceName);
    }

    public Object getSelector() {
        return selector;
    }

    public LinkedList<CoreItem> getNewsItems() {
        return newsItems;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
