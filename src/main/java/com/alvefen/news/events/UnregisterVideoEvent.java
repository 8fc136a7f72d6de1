package com.alvefen.news.events;

/**
 * Asks the video views to release their players; fromSuperFragment tells the story screen posted it.
 */
public class UnregisterVideoEvent {
    /**
     * False unless the setter is called; false means the event was not posted by the story screen.
     */
    private boolean fromSuperFragment;

    public boolean isFromSuperFragment() {
        return fromSuperFragment;
    }

    public void setFromSuperFragment(boolean fromSuperFragment) {
        this.fromSuperFragment = fromSuperFragment;
    }
}
