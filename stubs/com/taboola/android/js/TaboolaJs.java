/*
 * Stand-in for Taboola's com.taboola.android.js.TaboolaJs, which no registry serves. It keeps each
 * view's click listener; with no recommendations shown, no click arrives.
 */
package com.taboola.android.js;

import android.view.View;

import com.taboola.android.api.TaboolaOnClickListener;

import java.util.WeakHashMap;

public class TaboolaJs {

    private static final TaboolaJs instance = new TaboolaJs();

    private final WeakHashMap<View, TaboolaOnClickListener> clickListeners = new WeakHashMap<>();

    public static TaboolaJs getInstance() {
        return instance;
    }

    public void setOnClickListener(View view, TaboolaOnClickListener listener) {
        clickListeners.put(view, listener);
    }
}
