package com.alvefen.news.network.entity.newsfeed.methode;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.List;

/**
 * Gson root of a Methode feed: a channel whose items are parsed straight into CoreItems.
 */
public class MethodeResponse {

    private Channel channel;

    public Channel getChannel() {
        return channel;
    }

    public static class Channel {
        /**
         * Named after the JSON key "item". Gson fills private fields directly, so no setter is
         * needed.
         */
        private List<CoreItem> item;

        public List<CoreItem> getItem() {
            return item;
        }
    }
}
