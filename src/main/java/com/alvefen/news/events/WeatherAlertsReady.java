package com.alvefen.news.events;

import com.alvefen.news.network.entity.weather.WeatherAlerts;

/**
 * Carries the weather alerts once they are loaded.
 */
public class WeatherAlertsReady {
    /**
     * Null when there are no alerts or the load failed, so check before use.
     */
    private WeatherAlerts alert;

    public WeatherAlertsReady(WeatherAlerts alert) {
        this.alert = alert;
    }

    public WeatherAlerts getAlert() {
        return alert;
    }
}
