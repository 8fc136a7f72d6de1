package com.alvefen.news.entities;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.List;

/**
 * One row of the video hub: a section title and the videos under it.
 */
public class VideoSubList {
    private List<CoreItem> videoList;
    private String sectionTitle;

    /**
     * The list is stored as given, not copied, so later changes by the caller show through.
     */
    public VideoSubList(List<CoreItem> videoList, String sectionTitle) {
        this.videoList = videoList;
        this.sectionTitle = sectionTitle;
    }

    public List<CoreItem> getVideoList() {
        return videoList;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }
}
