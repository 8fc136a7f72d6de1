package com.alvefen.news.utils;

import android.graphics.Typeface;

/**
 * The app's fonts: the asset file and the style used when the file is not there.
 */
public enum CMGFont {
    /**
     * The style is only used for the sans-serif fallback when the asset cannot be loaded.
     */
    SOURCESANSPRO_BOLD("fonts/SourceSansPro-Bold.ttf", Typeface.BOLD),
    SOURCESANSPRO_REGULAR("fonts/SourceSansPro-Regular.ttf", Typeface.NORMAL);

    private final String assetPath;
    private final int style;

    CMGFont(String assetPath, int style) {
        this.assetPath = assetPath;
        this.style = style;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public int getStyle() {
        return style;
    }
}
