package com.alvefen.news.network.entity.newsfeed.medley;

/**
 * A Medley item inside an entity's details: an entity with bylines and a premium flag.
 */
public class Items extends Entities {
    public Byline[] by;
    /**
     * A missing "premium" key reads as false.
     */
    public boolean premium;

    public boolean isPremium() {
        return premium;
    }

    public static class Byline {
        public String name;
    }
}
