package com.alvefen.news.ui.video;

/**
 * Asks the list that shows the videos to scroll to a position.
 */
public interface VideoListScrollCallback {
    /**
     * Implementers own the list; callers pass only the position to reach.
     */
    void scrollToPosition(int position);
}
