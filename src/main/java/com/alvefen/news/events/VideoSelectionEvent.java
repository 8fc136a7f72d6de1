/*
 * Filled through setters after the default constructor, so any field left unset keeps Java's
 * default: null for the strings and the data source, 0 for row and position, false for both flags.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.DataSourceModel;

/**
 * Asks the open video list to play a video: the one of a URL or a data source when given,
 * otherwise the one at row and position.
 */
public class VideoSelectionEvent {
    private String videoUrl;
    private String adTag;
    private DataSourceModel.DataSource dataSource;
    private String dataSourceString;
    /**
     * Row and position both start at 0, so an event that sets neither points at row 0, position 0
     * rather than at no video.
     */
    private int row;
    private int position;
    private boolean autoPlay;
    private boolean init;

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

    public DataSourceModel.DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSourceModel.DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getDataSourceString() {
        return dataSourceString;
    }

    /**
     * Kept apart from the DataSource object; setting one neither sets nor clears the other.
     */
    public void setDataSourceString(String dataSourceString) {
        this.dataSourceString = dataSourceString;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }
}
