package com.alvefen.news.ui.story;

import android.view.View;
import android.webkit.WebView;

import com.alvefen.news.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Holder of a story body row (story_item) and of the autoplay banner row. webView is null for
 * layouts without one.
 */
public class StoryViewHolder extends FlexibleViewHolder {

    public WebView webView;

    public StoryViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        // Null when the inflated layout has no story_webview, so users of webView must check it
        // first.
        webView = view.findViewById(R.id.story_webview);
    }
}
