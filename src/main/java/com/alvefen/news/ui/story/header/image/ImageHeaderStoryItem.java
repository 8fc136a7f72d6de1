/*
 * Shows one still image in a story header, reusing MMCHeaderViewHolder built with false as its
 * third argument. Binding fills only the image and hides the play icon. The image is loaded with
 * Picasso, or the placeholder is shown when there is no URL. itemType stays at its default of 0.
 */
package com.alvefen.news.ui.story.header.image;

import android.view.View;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.story.header.HeaderStoryItem;
import com.alvefen.news.ui.story.header.mmc.MMCHeaderViewHolder;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.List;

/**
 * Header row showing one still image above a story (used for sponsored stories, which get no
 * multimedia carousel).
 */
public class ImageHeaderStoryItem extends HeaderStoryItem<MMCHeaderViewHolder> {

    private final CoreItem item;
    private final String imageUrl;

    public ImageHeaderStoryItem(CoreItem item, String imageUrl) {
        this.item = item;
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_image_header_item;
    }

    @Override
    public MMCHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MMCHeaderViewHolder(view, adapter, false);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MMCHeaderViewHolder holder, int position, List payloads) {
        holder.playIcon.setVisibility(View.GONE);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The "story" tag groups this request with others so they can be paused or cancelled
            // together through Picasso's tag calls; the placeholder shows until the image arrives.
            Picasso.get().load(imageUrl).placeholder(R.drawable.image_placeholder).tag("story").into(holder.storyImage);
        } else {
            // With no URL the placeholder is set directly, which also replaces any image a
            // recycled holder was still showing.
            holder.storyImage.setImageResource(R.drawable.image_placeholder);
        }
    }
}
