/*
 * Holds a landing page URL, a list hash and an ad index, each set once by the constructor; with no
 * setters, an instance never changes after it is built.
 */
package com.alvefen.news.events;

/**
 * Opens the landing page of a sponsored (Nativo) ad from a list.
 */
public class NativoSelectionEvent {
    private String landingPageUrl;
    /**
     * Only an int standing for the list is kept, so the event holds no reference to the list
     * itself.
     */
    private int recyclerHashCode;
    private int adIndex;

    public NativoSelectionEvent(String landingPageUrl, int recyclerHashCode, int adIndex) {
        this.landingPageUrl = landingPageUrl;
        this.recyclerHashCode = recyclerHashCode;
        this.adIndex = adIndex;
    }

    public String getLandingPageUrl() {
        return landingPageUrl;
    }

    public int getRecyclerHashCode() {
        return recyclerHashCode;
    }

    public int getAdIndex() {
        return adIndex;
    }
}
