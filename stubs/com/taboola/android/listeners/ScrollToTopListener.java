/*
 * Stand-in for Taboola's com.taboola.android.listeners.ScrollToTopListener, which no registry
 * serves.
 */
package com.taboola.android.listeners;

public interface ScrollToTopListener {

    void onTaboolaWidgetOnTop();
}
