package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the video list: at a video URL, at a data source, or at the list of a navigation item
 * (the selector). A selected video index of -1 means no video is preselected. A sticky selection
 * is kept for the picture-in-picture activity and is ignored by the normal navigation.
 */
public class VideoListSelection {
    private String videoUrl;
    private String adTag;
    private String title;
    private NavigationModel.Item selector;
    private DataSourceModel.DataSource dataSource;
    /**
     * Starts at -1, and no setter exists, so every selection built by this class leaves no video
     * preselected.
     */
    private int selectedVideoIndex = -1;
    private int row;
    private int column;
    private boolean forceAutoPlay;
    private boolean loadedFromStoryLoader;
    private boolean refreshVideoList;
    private boolean sticky;

    /**
     * Leaves selector and data source null; newInstance passes a null URL to reach the other
     * forms.
     */
    public VideoListSelection(String videoUrl, boolean forceAutoPlay) {
        this.videoUrl = videoUrl;
        this.forceAutoPlay = forceAutoPlay;
    }

    /**
     * Starts with no video URL and forceAutoPlay false; the caller sets only the story-loader flag
     * and the ad tag.
     */
    public static VideoListSelection newInstance(boolean loadedFromStoryLoader, String adTag) {
        VideoListSelection selection = new VideoListSelection(null, false);
        selection.loadedFromStoryLoader = loadedFromStoryLoader;
        selection.adTag = adTag;
        return selection;
    }

    /**
     * Builds on the overload above, so the selector form also has no URL and no forced autoplay.
     */
    public static VideoListSelection newInstance(NavigationModel.Item selector, String adTag, boolean loadedFromStoryLoader) {
        VideoListSelection selection = newInstance(loadedFromStoryLoader, adTag);
        selection.selector = selector;
        return selection;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public NavigationModel.Item getSelector() {
        return selector;
    }

    public DataSourceModel.DataSource getDataSource() {
        return dataSource;
    }

    /**
     * dataSource and selector can both be set on one selection; nothing here makes them exclusive.
     */
    public void setDataSource(DataSourceModel.DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * The name of the data source, or null when there is none.
     */
    public String getDataSourceName() {
        return dataSource != null ? dataSource.getName() : null;
    }

    public int getSelectedVideoIndex() {
        return selectedVideoIndex;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public boolean isForceAutoPlay() {
        return forceAutoPlay;
    }

    public void setForceAutoPlay(boolean forceAutoPlay) {
        this.forceAutoPlay = forceAutoPlay;
    }

    public boolean isLoadedFromStoryLoader() {
        return loadedFromStoryLoader;
    }

    public boolean isRefreshVideoList() {
        return refreshVideoList;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
}
