package com.alvefen.news.utils.weather;

/**
 * The map overlays the weather and traffic map can show. The key is the overlay's name in the map
 * SDK, in lower case.
 */
public enum MapOverlay {
    /**
     * Keys must match the SDK's overlay names exactly. Changing a key changes which overlay is
     * matched.
     */
    WEATHER_RADAR("radar"),
    TRAFFIC_FLOWS("traffic flow"),
    TRAFFIC_INCIDENTS("traffic incidents");

    private final String key;

    MapOverlay(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
