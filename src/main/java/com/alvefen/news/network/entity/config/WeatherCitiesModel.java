package com.alvefen.news.network.entity.config;

import java.util.List;

/**
 * Gson model of the weather cities file: its geo targets, each a map from a collection name to
 * the list of zip codes in it.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class WeatherCitiesModel {

    // Untyped, so Gson yields each target as a map and callers must cast it.
    private List<Object> geo_targets;

    public List<Object> getGeo_targets() {
        return geo_targets;
    }
}
