package com.alvefen.news.utils;

import android.widget.ImageView;

/**
 * Image view helpers.
 */
public class GraphicsUtils {

    private GraphicsUtils() {
    }

    /** Mirrors the image top to bottom; calling it again turns it back. */
    public static void flipVertically(ImageView imageView) {
        if (imageView != null) {
            // Negating keeps any scale already set, e.g. 1.5 becomes -1.5.
            imageView.setScaleY(-imageView.getScaleY());
        }
    }
}
