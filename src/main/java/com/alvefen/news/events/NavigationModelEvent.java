package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Asks for navigation to an item; callerId names the screen that asked.
 */
public class NavigationModelEvent {
    /**
     * Both fields are public and non-final, so receivers can change them after posting.
     */
    public NavigationModel.Item model;
    public int callerId;

    public NavigationModelEvent(NavigationModel.Item model, int callerId) {
        this.model = model;
        this.callerId = callerId;
    }
}
