package com.alvefen.news.events;

import com.alvefen.news.ui.story.header.anvato.VideoHeaderViewHolder;

/**
 * Asks the video story items to bind again to the holder whose video failed.
 */
public class RetryVideoEvent {
    /**
     * Null until setHolder is called; receivers bind again only to this holder.
     */
    private VideoHeaderViewHolder holder;

    public VideoHeaderViewHolder getHolder() {
        return holder;
    }

    public void setHolder(VideoHeaderViewHolder holder) {
        this.holder = holder;
    }
}
