/*
 * Binds a horizontal list of gallery photo thumbnails and reports taps as pager pages. Each row
 * loads its photo with Picasso or shows the placeholder, and tints its background when the photo
 * is selected. A tap posts a GalleryImageClickEvent. That event carries a page in a pager that
 * puts an ad page after every adPosition photos, so pagerPosition converts the thumbnail index.
 */
package com.alvefen.news.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The thumbnail strip under a gallery: one thumbnail per image (no ad pages), the selected one
 * (CoreImage.is_selected) framed. A tap posts GalleryImageClickEvent with the gallery pager's page
 * of that image, which counts the ad page placed after every adPosition images.
 */
public class GalleryImageAdapter extends RecyclerView.Adapter<GalleryImageAdapter.ThumbViewHolder> {

    /**
     * Photos only, without ad placeholders, used as given.
     */
    private final ArrayList<CoreImage> images;
    private final Context context;
    /**
     * Must equal the slot used to build the gallery pager's pages, or taps land on the wrong page.
     */
    private final int adPosition;

    public GalleryImageAdapter(ArrayList<CoreImage> images, Context context, int adPosition) {
        this.images = images;
        this.context = context;
        this.adPosition = adPosition;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.gallery_thumb_item, parent, false);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbViewHolder holder, int position) {
        CoreImage image = images.get(position);
        // A null or empty url gets the placeholder directly instead of a Picasso request.
        if (image.getUrl() != null && !image.getUrl().isEmpty()) {
            Picasso.get()
                    .load(image.getUrl())
                    .placeholder(R.drawable.image_placeholder)
                    .fit()
                    .centerCrop()
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageResource(R.drawable.image_placeholder);
        }
        holder.itemView.setBackgroundColor(image.is_selected
                ? ContextCompat.getColor(context, R.color.gallery_thumb_selected)
                : ContextCompat.getColor(context, android.R.color.transparent));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than using the bound position, since the row may have
                // moved since binding; NO_POSITION means it is leaving the list.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                EventBus.getDefault().post(new GalleryImageClickEvent(pagerPosition(index, adPosition)));
            }
        });
    }

    @Override
    public int getItemCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Page of image imageIndex in a pager with an ad page after every adPosition images.
     */
    static int pagerPosition(int imageIndex, int adPosition) {
        // Each full block of adPosition photos before this one adds an ad page: with adPosition 5,
        // photo 4 stays on page 4 and photo 5 moves to page 6.
        return imageIndex + imageIndex / adPosition;
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.gallery_thumb_image);
        }
    }
}
