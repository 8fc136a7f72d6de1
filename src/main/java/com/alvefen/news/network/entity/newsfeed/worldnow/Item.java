package com.alvefen.news.network.entity.newsfeed.worldnow;

/**
 * One WorldNow RSS item, converted to JSON. A child element that may repeat is held as Object:
 * Gson gives a LinkedTreeMap for one child and an ArrayList for several.
 */
public class Item {
    /**
     * Each field is null when the RSS item lacks that element.
     */
    public String title;
    public String description;
    public String pubDate;
    public String storyId;
    // "utilityblock" marks a utility item, which is not a story.
    public String featureType;
    // A String, or an ArrayList of Strings.
    public Object link;
    public Enclosure enclosure;
    public Datelines datelines;
    /**
     * Enclosure, datelines and source each wrap one string, so both the wrapper and the string can
     * be null.
     */
    public Source source;
    // Maps (or a list of maps) with the thumbnail url under "@url".
    public Object mediaThumbnail;
    public BodyImages bodyImages;
    public Surfaceable surfaceable;
    /**
     * The item's own media group. The groups inside surfaceable features are separate and nested.
     */
    public MediaGroup mediaGroup;

    public static class Enclosure {
        public String url;
    }

    public static class Datelines {
        public String dateline;
    }

    public static class Source {
        public String text;
    }

    public static class BodyImages {
        // Maps (or a list of maps) with "wn:filename" and "wn:caption".
        public Object bodyImage;
    }

    public static class Surfaceable {
        // Maps (or a list of maps) whose "item" holds a "media:group".
        public Object features;
    }

    public static class MediaGroup {
        // Maps (or a list of maps) with "@type" and "@url".
        public Object mediaContent;
    }
}
