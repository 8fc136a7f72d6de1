package com.alvefen.news.rendering;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap for BlurView.
 */
public interface BlurAlgorithm {

    /**
     * @return the blurred bitmap (may be the one passed in)
     */
    Bitmap blur(Bitmap bitmap, float blurRadius);

    /**
     * Releases whatever the algorithm holds for blurring.
     */
    void destroy();
}
