/*
 * Built once with the navigation items and an activity. The list is stored by reference, so later
 * changes the caller makes to it show through getItems.
 */
package com.alvefen.news.events;

import android.app.Activity;

import com.alvefen.news.network.entity.config.NavigationModel;

import java.util.List;

/**
 * Carries the items of the tab bar to build.
 */
public class LoadTabBarEvent {
    private List<NavigationModel.Item> items;
    private Activity activity;

    public LoadTabBarEvent(List<NavigationModel.Item> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public List<NavigationModel.Item> getItems() {
        return items;
    }
}
