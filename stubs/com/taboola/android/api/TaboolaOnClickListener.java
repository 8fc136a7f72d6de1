/*
 * Stand-in for Taboola's com.taboola.android.api.TaboolaOnClickListener, which no registry serves.
 */
package com.taboola.android.api;

public interface TaboolaOnClickListener {

    boolean onItemClick(String widgetId, String itemId, String clickUrl, boolean isOrganic);
}
