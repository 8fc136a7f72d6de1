package com.alvefen.news.events;

/**
 * Carries the number of weather tabs after a refresh.
 */
public class WeatherTabsRefreshed {
    /**
     * Kept as given; nothing here bounds it, so 0 can arrive.
     */
    private int count;

    public WeatherTabsRefreshed(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
