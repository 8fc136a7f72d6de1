/*
 * Holds one gallery pick as a mutable object that is filled in two steps. The factory fixes the
 * item, data source, category and ad tag, and the poster then sets the gallery list and position
 * with their setters before posting. The receiver reads the position and list to page between
 * galleries, while category can still be replaced and the back-stack flag starts out as adding an
 * entry.
 */
package com.alvefen.news.entities.core;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.LinkedList;

/**
 * Posted when a gallery is picked: the gallery item, the other galleries of its list and the
 * picked position; the navigation opens the gallery pager on it.
 */
public class PhotoSelection {
    private CoreItem coreItem;
    private DataSourceModel dataSourceModel;
    private String category;
    private String adTag;
    private LinkedList<CoreItem> allItems;
    private int galleryPosition;
    private String selectedSectionTitle;
    // False replaces the top back-stack entry instead of adding one.
    private boolean addToBackstack = true;

    private PhotoSelection(CoreItem coreItem, DataSourceModel dataSourceModel, String category, String adTag) {
        this.coreItem = coreItem;
        this.dataSourceModel = dataSourceModel;
        this.category = category;
        this.adTag = adTag;
    }

    /**
     * This is the only way to build one. allItems stays null and galleryPosition stays 0 until
     * their setters run, so a receiver must handle both defaults.
     */
    public static PhotoSelection newInstance(CoreItem coreItem, DataSourceModel dataSourceModel, String category, String adTag) {
        return new PhotoSelection(coreItem, dataSourceModel, category, adTag);
    }

    public CoreItem getCoreItem() {
        return coreItem;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getAdTag() {
        return adTag;
    }

    public LinkedList<CoreItem> getAllItems() {
        return allItems;
    }

    public void setAllItems(LinkedList<CoreItem> allItems) {
        this.allItems = allItems;
    }

    /**
     * Returns the value stored by setGalleryPosition despite the different name, or 0 if it was
     * never set.
     */
    public int getCurrentGalleryPosition() {
        return galleryPosition;
    }

    /**
     * The value is stored unchecked, so it should stay within 0..allItems.size()-1, for example 0
     * to 3 for four galleries.
     */
    public void setGalleryPosition(int galleryPosition) {
        this.galleryPosition = galleryPosition;
    }

    public String getSelectedSectionTitle() {
        return selectedSectionTitle;
    }

    public boolean isAddToBackstack() {
        return addToBackstack;
    }

    public void setAddToBackstack(boolean addToBackstack) {
        this.addToBackstack = addToBackstack;
    }
}
