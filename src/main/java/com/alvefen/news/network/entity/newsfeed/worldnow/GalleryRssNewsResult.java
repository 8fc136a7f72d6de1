package com.alvefen.news.network.entity.newsfeed.worldnow;

/**
 * Gson root of a WorldNow gallery feed (RSS converted to JSON). rss.channel.item is a LinkedTreeMap
 * for one item and an ArrayList of them for several; the items hold "wn:images".
 */
public class GalleryRssNewsResult {
    public Rss rss;

    public static class Rss {
        public Channel channel;
    }

    public static class Channel {
        /**
         * Object because its type depends on the item count; test it with instanceof before
         * casting.
         */
        public Object item;
    }
}
