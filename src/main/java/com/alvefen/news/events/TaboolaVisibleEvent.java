/*
 * Bundles a TaboolaWidget with an optional FrameLayout in public fields. The one-argument
 * constructor leaves scrollView null, so readers must check it before use.
 */
package com.alvefen.news.events;

import android.widget.FrameLayout;

import com.taboola.android.TaboolaWidget;

public class TaboolaVisibleEvent {

    public TaboolaWidget taboolaWidget;
    public FrameLayout scrollView;

    public TaboolaVisibleEvent(TaboolaWidget view) {
        this.taboolaWidget = view;
    }

    public TaboolaVisibleEvent(TaboolaWidget view, FrameLayout scrollView) {
        this.taboolaWidget = view;
        this.scrollView = scrollView;
    }

}
