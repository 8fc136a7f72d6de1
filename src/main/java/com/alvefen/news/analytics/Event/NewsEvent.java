package com.alvefen.news.analytics.Event;

import java.util.HashMap;

/**
 * One analytics event hit: the custom dimension and event values ("&cdN", "&ea", "&el", "&ec",
 * "&cmN") that AnalyticsManager.sendAnalyticEvent adds to the default values.
 *
 * @param <T> the map type of the hit values
 */
public interface NewsEvent<T extends HashMap<String, String>> {

    /**
     * The values of this hit, keyed by hit parameter such as "&cdN".
     */
    T getCdValues();
}
