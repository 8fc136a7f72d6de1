package com.alvefen.news.events;

/**
 * Opens the settings; fromDeepLink tells the request came from a deep link.
 */
public class NavigateToSettingsEvent {
    private boolean fromDeepLink;

    /**
     * Leaves fromDeepLink false, the same as passing false to the other constructor.
     */
    public NavigateToSettingsEvent() {
    }

    public NavigateToSettingsEvent(boolean fromDeepLink) {
        this.fromDeepLink = fromDeepLink;
    }

    public boolean isFromDeepLink() {
        return fromDeepLink;
    }
}
