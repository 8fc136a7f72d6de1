package com.alvefen.news.ui.settings.city;

import com.alvefen.news.entities.weather.WeatherUIModel;
import com.alvefen.news.network.entity.weather.WeatherModel;

/**
 * One of the user's weather cities: its zip code and name, as saved by ZipCodeManager, and the
 * weather loaded for it at run time (not saved).
 */
public class ZipCodeUIModel {
    // The station's own city, as opposed to one the user added.
    public boolean isStationCity;
    // Checked in the manage-cities list, for deletion.
    public transient boolean isChecked;

    /**
     * Gson writes only this field and isStationCity. The transient fields come back as null or
     * false when the list is read.
     */
    private WeatherCityModel weatherCityModel;
    private transient WeatherModel weatherModel;
    private transient WeatherUIModel weatherUIModel;

    public ZipCodeUIModel(WeatherCityModel weatherCityModel) {
        this.weatherCityModel = weatherCityModel;
    }

    public WeatherCityModel getWeatherCityModel() {
        return weatherCityModel;
    }

    public WeatherModel getWeatherModel() {
        return weatherModel;
    }

    public void setWeatherModel(WeatherModel weatherModel) {
        this.weatherModel = weatherModel;
    }

    public WeatherUIModel getWeatherUIModel() {
        return weatherUIModel;
    }

    public void setWeatherUIModel(WeatherUIModel weatherUIModel) {
        this.weatherUIModel = weatherUIModel;
    }

    /**
     * A city by zip code, with the name shown in the lists, e.g. "Huntsville, AL".
     */
    public static class WeatherCityModel {
        /**
         * Either value may be null. listContains treats a null zip code as matching nothing.
         */
        private String zipCode;
        private String name;

        public WeatherCityModel(String zipCode, String name) {
            this.zipCode = zipCode;
            this.name = name;
        }

        public String getZipCode() {
            return zipCode;
        }

        public String getName() {
            return name;
        }
    }
}
