/*
 * Built complete in one constructor call and exposes only getters, so a posted event cannot be
 * changed through it afterwards; the image list is stored by reference, so later changes to that
 * list show through getImages.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;

import java.util.ArrayList;

/**
 * Opens the full-screen zoom of a gallery's images at a position; adPosition is the interval of
 * the interstitial ad pages.
 */
public class ZoomMultipleGalleryEvent {
    private ArrayList<CoreImage> images;
    /**
     * An index into images, stored unchecked, so keeping it within the list's range falls to the
     * caller.
     */
    private int position;
    private String adTag;
    private int adPosition;
    private String title;
    private String publishDate;
    private String contentId;
    private String author;
    private String category;

    /**
     * Five String parameters follow one another, title through category, so swapping two of them,
     * e.g. author and category, still compiles; callers must keep this exact order.
     */
    public ZoomMultipleGalleryEvent(ArrayList<CoreImage> images, int position, String adTag, int adPosition, String title,
                                    String publishDate, String contentId, String author, String category) {
        this.images = images;
        this.position = position;
        this.adTag = adTag;
        this.adPosition = adPosition;
        this.title = title;
        this.publishDate = publishDate;
        this.contentId = contentId;
        this.author = author;
        this.category = category;
    }

    public ArrayList<CoreImage> getImages() {
        return images;
    }

    public int getPosition() {
        return position;
    }

    public String getAdTag() {
        return adTag;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public String getTitle() {
        return title;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getContentId() {
        return contentId;
    }

    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }
}
