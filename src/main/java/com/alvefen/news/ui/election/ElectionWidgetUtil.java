package com.alvefen.news.ui.election;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Sizes for the home election widget.
 */
public class ElectionWidgetUtil {

    /**
     * Text size (sp) of the widget's race name, by the screen's width in dp: 14 on narrow phones
     * (under 360dp), 16 on phones, 20 on tablets (600dp and wider).
     */
    public static float getSmartHeaderFontSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: 1080 pixels at density 3.0 are 360dp, giving 16. The width follows the current
        // orientation.
        float widthDp = metrics.widthPixels / metrics.density;
        if (widthDp < 360) {
            return 14f;
        } else if (widthDp < 600) {
            return 16f;
        }
        return 20f;
    }
}
