/*
 * Wraps one list of city models; the constructor keeps the caller's reference and the getter
 * returns that same list.
 */
package com.alvefen.news.events;

import com.alvefen.news.ui.settings.city.ZipCodeUIModel;

import java.util.List;

/**
 * Carries the refreshed list of cities.
 */
public class RefreshCitiesEvent {
    private List<ZipCodeUIModel> items;

    public RefreshCitiesEvent(List<ZipCodeUIModel> items) {
        this.items = items;
    }

    public List<ZipCodeUIModel> getItems() {
        return items;
    }
}
