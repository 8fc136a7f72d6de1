/*
 * A fixed credit row with nothing to bind, whose equality works by identity so that each instance
 * stays a separate row.
 */
package com.alvefen.news.ui.story.ap;

import android.view.View;

import com.alvefen.news.R;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * The Associated Press credit row shown under AP stories. Its text is fixed in the layout.
 */
public class ApStoryItem extends AbstractFlexibleItem<ApStoryItem.ApViewHolder> {

    /**
     * Equality is by reference and hashCode uses the identity hash to match, so two credit rows in
     * one list are never treated as the same item.
     */
    @Override
    public boolean equals(Object o) {
        return o == this;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_ap_item;
    }

    @Override
    public ApViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ApViewHolder(view, adapter);
    }

    /**
     * Left empty because the layout alone supplies the row's content.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ApViewHolder holder, int position, List payloads) {
    }

    public static class ApViewHolder extends FlexibleViewHolder {
        public ApViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
        }
    }
}
