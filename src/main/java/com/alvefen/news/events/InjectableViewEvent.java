package com.alvefen.news.events;

/**
 * Tells whether the injectable view should be visible.
 */
public class InjectableViewEvent {
    private boolean visibility;

    /**
     * True shows the view and false hides it. The value is fixed once built.
     */
    public InjectableViewEvent(boolean visibility) {
        this.visibility = visibility;
    }

    public boolean isVisibility() {
        return visibility;
    }
}
