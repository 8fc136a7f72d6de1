package com.alvefen.news.network.entity.newsfeed.medley;

/**
 * One Medley entity (a story, gallery, video or a list holding items). Fields are public and named
 * as the JSON keys.
 */
public class Entities {
    public String description;
    public String body_content;
    public String canonical_url;
    public String headline;
    public String pub_date;
    public String content_updated;
    public String guid;
    public String item_class;
    public String teaseimage_url;
    /**
     * These are ints, so a tease image size missing from the JSON reads as 0, not null.
     */
    public int teaseimage_height;
    public int teaseimage_width;
    public String primary_category;
    public String originating_site;
    public String media_url;
    public String[] topics;
    public Provider provider;
    public Details details;

    public static class Provider {
        public String name;
        public String attribution;
    }

    public static class Details {
        public Items[] items;
        public String[] highlights;
        // The related lead object, e.g. a "videos.vendorvideo" url.
        public String lead_related;
        /**
         * Same type as items. Both arrays stay null when their JSON key is absent.
         */
        public Items[] related_objects;
        public String django_id;
    }
}
