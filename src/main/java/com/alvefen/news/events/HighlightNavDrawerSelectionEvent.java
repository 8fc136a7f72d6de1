/*
 * Wraps one navigation item that is fixed at construction and read back with getNavigationItem. It
 * is stored as given, without a null check.
 */
package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Asks the navigation drawer to highlight an item.
 */
public class HighlightNavDrawerSelectionEvent {
    private NavigationModel.Item navigationItem;

    public HighlightNavDrawerSelectionEvent(NavigationModel.Item navigationItem) {
        this.navigationItem = navigationItem;
    }

    public NavigationModel.Item getNavigationItem() {
        return navigationItem;
    }
}
