/*
 * Holds one city's current conditions and is filled in one go by the sixteen-argument constructor.
 * It has getters and no setters, so an instance never changes after it is built. Every value is
 * stored exactly as given, with no parsing or formatting, so callers must pass ready display text.
 */
package com.alvefen.news.entities.weather;

/**
 * The current conditions of one city as the daily weather page shows them. Values are display
 * texts; any of them may be null when the forecast does not have it.
 */
public class WeatherUIModel {
    private String date;
    private String cityName;
    private String stateName;
    private String zipCode;
    /**
     * Boxed, so it can be null. Unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer icon_code;
    private String sky;
    private String temperature;
    private String feels_like;
    private String wind;
    private String sunrise;
    private String sunset;
    private String humidity;
    private String precipitation;
    private String pressure;
    /**
     * Boxed like currentLocation. A null here throws when auto-unboxed in an if condition, so
     * compare it with Boolean.TRUE instead.
     */
    private Boolean showMeteorologist;
    // True for the city of the device's own location.
    private Boolean currentLocation;

    /**
     * Argument order matters. Thirteen of the sixteen arguments are Strings, so swapping two of
     * them, such as sunrise and sunset, still compiles and silently shows each value in the
     * other's place.
     */
    public WeatherUIModel(String date, String cityName, String stateName, String zipCode, Integer icon_code, String sky,
                          String temperature, String feels_like, String wind, String sunrise, String sunset,
                          String humidity, String precipitation, String pressure, Boolean showMeteorologist,
                          Boolean currentLocation) {
        this.date = date;
        this.cityName = cityName;
        this.stateName = stateName;
        this.zipCode = zipCode;
        this.icon_code = icon_code;
        this.sky = sky;
        this.temperature = temperature;
        this.feels_like = feels_like;
        this.wind = wind;
        this.sunrise = sunrise;
        this.sunset = sunset;
        this.humidity = humidity;
        this.precipitation = precipitation;
        this.pressure = pressure;
        this.showMeteorologist = showMeteorologist;
        this.currentLocation = currentLocation;
    }

    public String getDate() {
        return date;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Integer getIcon_code() {
        return icon_code;
    }

    public String getSky() {
        return sky;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getFeels_like() {
        return feels_like;
    }

    public String getWind() {
        return wind;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public String getPressure() {
        return pressure;
    }

    public Boolean getShowMeteorologist() {
        return showMeteorologist;
    }

    /**
     * May be null as well as true or false, since the constructor stores whatever Boolean it
     * receives.
     */
    public Boolean getCurrentLocation() {
        return currentLocation;
    }
}
