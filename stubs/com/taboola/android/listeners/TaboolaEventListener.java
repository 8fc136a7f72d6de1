/*
 * Stand-in for Taboola's com.taboola.android.listeners.TaboolaEventListener, which no registry
 * serves.
 */
package com.taboola.android.listeners;

import com.taboola.android.TaboolaWidget;

public interface TaboolaEventListener {

    void taboolaViewResizeHandler(TaboolaWidget view, int height);

    boolean taboolaViewItemClickHandler(String url, boolean organic);
}
