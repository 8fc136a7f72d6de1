package com.alvefen.news.analytics.interfaces;

import java.util.HashMap;

/**
 * Supplies a screen view hit: the page name and primary category that AnalyticsManager turns into
 * the "&cd" page title, plus the screen's own custom dimension values.
 *
 * @param <T> the map type of the hit values
 */
public interface ScreenViewAnalytics<T extends HashMap<String, String>> {

    String pageName();

    String getPrimaryCategory();

    /**
     * The screen's own dimension values, sent along with the page title.
     */
    T getCdValues();
}
