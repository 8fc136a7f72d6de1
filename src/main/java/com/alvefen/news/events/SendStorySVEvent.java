package com.alvefen.news.events;

/**
 * Asks the story pager to send the screen view of the story shown; forceFire sends it even when
 * it was already sent.
 */
public class SendStorySVEvent {
    private boolean forceFire;

    /**
     * forceFire stays false, so a screen view already sent is not sent again.
     */
    public SendStorySVEvent() {
    }

    public SendStorySVEvent(boolean forceFire) {
        this.forceFire = forceFire;
    }

    public boolean isForceFire() {
        return forceFire;
    }
}
