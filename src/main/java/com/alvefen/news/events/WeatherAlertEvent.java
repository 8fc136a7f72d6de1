package com.alvefen.news.events;

import com.alvefen.news.network.entity.weather.WeatherAlerts;

/**
 * Carries the weather alerts once they are loaded.
 */
public class WeatherAlertEvent {
    /**
     * WeatherManager never posts this with null, since it skips the event when there are no
     * alerts.
     */
    private WeatherAlerts alert;

    public WeatherAlertEvent(WeatherAlerts alert) {
        this.alert = alert;
    }

    public WeatherAlerts getAlert() {
        return alert;
    }
}
