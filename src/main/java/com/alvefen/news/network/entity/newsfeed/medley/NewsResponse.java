package com.alvefen.news.network.entity.newsfeed.medley;

/**
 * Gson root of a Medley feed response.
 */
public class NewsResponse {
    /**
     * getBrightcoveVideoFeed takes entities[0], so that feed needs at least one entity.
     */
    public Entities[] entities;
}
