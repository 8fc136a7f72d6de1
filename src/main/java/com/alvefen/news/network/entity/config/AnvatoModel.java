/*
 * Gson-mapped model of a playlist: a title plus a list of Item entries, each with text metadata
 * and a list of MediaContent renditions. Fields are private, and every setter returns this, so
 * values can be chained when built in code, such as model.setPlayListTitle(t).setItem(list).
 * @SerializedName maps JSON keys that differ from the Java names, including keys with colons or
 * underscores. All leaf values are Strings, even sizes and rates, so no number parsing happens
 * here. Item and MediaContent are non-static inner classes tied to an enclosing AnvatoModel.
 */
package com.alvefen.news.network.entity.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AnvatoModel {


    // The JSON key is spelled playlistTitle with a lower-case l, while the field uses a capital L;
    // without this annotation Gson would look for playListTitle and leave the title null.
    @SerializedName("playlistTitle")
    private String playListTitle;

    // No annotation, so Gson binds this list to the JSON key item; it stays null when that key is
    // absent rather than becoming an empty list.
    private List<Item> item;

    public List<Item> getItem() {
        return item;
    }

    // Returns this so a second setter can follow in the same expression; the list is stored as
    // passed, not copied.
    public AnvatoModel setItem(List<Item> item) {
        this.item = item;
        return this;
    }

    public String getPlayListTitle() {
        return playListTitle;
    }

    public AnvatoModel setPlayListTitle(String playListTitle) {
        this.playListTitle = playListTitle;
        return this;
    }

    // One playlist entry. As a non-static inner class, building it in code needs an AnvatoModel
    // instance, as in model.new Item().
    public class Item {

        private String description;
        private String pubDate;

        /**
         * A colon cannot appear in a Java identifier, so the JSON key media:thumbnail must be
         * mapped here by name.
         */
        @SerializedName("media:thumbnail")
        private String mediaThumbnail;
        /**
         * Same reason as the thumbnail: the key media:content contains a colon, so it is bound to
         * this list explicitly.
         */
        @SerializedName("media:content")
        private List<MediaContent> mediaContent;
        /**
         * Kept as a String, so code that needs seconds or a number must parse it and handle text
         * that does not parse.
         */
        private String duration;
        private String title;
        /**
         * A single String, not a list; any splitting into separate tags is left to the caller.
         */
        private String tags;


        public String getDescription() {
            return description;
        }

        public Item setDescription(String description) {
            this.description = description;
            return this;
        }

        public String getPubDate() {
            return pubDate;
        }

        public Item setPubDate(String pubDate) {
            this.pubDate = pubDate;
            return this;
        }

        public String getMediaThumbnail() {
            return mediaThumbnail;
        }

        public Item setMediaThumbnail(String mediaThumbnail) {
            this.mediaThumbnail = mediaThumbnail;
            return this;
        }

        public List<MediaContent> getMediaContent() {
            return mediaContent;
        }

        public Item setMediaContent(List<MediaContent> mediaContent) {
            this.mediaContent = mediaContent;
            return this;
        }

        public String getDuration() {
            return duration;
        }

        public Item setDuration(String duration) {
            this.duration = duration;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Item setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getTags() {
            return tags;
        }

        public Item setTags(String tags) {
            this.tags = tags;
            return this;
        }
    }

    // One rendition of an item's media. Like Item, it is a non-static inner class and needs an
    // enclosing AnvatoModel to construct.
    public class MediaContent {

        /**
         * The JSON keys in this class use snake_case, such as embed_url and cdn_name, so each one
         * is mapped to a camelCase field; unannotated fields such as format and state use their
         * own names as keys.
         */
        @SerializedName("embed_url")
        private String embedUrl;
        @SerializedName("cdn_name")
        private String cdnName;
        private String format;
        /**
         * Width and height arrive as text; comparing sizes, for example choosing 1280 over 640,
         * requires parsing both values first.
         */
        private String width;
        private String height;
        @SerializedName("user_data")
        private String userData;
        /**
         * Rate value kept as text under the key kbps, with no unit conversion here.
         */
        private String kbps;
        @SerializedName("published_url_id")
        private String publishedUrlId;
        @SerializedName("upload_id")
        private String uploadId;
        /**
         * No annotation, so the JSON key must be spelled abitrate exactly as the field is.
         */
        private String abitrate;
        @SerializedName("ts_state")
        private String tsState;
        @SerializedName("cdn_id")
        private String cdnId;
        private String state;
        /**
         * The JSON key is all lower case, suburl, so the annotation is needed for it to reach the
         * camelCase subUrl field.
         */
        @SerializedName("suburl")
        private String subUrl;
        @SerializedName("job_id")
        private String jobId;
        @SerializedName("ts_expire")
        private String tsExpire;
        @SerializedName("node_tags")
        private String nodeTags;
        @SerializedName("extra_job_pars")
        private String extraJobPars;

        /**
         * The annotation names the same key as the field, so the binding to protocol holds even if
         * the field is renamed.
         */
        @SerializedName("protocol")
        private String protocol;

        public String getPublishedUrlId() {
            return publishedUrlId;
        }

        /**
         * Each MediaContent setter returns this, so several fields can be set in one chained
         * expression.
         */
        public MediaContent setPublishedUrlId(String publishedUrlId) {
            this.publishedUrlId = publishedUrlId;
            return this;
        }

        public String getUploadId() {
            return uploadId;
        }

        public MediaContent setUploadId(String uploadId) {
            this.uploadId = uploadId;
            return this;
        }

        public String getCdnId() {
            return cdnId;
        }

        public MediaContent setCdnId(String cdnId) {
            this.cdnId = cdnId;
            return this;
        }

        public String getFormat() {
            return format;
        }

        public MediaContent setFormat(String format) {
            this.format = format;
            return this;
        }

        public String getKbps() {
            return kbps;
        }

        public MediaContent setKbps(String kbps) {
            this.kbps = kbps;
            return this;
        }

        public String getWidth() {
            return width;
        }

        public MediaContent setWidth(String width) {
            this.width = width;
            return this;
        }

        public String getHeight() {
            return height;
        }

        public MediaContent setHeight(String height) {
            this.height = height;
            return this;
        }

        public String getAbitrate() {
            return abitrate;
        }

        public MediaContent setAbitrate(String abitrate) {
            this.abitrate = abitrate;
            return this;
        }

        public String getTsState() {
            return tsState;
        }

        public MediaContent setTsState(String tsState) {
            this.tsState = tsState;
            return this;
        }

        public String getState() {
            return state;
        }

        public MediaContent setState(String state) {
            this.state = state;
            return this;
        }

        public String getSubUrl() {
            return subUrl;
        }

        public MediaContent setSubUrl(String subUrl) {
            this.subUrl = subUrl;
            return this;
        }

        public String getJobId() {
            return jobId;
        }

        public MediaContent setJobId(String jobId) {
            this.jobId = jobId;
            return this;
        }

        public String getTsExpire() {
            return tsExpire;
        }

        public MediaContent setTsExpire(String tsExpire) {
            this.tsExpire = tsExpire;
            return this;
        }

        public String getNodeTags() {
            return nodeTags;
        }

        public MediaContent setNodeTags(String nodeTags) {
            this.nodeTags = nodeTags;
            return this;
        }

        public String getExtraJobPars() {
            return extraJobPars;
        }

        public MediaContent setExtraJobPars(String extraJobPars) {
            this.extraJobPars = extraJobPars;
            return this;
        }

        public String getUserData() {
            return userData;
        }

        public MediaContent setUserData(String userData) {
            this.userData = userData;
            return this;
        }

        public String getCdnName() {
            return cdnName;
        }

        public MediaContent setCdnName(String cdnName) {
            this.cdnName = cdnName;
            return this;
        }

        public String getEmbedUrl() {
            return embedUrl;
        }

        public MediaContent setEmbedUrl(String embedUrl) {
            this.embedUrl = embedUrl;
            return this;
        }

        public String getProtocol() {
            return protocol;
        }

        public MediaContent setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }
    }
}
