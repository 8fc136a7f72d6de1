/*
 * Parses a navigation JSON with Gson into NavigationModel and reads its sections and items back.
 * It then checks that a DataSource builds its DAI URL from its base URL and path.
 */
package com.alvefen.news.network.entity.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class NavigationModelTest {

    @Test
    public void navigationFileGivesItemsAndTheirDataSources() {
        String json = "{\"sections\":[{\"title\":\"Menu\",\"items\":["
                + "{\"title\":\"Live\",\"dataSourceIdentifier\":\"live_streams\",\"availableOnAndroid\":true,"
                + "\"iconBaseUrl\":\"http://127.0.0.1/\",\"iconPath\":\"live.png\",\"customData\":{\"live\":\"true\"}},"
                + "{\"title\":\"Radar\",\"dataSourceIdentifier\":\"weather_radar\"}]}]}";

        NavigationModel model = new Gson().fromJson(json, NavigationModel.class);
        NavigationModel.Item live = model.getSections().get(0).getItems().get(0);
        NavigationModel.Item radar = model.getSections().get(0).getItems().get(1);

        assertEquals("Menu", model.getSections().get(0).getTitle());
        assertEquals("live_streams", live.getDataSourceIdentifier());
        // Both spellings of the getter return the same identifier.
        assertEquals("live_streams", live.getDatasourceIdentifier());
        assertTrue(live.availableOnAndroid());
        // The radar item has no availableOnAndroid key, so it reads false.
        assertFalse(radar.availableOnAndroid());
        assertEquals("true", live.getCustomData().get("live"));
        assertEquals("http://127.0.0.1/live.png", live.getIconBaseUrl() + live.getIconPath());
    }

    @Test
    public void dataSourceDaiUrlJoinsBaseUrlAndPath() {
        // DataSource is an inner class, so it needs an enclosing DataSourceModel instance to be
        // created.
        DataSourceModel.DataSource source = new DataSourceModel().new DataSource();
        source.setBaseUrl("http://127.0.0.1:8089/");
        source.setPath("live/index.m3u8");

        // The base ends in a slash and the path does not start with one, so plain joining yields
        // exactly one slash.
        assertEquals("http://127.0.0.1:8089/live/index.m3u8", source.getDaiUrl());
    }
}
