/*
 * Bundles in one immutable object what the gallery screen needs to open: the images, the starting
 * image index, the surrounding galleries and the text shown with them. The constructor fixes every
 * value and the getters only read them back, so a receiver can hold an instance without copying
 * it.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the gallery module at an image index, with the gallery's images and the list of
 * galleries; addToBackstack false replaces the screen on top.
 */
public class GalleryExperienceSelection {
    /**
     * Stored unchecked, so the receiver must keep it within 0..coreImages.size()-1, for example 0
     * to 4 for five images.
     */
    private int index;
    private ArrayList<CoreImage> coreImages;
    private List<CoreItem> galleryList;
    private String adTag;
    private String title;
    private String publishDate;
    private String author;
    private String category;
    private String contentId;
    private boolean addToBackstack;

    /**
     * Six of the ten arguments are Strings, and five of those come in a row, so swapping title and
     * author, for example, still compiles and shows each in the other's place.
     */
    public GalleryExperienceSelection(int index, ArrayList<CoreImage> coreImages, List<CoreItem> galleryList, String adTag,
                                      String title, String publishDate, String author, String category, String contentId,
                                      boolean addToBackstack) {
        this.index = index;
        this.coreImages = coreImages;
        this.galleryList = galleryList;
        this.adTag = adTag;
        this.title = title;
        this.publishDate = publishDate;
        this.author = author;
        this.category = category;
        this.contentId = contentId;
        this.addToBackstack = addToBackstack;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<CoreImage> getCoreImages() {
        return coreImages;
    }

    public List<CoreItem> getGalleryList() {
        return galleryList;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getContentId() {
        return contentId;
    }

    public boolean isAddToBackstack() {
        return addToBackstack;
    }
}
