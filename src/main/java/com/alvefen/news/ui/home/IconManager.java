package com.alvefen.news.ui.home;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.config.NavigationModel;

import java.util.HashMap;

/**
 * Maps the icon name of a tab bar item (its "icon" value when that is not a URL) to a local
 * drawable. Each icon has a monochrome variant, which the tab bar tints itself, and a colored
 * one for items marked colorIcon. Unknown names get a generic tab icon.
 */
public class IconManager {

    private static IconManager instance;

    /**
     * Icon name to {monochrome, colored} drawable.
     */
    private final HashMap<String, int[]> icons = new HashMap<>();

    /**
     * Keys are lower case because getDrawable lowercases the icon name before the lookup, so
     * "Home" also matches. Index 0 of each pair is the monochrome drawable and index 1 the colored
     * one.
     */
    private IconManager() {
        icons.put("home", new int[]{R.drawable.ic_home, R.drawable.ic_home_colored});
        icons.put("ic_home", new int[]{R.drawable.ic_home, R.drawable.ic_home_colored});
        icons.put("ic_videos", new int[]{R.drawable.ic_videos, R.drawable.ic_videos_colored});
        icons.put("ic_current_weather", new int[]{R.drawable.ic_current_weather, R.drawable.ic_current_weather_colored});
        icons.put("ic_photos", new int[]{R.drawable.ic_photos, R.drawable.ic_photos_colored});
    }

    public static IconManager getInstance() {
        if (instance == null) {
            instance = new IconManager();
        }
        return instance;
    }

    /**
     * A new drawable for the item's icon. It is mutated, so a color filter the caller sets on it
     * does not reach other tabs showing the same icon.
     */
    public Drawable getDrawable(Activity activity, NavigationModel.Item item, boolean colored) {
        // A null item, a null icon or an unlisted name all leave variants null and fall back to
        // the generic tab icon.
        int[] variants = item != null && item.getIcon() != null ? icons.get(item.getIcon().toLowerCase()) : null;
        int resId;
        if (variants == null) {
            resId = colored ? R.drawable.ic_tab_default_colored : R.drawable.ic_tab_default;
        } else {
            resId = colored ? variants[1] : variants[0];
        }
        Drawable drawable = ContextCompat.getDrawable(activity, resId);
        return drawable == null ? null : drawable.mutate();
    }
}
