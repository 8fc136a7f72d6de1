/*
 * Robolectric tests of ZipCodeManager's static helpers: a list of cities saved for a context and
 * read back, and a membership check on a list.
 */
package com.alvefen.news.ui.settings.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvefen.news.network.entity.weather.WeatherModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZipCodeManagerTest {

    /**
     * Wraps a zip code and a name in the model; nothing else is set.
     */
    private static ZipCodeUIModel city(String zip, String name) {
        return new ZipCodeUIModel(new ZipCodeUIModel.WeatherCityModel(zip, name));
    }

    @Test
    public void savedCitiesComeBackInOrderWithoutSelectionOrWeather() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh application has no saved list, and reading it gives an empty list, not null.
        assertTrue(ZipCodeManager.getZipCodeList(context).isEmpty());

        List<ZipCodeUIModel> cities = new ArrayList<>();
        ZipCodeUIModel station = city("35801", "Huntsville, AL");
        station.isStationCity = true;
        ZipCodeUIModel added = city("35601", "Decatur, AL");
        added.isChecked = true;
        added.setWeatherModel(new WeatherModel());
        cities.add(station);
        cities.add(added);
        // Three fields differ between the two cities: the station flag, the check state and the
        // weather model.
        ZipCodeManager.saveZipCodeList(context, cities);

        // The read-back keeps order and the station flag, but the check state comes back false and
        // the weather model comes back null.
        List<ZipCodeUIModel> saved = ZipCodeManager.getZipCodeList(context);
        assertEquals(2, saved.size());
        assertEquals("35801", saved.get(0).getWeatherCityModel().getZipCode());
        assertTrue(saved.get(0).isStationCity);
        assertEquals("Decatur, AL", saved.get(1).getWeatherCityModel().getName());
        assertFalse(saved.get(1).isChecked);
        assertNull(saved.get(1).getWeatherModel());
    }

    @Test
    public void citiesAreTheSameByZipCode() {
        List<ZipCodeUIModel> cities = new ArrayList<>();
        cities.add(city("35801", "Huntsville, AL"));
        // Cities match on zip code alone: "35801" matches despite a different name, and "35802"
        // does not match despite the same name.
        assertTrue(ZipCodeManager.listContains(city("35801", "Huntsville"), cities));
        assertFalse(ZipCodeManager.listContains(city("35802", "Huntsville, AL"), cities));
    }
}
