/*
 * Hands the story's CoreItem to the TaboolaScrollableView in this row's layout. The item remembers
 * the view it last loaded into: a rebind to the same view does nothing, while a different view (a
 * new holder) loads again. destroy clears that reference.
 */
package com.alvefen.news.ui.story.taboola;

import android.view.View;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.views.TaboolaScrollableView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

/**
 * The last row of a story: Taboola recommendations for the story, loaded once into the row's
 * TaboolaScrollableView on the first bind.
 */
public class TaboolaStoryItem extends AbstractFlexibleItem<TaboolaStoryItem.TaboolaViewHolder> {

    /**
     * A random id per instance makes the item equal only to itself.
     */
    private final String id = UUID.randomUUID().toString();
    private final CoreItem item;
    /**
     * Holds a view owned by a holder, so the item keeps that view reachable until destroy clears
     * it.
     */
    private TaboolaScrollableView taboolaView;

    public TaboolaStoryItem(CoreItem item) {
        this.item = item;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TaboolaStoryItem && id.equals(((TaboolaStoryItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_taboola_item;
    }

    @Override
    public TaboolaViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new TaboolaViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, TaboolaViewHolder holder, int position, List payloads) {
        // Reference comparison: loadTaboola runs on the first bind (field still null), after
        // destroy, or when a different holder's view arrives.
        if (taboolaView != holder.taboolaView) {
            taboolaView = holder.taboolaView;
            taboolaView.loadTaboola(item, holder.itemView.getContext());
        }
    }

    /**
     * Called when the story page is destroyed: the widget is let go.
     */
    public void destroy() {
        // After this, the next bind loads again, even into the same view.
        taboolaView = null;
    }

    public static class TaboolaViewHolder extends FlexibleViewHolder {
        public TaboolaScrollableView taboolaView;

        public TaboolaViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            taboolaView = view.findViewById(R.id.taboola_view);
        }
    }
}
