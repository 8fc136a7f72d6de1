package com.alvefen.news.events;

/**
 * Carries the zip code of the weather location now shown.
 */
public class CurrentZipCodeEvent {
    private String zipcode;

    /**
     * Stored as given, with no format check on the zip code.
     */
    public CurrentZipCodeEvent(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getZipcode() {
        return zipcode;
    }
}
