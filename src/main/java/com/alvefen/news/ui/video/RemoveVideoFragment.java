package com.alvefen.news.ui.video;

/**
 * Lets the host of an embedded VideoFragment remove it when its close button is tapped, instead
 * of the fragment pressing Back.
 */
public interface RemoveVideoFragment {
    /**
     * The host owns taking the fragment off screen; the fragment only asks.
     */
    void removeVideoFragment();
}
