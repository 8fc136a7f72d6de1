package com.alvefen.news.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager that does not scroll the list when a child (e.g. a story's
 * WebView) takes focus or asks to be shown.
 */
public class NotScrollingToFocusChildrenLinearLayoutManager extends LinearLayoutManager {

    public NotScrollingToFocusChildrenLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        // Returning false without scrolling keeps the list still when a child asks to be shown.
        return false;
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                 boolean focusedChildVisible) {
        // RecyclerView may call either overload, so both refuse.
        return false;
    }
}
