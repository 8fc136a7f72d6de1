package com.alvefen.news.rendering;

import android.graphics.drawable.Drawable;

/**
 * Fluent settings of a BlurView, returned by BlurView.setupWith.
 */
public interface BlurViewFacade {

    /** Drawn first into each frame, e.g. the window background, when the root has none. */
    BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable);

    /**
     * Without an algorithm, no blur is made.
     */
    BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm);

    /**
     * Takes effect on the next frame; this call forces no redraw.
     */
    BlurViewFacade setBlurRadius(float radius);

    /** true when the view never moves, scales or rotates, so its position is read only once. */
    BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix);
}
