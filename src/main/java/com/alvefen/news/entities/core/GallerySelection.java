/*
 * Value object posted to open one gallery image. Every field is set once in the private
 * constructor and only read back through getters, so a receiver sees the values as they were when
 * it was posted.
 */
package com.alvefen.news.entities.core;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;

/**
 * Posted to open one gallery image full screen (zoom), with the gallery's details for the caption
 * and analytics.
 */
public class GallerySelection {
    /**
     * Stored as given, not copied, so later changes to the image object show through.
     */
    private CoreImage newImage;
    private String caption;
    private String dataSourceName;
    private boolean isMMC;
    /**
     * Taken as given, with no range check.
     */
    private int numPics;
    private String publishDate;
    private String contentId;
    private String author;
    private String category;
    private String title;
    private int numVideos;

    /**
     * Private, so instances come only from newInstance.
     */
    private GallerySelection(CoreImage newImage, String caption, String dataSourceName, boolean isMMC, int numPics,
                             String publishDate, String contentId, String author, String category, String title, int numVideos) {
        this.newImage = newImage;
        this.caption = caption;
        this.dataSourceName = dataSourceName;
        this.isMMC = isMMC;
        this.numPics = numPics;
        this.publishDate = publishDate;
        this.contentId = contentId;
        this.author = author;
        this.category = category;
        this.title = title;
        this.numVideos = numVideos;
    }

    /**
     * The many String arguments must be given in exactly this order; swapping two of them still
     * compiles.
     */
    public static GallerySelection newInstance(CoreImage newImage, String caption, String dataSourceName, boolean isMMC, int numPics,
                                               String publishDate, String contentId, String author, String category, String title, int numVideos) {
        return new GallerySelection(newImage, caption, dataSourceName, isMMC, numPics, publishDate, contentId, author, category, title, numVideos);
    }

    public CoreImage getNewImage() {
        return newImage;
    }

    public String getCaption() {
        return caption;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public boolean isMMC() {
        return isMMC;
    }

    public int getNumPics() {
        return numPics;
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

    public String getTitle() {
        return title;
    }

    public int getNumVideos() {
        return numVideos;
    }
}
