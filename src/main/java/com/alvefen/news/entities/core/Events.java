package com.alvefen.news.entities.core;

/**
 * Plain app-wide commands, posted on the EventBus as enum constants.
 */
public enum Events {
    /**
     * No payload: a subscriber acts on which constant it receives.
     */
    PAUSE_AUDIO,
    REFRESH_MENU,
    SHOW_ACTION_BAR
}
