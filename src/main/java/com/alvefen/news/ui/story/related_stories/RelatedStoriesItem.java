/*
 * Wraps a story's related content in one FlexibleAdapter row that hosts a nested horizontal
 * RecyclerView. Each bind either collapses the row, when the list is empty, or gives the nested
 * list a new horizontal LinearLayoutManager and a new RelatedContentAdapter over the item's list.
 * That adapter binds each entry through RelatedStoriesSubItemViewHolder.bindData, in list order.
 */
package com.alvefen.news.ui.story.related_stories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreRelatedContent;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The "related stories" row of a story: a horizontal list of the story's related content. A tap
 * on an entry loads that story (RelatedStoriesSubItemViewHolder). Without related content the row
 * is hidden.
 */
public class RelatedStoriesItem extends AbstractFlexibleItem<RelatedStoriesItem.RelatedStoriesViewHolder> {

    /**
     * A random id per instance makes an item equal only to itself, so two rows built from the same
     * related content still count as different items to the adapter.
     */
    private final String id = UUID.randomUUID().toString();
    private final List<CoreRelatedContent> relatedContent;

    public RelatedStoriesItem(List<CoreRelatedContent> relatedContent) {
        // A null list becomes an empty one, so bindViewHolder and the nested adapter can use the
        // list without null checks.
        this.relatedContent = relatedContent != null ? relatedContent : new ArrayList<>();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RelatedStoriesItem && id.equals(((RelatedStoriesItem) o).id);
    }

    @Override
    public int hashCode() {
        // Hashes the same random id that equals compares, so equal items always share a hash.
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_related_item;
    }

    @Override
    public RelatedStoriesViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new RelatedStoriesViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, RelatedStoriesViewHolder holder, int position, List payloads) {
        // The layout params are changed in place, not reassigned, so the height change takes
        // effect at the next layout pass.
        if (relatedContent.isEmpty()) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
            return;
        }
        // A recycled holder may have been collapsed by an earlier bind of an empty row, so
        // visibility and height are restored here.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.relatedList.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The nested adapter holds the item's own list, not a copy.
        holder.relatedList.setAdapter(new RelatedContentAdapter(relatedContent));
    }

    public static class RelatedStoriesViewHolder extends FlexibleViewHolder {
        public RecyclerView relatedList;

        public RelatedStoriesViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            relatedList = view.findViewById(R.id.related_stories_list);
        }
    }

    /**
     * Shows one sub item per entry of the list it was given; its count follows that list's size.
     */
    static class RelatedContentAdapter extends RecyclerView.Adapter<RelatedStoriesSubItemViewHolder> {
        private final List<CoreRelatedContent> items;

        RelatedContentAdapter(List<CoreRelatedContent> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RelatedStoriesSubItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.related_story_sub_item, parent, false);
            return new RelatedStoriesSubItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RelatedStoriesSubItemViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
