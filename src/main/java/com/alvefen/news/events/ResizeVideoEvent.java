package com.alvefen.news.events;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Carries the layout parameters the video had before it was resized.
 */
public class ResizeVideoEvent {
    private CollapsingToolbarLayout.LayoutParams oldParams;

    /**
     * Holds the params object itself, so later changes to it show through here.
     */
    public ResizeVideoEvent(CollapsingToolbarLayout.LayoutParams oldParams) {
        this.oldParams = oldParams;
    }

    public CollapsingToolbarLayout.LayoutParams getOldParams() {
        return oldParams;
    }
}
