package com.alvefen.news.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sets the app's fonts on text views. Each typeface is loaded once; when its asset is missing the
 * system sans-serif face in the font's style is used.
 */
public class FontUtil {

    private static final Map<CMGFont, Typeface> cache = new EnumMap<>(CMGFont.class);

    private FontUtil() {
    }

    public static void setTextViewFont(TextView textView, CMGFont font) {
        if (textView == null || font == null) {
            return;
        }
        textView.setTypeface(getTypeface(textView.getContext(), font));
    }

    /**
     * Synchronized so two threads never load the same asset twice. A fallback face is cached too,
     * so a missing asset is tried only once.
     */
    private static synchronized Typeface getTypeface(Context context, CMGFont font) {
        Typeface typeface = cache.get(font);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), font.getAssetPath());
            } catch (RuntimeException e) {
                typeface = Typeface.create(Typeface.SANS_SERIF, font.getStyle());
            }
            cache.put(font, typeface);
        }
        return typeface;
    }
}
