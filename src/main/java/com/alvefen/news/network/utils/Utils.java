/*
 * Helpers that turn url queries into maps and convert dp to pixels.
 */
package com.alvefen.news.network.utils;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Url and size helpers of the data layer.
 */
public class Utils {

    /**
     * The query parameters of the uri, one value (the first) per name.
     */
    public static Map<String, String> buildQueryMap(Uri uri) {
        // A HashMap, so the order of the parameters is not kept.
        Map<String, String> queryMap = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            // getQueryParameter gives the first decoded value, so ?a=1&a=2 maps a to 1.
            queryMap.put(name, uri.getQueryParameter(name));
        }
        return queryMap;
    }

    /**
     * The decoded query parameters of the url, every value of each name in order.
     */
    public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
        // A LinkedHashMap, so names keep the order of their first appearance.
        Map<String, List<String>> queryPairs = new LinkedHashMap<>();
        if (url.getQuery() == null || url.getQuery().isEmpty()) {
            return queryPairs;
        }
        for (String pair : url.getQuery().split("&")) {
            int idx = pair.indexOf("=");
            // For "a=1&a=2&b=" the result is {a: [1, 2], b: [null]}; a pair with no "=", or one
            // starting with "=", becomes its own undecoded key with a null value.
            String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            if (!queryPairs.containsKey(key)) {
                queryPairs.put(key, new ArrayList<String>());
            }
            queryPairs.get(key).add(value);
        }
        return queryPairs;
    }

    /**
     * Keeps the first value of each name.
     */
    public static Map<String, String> getPathMap(Map<String, List<String>> query) {
        Map<String, String> pathMap = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : query.entrySet()) {
            // A name given without a value maps to null here, since its first entry is null.
            pathMap.put(entry.getKey(), entry.getValue().isEmpty() ? null : entry.getValue().get(0));
        }
        return pathMap;
    }

    public static float calculateDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // densityDpi over the 160 dpi baseline: at 480 dpi, 10 dp gives 30 pixels.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
