package com.alvefen.news.events;

/**
 * Tells whether the multimedia carousel counter should hide.
 */
public class HideMMCCounterEvent {
    private boolean hide;

    /**
     * False asks the counter to show again, and the value is fixed once built.
     */
    public HideMMCCounterEvent(boolean hide) {
        this.hide = hide;
    }

    public boolean isHide() {
        return hide;
    }
}
