package com.alvefen.news.events;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.ArrayList;

/**
 * Carries the live video streams once they are loaded.
 */
public class VideoStreamReady {
    /**
     * The caller's list is kept, not copied, so later changes the caller makes to it also show
     * here.
     */
    private ArrayList<CoreItem> videoStreams;

    public VideoStreamReady(ArrayList<CoreItem> videoStreams) {
        this.videoStreams = videoStreams;
    }

    public ArrayList<CoreItem> getVideoStreams() {
        return videoStreams;
    }
}
