package com.alvefen.news.ui.gallery;

/**
 * Posted when a gallery thumbnail is tapped; the gallery pager moves to its position.
 */
public class GalleryImageClickEvent {
    /**
     * A pager page with ad pages counted, not an image index.
     */
    private int position;

    public GalleryImageClickEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
