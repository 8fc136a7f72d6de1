/*
 * Holds the current weather in four parts: the meteorologist on duty, a seven-day forecast, an
 * hourly forecast and a promo image. Each part is a nested class with private fields behind
 * getters and no setters, so nothing in this file changes a value once it is filled.
 */
package com.alvefen.news.network.entity.weather;

import java.util.List;

/**
 * The current weather, posted sticky whenever it is loaded so the tab bar redraws its weather
 * button.
 */
public class WeatherModel {
    /**
     * Any part absent from the data stays null, since the fields have no initializers, so callers
     * check each getter before use.
     */
    private MetaModel weatherActiveMetaModel;
    private SevenDayModel sevenDayModel;
    private HourlyModel hourlyModel;
    private PromoImageModel weatherPromoImageModel;

    public MetaModel getWeatherActiveMetaModel() {
        return weatherActiveMetaModel;
    }

    public SevenDayModel getSevenDayModel() {
        return sevenDayModel;
    }

    public HourlyModel getHourlyModel() {
        return hourlyModel;
    }

    public PromoImageModel getWeatherPromoImageModel() {
        return weatherPromoImageModel;
    }

    /** The meteorologist on duty. */
    public static class MetaModel {
        private String firstName;
        private String lastName;
        private String role;
        private List<Education> education;

        public String getFirstName() { return firstName; }
        public String getLastName() { return lastName; }
        public String getRole() { return role; }
        public List<Education> getEducation() { return education; }
    }

    public static class Education {
        private String name;

        public String getName() { return name; }
    }

    /** Day by day; daypart entries come two per day (day, night). */
    public static class SevenDayModel {
        /**
         * Separate lists, one entry per day by position; nothing here ties their lengths together,
         * so index each list against its own size.
         */
        private List<String> dayOfWeek;
        private List<Integer> temperatureMin;
        private List<Integer> temperatureMax;
        private List<Daypart> daypart;

        public List<String> getDayOfWeek() { return dayOfWeek; }
        public List<Integer> getTemperatureMin() { return temperatureMin; }
        public List<Integer> getTemperatureMax() { return temperatureMax; }
        public List<Daypart> getDaypart() { return daypart; }
    }

    public static class Daypart {
        private List<String> wxPhraseLong;
        /**
         * Icon codes are boxed Integers, so an entry may be null, and unboxing it to int would
         * throw.
         */
        private List<Integer> iconCode;

        public List<String> getWxPhraseLong() { return wxPhraseLong; }
        public List<Integer> getIconCode() { return iconCode; }
    }

    /** Hour by hour, e.g. validTimeLocal "2024-05-01T14:00:00-0500". */
    public static class HourlyModel {
        /**
         * Parallel lists by hour; validTimeLocal keeps its offset as text, so a caller must parse
         * it before comparing times.
         */
        private List<String> validTimeLocal;
        private List<Integer> temperature;
        private List<Integer> iconCode;
        private List<String> wxPhraseShort;

        public List<String> getValidTimeLocal() { return validTimeLocal; }
        public List<Integer> getTemperature() { return temperature; }
        public List<Integer> getIconCode() { return iconCode; }
        public List<String> getWxPhraseShort() { return wxPhraseShort; }
    }

    /**
     * Only the original image url is kept, returned exactly as held.
     */
    public static class PromoImageModel {
        private String originalUrl;

        public String getOriginalUrl() { return originalUrl; }
    }
}
