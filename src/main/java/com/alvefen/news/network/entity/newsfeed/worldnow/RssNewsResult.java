package com.alvefen.news.network.entity.newsfeed.worldnow;

import java.util.List;

/**
 * Gson root of a WorldNow stories feed (RSS converted to JSON): rss.channel.item.
 */
public class RssNewsResult {
    public Rss rss;

    public static class Rss {
        public Channel channel;
    }

    public static class Channel {
        /**
         * A List, so the converted feed must give its items as a JSON array.
         */
        public List<Item> item;
    }
}
