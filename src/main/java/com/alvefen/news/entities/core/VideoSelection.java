/*
 * Packs what the full-screen player needs to start one video, built through one of three factories
 * that all feed the private constructor. They differ only in whether a caption URL is kept and
 * whether the live flag is set. The Brightcove flag and token key are passed through as given. The
 * item is optional and is attached afterwards with setItem.
 */
package com.alvefen.news.entities.core;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

/**
 * Posted to open a video full screen: an on-demand video (newInstance) or a live stream
 * (newLiveInstance).
 */
public class VideoSelection {
    private String url;
    private String videoTitle;
    private boolean isBrightcove;
    private String brightcoveTokenKey;
    private boolean isBreakingNewsVideo;
    private String captionUrl;
    private boolean isLive;
    private boolean autoPlay;
    private boolean loadedFromStoryLoader;
    private CoreItem item;

    /**
     * Private, so the factories are the only way in, and each one decides the captionUrl and
     * isLive values.
     */
    private VideoSelection(String url, String videoTitle, boolean isBrightcove, String brightcoveTokenKey,
                           boolean isBreakingNewsVideo, String captionUrl, boolean isLive) {
        this.url = url;
        this.videoTitle = videoTitle;
        this.isBrightcove = isBrightcove;
        this.brightcoveTokenKey = brightcoveTokenKey;
        this.isBreakingNewsVideo = isBreakingNewsVideo;
        this.captionUrl = captionUrl;
        this.isLive = isLive;
    }

    /**
     * Builds an on-demand video with no caption track: captionUrl is null and isLive is false, so
     * readers of getCaptionUrl must expect null.
     */
    public static VideoSelection newInstance(String url, String videoTitle, boolean isBrightcove, String brightcoveTokenKey,
                                             boolean isBreakingNewsVideo) {
        return new VideoSelection(url, videoTitle, isBrightcove, brightcoveTokenKey, isBreakingNewsVideo, null, false);
    }

    /**
     * Works like the five-argument factory but keeps the caption URL. Passing a null captionUrl
     * here gives the same object as that factory.
     */
    public static VideoSelection newInstance(String url, String videoTitle, boolean isBrightcove, String brightcoveTokenKey,
                                             boolean isBreakingNewsVideo, String captionUrl) {
        return new VideoSelection(url, videoTitle, isBrightcove, brightcoveTokenKey, isBreakingNewsVideo, captionUrl, false);
    }

    /**
     * The only factory that passes true for isLive, so getIsLive returns true only for objects
     * made here.
     */
    public static VideoSelection newLiveInstance(String url, String videoTitle, boolean isBrightcove, String brightcoveTokenKey,
                                                 boolean isBreakingNewsVideo, String captionUrl) {
        return new VideoSelection(url, videoTitle, isBrightcove, brightcoveTokenKey, isBreakingNewsVideo, captionUrl, true);
    }

    public String getUrl() {
        return url;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public boolean isBrightcove() {
        return isBrightcove;
    }

    public String getBrightcoveTokenKey() {
        return brightcoveTokenKey;
    }

    public boolean isBreakingNewsVideo() {
        return isBreakingNewsVideo;
    }

    public String getCaptionUrl() {
        return captionUrl;
    }

    /**
     * Returns whatever the factory chose: true only after newLiveInstance, false after either
     * newInstance.
     */
    public boolean getIsLive() {
        return isLive;
    }

    // A picked video is not auto-played (the analytics tell the two apart).
    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isLoadedFromStoryLoader() {
        return loadedFromStoryLoader;
    }

    public CoreItem getItem() {
        return item;
    }

    /**
     * Optional. getItem returns null unless this was called after the factory.
     */
    public void setItem(CoreItem item) {
        this.item = item;
    }
}
