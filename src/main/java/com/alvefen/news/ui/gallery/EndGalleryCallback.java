package com.alvefen.news.ui.gallery;

/**
 * Told when the user asks to see a gallery again from its end: the holder returns its pagers to
 * the first image.
 */
public interface EndGalleryCallback {
    /**
     * Takes no index; implementers choose which pagers to reset.
     */
    void restartGallery();
}
