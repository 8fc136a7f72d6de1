package com.alvefen.news.network.entity.config;

import java.util.HashMap;
import java.util.List;

/**
 * Gson model of the configuration's data sources: the list as configured and the same sources
 * keyed by name.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class DataSourceModel {

    private List<DataSource> dataSource;
    // Set apart from the list, and nothing here keeps the two in step.
    private HashMap<String, DataSource> dataSourceMap;

    public List<DataSource> getDataSource() {
        return dataSource;
    }

    public void setDataSource(List<DataSource> dataSource) {
        this.dataSource = dataSource;
    }

    // Returns the model's own map, not a copy.
    public HashMap<String, DataSource> getDataSourceMap() {
        return dataSourceMap;
    }

    public void setDataSourceMap(HashMap<String, DataSource> dataSourceMap) {
        this.dataSourceMap = dataSourceMap;
    }

    // Non-static inner class, as the callers write model.new DataSource(); Gson can still parse
    // one on its own.
    public class DataSource {

        public String name;
        public String baseUrl;
        public String path;
        public String adTag;
        // The CMS that serves the feed, e.g. "medley"; it picks the mapper.
        public String source;
        // "story_json_feed", "video_json_feed", "photo_json_feed", "webview", "schedule".
        public String type;
        /**
         * Filled only by Gson; it has no setter.
         */
        public String contentCms;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public void setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getAdTag() {
            return adTag;
        }

        public void setAdTag(String adTag) {
            this.adTag = adTag;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * NavigationManager and EPGManager compare it ignoring case. NavigationManager also
         * handles "email".
         */
        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getContentCms() {
            return contentCms;
        }

        // The video address of a source with a base url and a path: the two joined.
        public String getDaiUrl() {
            // Plain concatenation writes a null part as "null", so base "a/" with no path gives
            // "a/null". EPGManager's scheduleUrl treats a missing part as empty instead.
            return baseUrl + path;
        }
    }
}
