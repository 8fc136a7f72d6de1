package com.alvefen.news.ui.story.header.ima;

import android.view.View;

import com.alvefen.news.R;
import com.alvefen.news.ui.story.header.HeaderStoryItem;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Header row of a story that switched to the IMA (pre-roll) player. It carries the pre-roll ad
 * tag the story page built for it.
 */
public class IMAHeaderStoryItem extends HeaderStoryItem<IMAHeaderViewHolder> {

    private final String adTag;

    public IMAHeaderStoryItem(String adTag) {
        this.adTag = adTag;
        // Type 1 tells the story page that this header holds an IMAHeaderViewHolder.
        this.itemType = 1;
    }

    public String getAdTag() {
        return adTag;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ima_header_item;
    }

    @Override
    public IMAHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new IMAHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, IMAHeaderViewHolder holder, int position, List payloads) {
        // Binding hands the holder the tag only; it starts no playback.
        holder.bind(adTag);
    }
}
