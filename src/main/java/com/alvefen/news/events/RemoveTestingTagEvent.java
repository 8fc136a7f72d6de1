package com.alvefen.news.events;

/**
 * Tells whether the developer testing tag should be removed.
 */
public class RemoveTestingTagEvent {
    private boolean removeBar;

    /**
     * The only constructor requires the flag, so there is no default.
     */
    public RemoveTestingTagEvent(boolean removeBar) {
        this.removeBar = removeBar;
    }

    public boolean isRemoveBar() {
        return removeBar;
    }
}
