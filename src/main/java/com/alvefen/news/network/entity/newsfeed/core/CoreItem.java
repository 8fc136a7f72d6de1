/*
 * Holds one feed entry in public fields that double as Gson JSON keys, so a mapper can assign
 * fields directly or through the setters, and a screen can rebuild the same item from JSON.
 * Accessors read and write the fields as they stand, with no checks or copies. getTags is the one
 * getter that derives its value, and getPublishDate and getUpdateDate return the same strings as
 * getPub_date and getContent_updated. Several fields, such as id, datasourceIdentifier, vendor and
 * the content fields, have a getter but no setter, so only a direct field write or JSON fills
 * them.
 */
package com.alvefen.news.network.entity.newsfeed.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one story item: a story, gallery, video or live stream from any feed. The mappers fill
 * it by hand (Methode items are parsed straight into it), and screens pass it to each other as
 * Gson JSON, so the public field names are the JSON keys. extra and videos start empty, never
 * null, because the mappers add to them right after construction.
 */
public class CoreItem {

    public String title;
    // "**HEADER**" and "**AD**" mark the header and ad rows of a list.
    public String full_text;
    public String canonical_url;
    public String link;
    public String guid;
    // One of the CoreType names, or "livestream", "audiostream", "feed-story".
    public String item_class;
    public String ad_tag;
    public String author;
    public String pub_date;
    public String content_updated;
    public String last_edit_date;
    public String primary_category;
    public String analytics_category;
    public String categoriesString;
    public String datasource_name;
    public String datasource_source;
    /**
     * Written through setDatasource_url but has no getter; read it through the public field.
     */
    public String datasource_url;
    public String datasourceIdentifier;
    public String contentDescription;
    public String contentId;
    public String contentType;
    public String contentVendor;
    // The video's source for the analytics, e.g. "amagi".
    public String vendor;
    public String dateline;
    public String daiUrl;
    public String videoLink;
    public String videoId;
    public String adProviderUrl;
    public String pageTitle;
    public String djangoId;
    /**
     * Primitive booleans, so an item whose JSON or mapper leaves them out reads false.
     */
    public boolean premiumArticle;
    public boolean nativoAd;
    public boolean shouldGetVideos;
    public boolean shouldGetImages;
    /**
     * Plain ints: an item that never sets them reads 0, which the accessors do not tell apart from
     * a real 0.
     */
    public int headerID;
    public int id;
    public CoreProvider provider;
    /**
     * images, related_content, subItems and the string lists have no initializer, unlike videos
     * and extra, so they are null until a setter or JSON fills them; check before iterating.
     */
    public List<CoreImage> images;
    public List<CoreVideo> videos = new ArrayList<>();
    public List<CoreRelatedContent> related_content;
    public List<CoreItem> subItems;
    public List<String> highLights;
    public List<String> topics;
    public List<String> tags;
    /**
     * Raw lists: the shown code fixes no element type, so a reader must cast each element to
     * whatever the feed put there.
     */
    public List contentKeywords;
    public List videoKeywords;
    public Map<String, String> extra = new HashMap<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFull_text() {
        return full_text;
    }

    public void setFull_text(String full_text) {
        this.full_text = full_text;
    }

    public String getCanonical_url() {
        return canonical_url;
    }

