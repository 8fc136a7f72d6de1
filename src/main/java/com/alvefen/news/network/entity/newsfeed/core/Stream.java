package com.alvefen.news.network.entity.newsfeed.core;

/**
 * One stream (rendition) of a core video.
 */
public class Stream {

    /**
     * The rendition's own url, apart from the video's url.
     */
    public String url;

    public String getUrl() {
        return url;
    }
}
