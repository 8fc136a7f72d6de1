/*
 * Stand-in for Taboola's com.taboola.android.TaboolaWidget, which no registry serves: a plain view
 * that keeps its page settings and shows no recommendations.
 */
package com.taboola.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.taboola.android.listeners.ScrollToTopListener;

import java.util.HashMap;
import java.util.Map;

public class TaboolaWidget extends FrameLayout {

    private String pageType;
    private String pageUrl;
    private String mode;
    private String placement;
    private String targetType;
    private String pageId;
    private String publisher;
    private final Map<String, String> extraProperties = new HashMap<>();
    private boolean autoResizeHeight;
    private boolean interceptScroll;
    private boolean scrollEnabled;
    private ScrollToTopListener scrollToTopListener;

    public TaboolaWidget(Context context) {
        super(context);
    }

    public TaboolaWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaboolaWidget setPageType(String pageType) {
        this.pageType = pageType;
        return this;
    }

    public TaboolaWidget setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        return this;
    }

    public TaboolaWidget setMode(String mode) {
        this.mode = mode;
        return this;
    }

    public TaboolaWidget setPlacement(String placement) {
        this.placement = placement;
        return this;
    }

    public TaboolaWidget setTargetType(String targetType) {
        this.targetType = targetType;
        return this;
    }

    public TaboolaWidget setPageId(String pageId) {
        this.pageId = pageId;
        return this;
    }

    public TaboolaWidget setPublisher(String publisher) {
        this.publisher = publisher;
        return this;
    }

    public void setExtraProperties(Map<String, String> properties) {
        extraProperties.putAll(properties);
    }

    public void setAutoResizeHeight(boolean autoResizeHeight) {
        this.autoResizeHeight = autoResizeHeight;
    }

    /**
     * This flag and the scroll-enabled flag are only stored and change no touch handling, unlike
     * Taboola's widget.
     */
    public void setInterceptScroll(boolean interceptScroll) {
        this.interceptScroll = interceptScroll;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * No recommendations are fetched; the widget stays empty.
     */
    public void fetchContent() {
    }

    /**
     * The listener is only stored and never called, whereas Taboola's widget calls
     * onTaboolaWidgetOnTop when it reaches its top.
     */
    public void registerScrollToTopListener(ScrollToTopListener listener) {
        scrollToTopListener = listener;
    }

    public void unregisterScrollToTopListener() {
        scrollToTopListener = null;
    }
}