    public void setCanonical_url(String canonical_url) {
        this.canonical_url = canonical_url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getItem_class() {
        return item_class;
    }

    public void setItem_class(String item_class) {
        this.item_class = item_class;
    }

    public String getAd_tag() {
        return ad_tag;
    }

    public void setAd_tag(String ad_tag) {
        this.ad_tag = ad_tag;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPub_date() {
        return pub_date;
    }

    public void setPub_date(String pub_date) {
        this.pub_date = pub_date;
    }

    public String getContent_updated() {
        return content_updated;
    }

    public void setContent_updated(String content_updated) {
        this.content_updated = content_updated;
    }

    public void setLast_edit_date(String last_edit_date) {
        this.last_edit_date = last_edit_date;
    }

    // The publish and update dates of the analytics are the feed's pub_date and content_updated.
    public String getPublishDate() {
        return pub_date;
    }

    public String getUpdateDate() {
        return content_updated;
    }

    public String getPrimary_category() {
        return primary_category;
    }

    public void setPrimary_category(String primary_category) {
        this.primary_category = primary_category;
    }

    public String getAnalytics_category() {
        return analytics_category;
    }

    // Slash-separated and starting with "/", e.g. "/News/Local".
    public String getCategoriesString() {
        return categoriesString;
    }

    public String getDatasource_name() {
        return datasource_name;
    }

    public void setDatasource_name(String datasource_name) {
        this.datasource_name = datasource_name;
    }

    public String getDatasource_source() {
        return datasource_source;
    }

    public void setDatasource_source(String datasource_source) {
        this.datasource_source = datasource_source;
    }

    public void setDatasource_url(String datasource_url) {
        this.datasource_url = datasource_url;
    }

    public String getDatasourceIdentifier() {
        return datasourceIdentifier;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    public void setContentDescription(String contentDescription) {
        this.contentDescription = contentDescription;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentVendor() {
        return contentVendor;
    }

    public String getVendor() {
        return vendor;
    }

    public String getDateline() {
        return dateline;
    }

    public String getDaiUrl() {
        return daiUrl;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getAdProviderUrl() {
        return adProviderUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setDjangoId(String djangoId) {
        this.djangoId = djangoId;
    }

    public boolean isPremiumArticle() {
        return premiumArticle;
    }

    /**
     * Takes a Boolean but stores a primitive boolean, so a null argument throws
     * NullPointerException on unboxing; pass a non-null value.
     */
    public void setPremiumArticle(Boolean premiumArticle) {
        this.premiumArticle = premiumArticle;
    }

    public boolean isNativoAd() {
        return nativoAd;
    }

    public boolean getShouldGetVideos() {
        return shouldGetVideos;
    }

    public void setShouldGetVideos(boolean shouldGetVideos) {
        this.shouldGetVideos = shouldGetVideos;
    }

    public boolean getShouldGetImages() {
        return shouldGetImages;
    }

    public void setShouldGetImages(boolean shouldGetImages) {
        this.shouldGetImages = shouldGetImages;
    }

    public int getHeaderID() {
        return headerID;
    }

    public void setHeaderID(int headerID) {
        this.headerID = headerID;
    }

    /**
     * No setter matches; id is filled only by a direct write of the public field or from JSON.
     */
    public int getId() {
        return id;
    }

    public void setProvider(CoreProvider provider) {
        this.provider = provider;
    }

    public List<CoreImage> getImages() {
        return images;
    }

    public void setImages(List<CoreImage> images) {
        this.images = images;
    }

    public List<CoreVideo> getVideos() {
        return videos;
    }

    /**
     * Stores the given list itself, so later changes to it show in the item, and a null argument
     * replaces the empty list the field starts with.
     */
    public void setVideos(List<CoreVideo> videos) {
        this.videos = videos;
    }

    public List<CoreRelatedContent> getRelated_content() {
        return related_content;
    }

    public void setRelated_content(List<CoreRelatedContent> related_content) {
        this.related_content = related_content;
    }

    /**
     * Stored as given, not copied; subItems has no getter here and is read through the public
     * field.
     */
    public void setSubItems(List<CoreItem> subItems) {
        this.subItems = subItems;
    }

    public void setHighLights(List<String> highLights) {
        this.highLights = highLights;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    /** The tags a reader can follow ("ftl-…") come with the feed's topics; no feed fills tags itself. */
    public List<String> getTags() {
        // An empty tags list is not null and so hides topics. With tags null and topics
        // ["ftl-weather", "news"], the result is that topics list itself, and with both null it is
        // null.
        return tags != null ? tags : topics;
    }

    public List getContentKeywords() {
        return contentKeywords;
    }

    public List getVideoKeywords() {
        return videoKeywords;
    }

    /**
     * Returns the live map, not a copy, so a caller's put lands in the item itself.
     */
    public Map<String, String> getExtra() {
        return extra;
    }
}
