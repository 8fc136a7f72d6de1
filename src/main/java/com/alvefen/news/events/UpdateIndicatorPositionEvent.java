/*
 * Carries one int, yValue; both constructor paths overwrite its zero initializer, so callers
 * always set it.
 */
package com.alvefen.news.events;

public class UpdateIndicatorPositionEvent {
    private int yValue = 0;

    public UpdateIndicatorPositionEvent(int yValue) {
        this.yValue = yValue;
    }

    public int getyValue() {
        return yValue;
    }
}
