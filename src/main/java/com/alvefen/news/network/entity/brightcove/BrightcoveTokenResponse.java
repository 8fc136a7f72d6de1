package com.alvefen.news.network.entity.brightcove;

/**
 * Gson model of the Brightcove token file; the data layer reads it as a map from a site name to
 * its token item.
 */
public class BrightcoveTokenResponse {

    /**
     * Static, so Gson can create it without a BrightcoveTokenResponse instance.
     */
    public static class BrightcoveTokenItem {
        /**
         * Null when the entry has no token key.
         */
        public String token;
    }
}
