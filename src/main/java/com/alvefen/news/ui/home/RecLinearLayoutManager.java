package com.alvefen.news.ui.home;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical layout manager of the sub-category list. Rows can be removed from the shared list
 * while it is shown (a failed Nativo ad), so predictive item animations, which replay the old
 * list, are turned off.
 */
public class RecLinearLayoutManager extends LinearLayoutManager {

    public RecLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false skips RecyclerView's pre-layout pass for item animations.
        return false;
    }
}
