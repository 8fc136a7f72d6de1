package com.alvefen.news.events;

/**
 * Carries the zip code found for the device's location.
 */
public class GeocodingEvent {
    private String zipCode;

    /**
     * Found from the device location, so it need not match the zip code shown, which travels in
     * CurrentZipCodeEvent.
     */
    public GeocodingEvent(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getZipCode() {
        return zipCode;
    }
}
