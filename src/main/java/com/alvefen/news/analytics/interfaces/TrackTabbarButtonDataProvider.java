package com.alvefen.news.analytics.interfaces;

/**
 * Gives the number of the bottom tab bar button for its analytics ("button N").
 */
public interface TrackTabbarButtonDataProvider {

    /**
     * A string, so it goes into the "button N" label as is.
     */
    String getTabbarButtonIndex();
}
