/*
 * Holds a story's heading text and binds it into the byline layout. It hides the author line when
 * there is no author, and hides the share button for Nativo stories. The share tap goes out as an
 * event on the default bus, so the row needs no reference to whoever handles sharing. The dateline
 * is stored but not bound here.
 */
package com.alvefen.news.ui.story.by;

import android.view.View;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.ui.story.ShareEvent;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The first row of a story: title, author and publication date, with a share button that posts
 * ShareEvent to the story page. Sponsored (Nativo) stories get no share button. The dateline is
 * kept with the item; the story page writes it into the body text.
 */
public class BylineStoryItem extends AbstractFlexibleItem<BylineStoryItem.BylineViewHolder> {

    /**
     * A random id for each instance makes equality work by identity, so two bylines with the same
     * text are still separate items.
     */
    private final String id = UUID.randomUUID().toString();
    private final String title;
    private final String author;
    private final String publishedDate;
    private final String dateline;
    private final boolean isNativoAd;

    public BylineStoryItem(String title, String author, String publishedDate, String dateline, boolean isNativoAd) {
        this.title = title;
        this.author = author;
        this.publishedDate = publishedDate;
        this.dateline = dateline;
        this.isNativoAd = isNativoAd;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BylineStoryItem && id.equals(((BylineStoryItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_byline_item;
    }

    @Override
    public BylineViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new BylineViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, BylineViewHolder holder, int position, List payloads) {
        holder.title.setText(title);
        holder.author.setText(author);
        // A null or empty author hides the line with GONE, so it takes no space and leaves no
        // blank gap above the date.
        holder.author.setVisibility(author == null || author.isEmpty() ? View.GONE : View.VISIBLE);
        holder.date.setText(publishedDate);
        // With GONE the button is neither drawn nor clickable, so the listener set below has no
        // effect for Nativo stories.
        holder.share.setVisibility(isNativoAd ? View.GONE : View.VISIBLE);
        // Each tap posts a new ShareEvent that carries no payload; the subscriber on the story
        // page decides what to share.
        holder.share.setOnClickListener(v -> EventBus.getDefault().post(new ShareEvent()));
    }

    public static class BylineViewHolder extends FlexibleViewHolder {
        public TextView title;
        public TextView author;
        public TextView date;
        public View share;

        public BylineViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            title = view.findViewById(R.id.byline_title);
            author = view.findViewById(R.id.byline_author);
            date = view.findViewById(R.id.byline_date);
            share = view.findViewById(R.id.byline_share);
        }
    }
}
