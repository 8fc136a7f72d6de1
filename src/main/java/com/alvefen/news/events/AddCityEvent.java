package com.alvefen.news.events;

import com.alvefen.news.ui.settings.city.ZipCodeUIModel;

/**
 * Carries the city that was just added.
 */
public class AddCityEvent {
    private ZipCodeUIModel model;

    /**
     * Holds the city model as given, with no null check.
     */
    public AddCityEvent(ZipCodeUIModel model) {
        this.model = model;
    }

    public ZipCodeUIModel getModel() {
        return model;
    }
}
