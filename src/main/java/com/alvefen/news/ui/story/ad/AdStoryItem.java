/*
 * Keeps the ad row's banner view on the item, so the same loaded ad follows the row from holder to
 * holder. The loaded flag makes the first bind in an Activity the only one that creates and
 * requests the ad. That request uses the canonical URL as its targeting value and the main
 * background colour. Later binds only move the existing view into the current holder's layout.
 */
package com.alvefen.news.ui.story.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alvefen.news.R;
import com.alvefen.news.manager.AdsManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;
import java.util.UUID;

/**
 * The ad row near the end of a story. Its banner is targeted at the story's canonical URL and is
 * loaded once, on the first bind.
 */
public class AdStoryItem extends AbstractFlexibleItem<AdStoryItem.AdViewHolder> {

    /**
     * A random id for each instance makes every ad row a separate item, even when two rows share a
     * tag and URL.
     */
    private final String id = UUID.randomUUID().toString();
    private final String adTag;
    private final String canonicalUrl;
    private boolean loaded = false;
    private AdManagerAdView adView;

    public AdStoryItem(String adTag, String canonicalUrl) {
        this.adTag = adTag;
        this.canonicalUrl = canonicalUrl;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdStoryItem && id.equals(((AdStoryItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_ad_item;
    }

    @Override
    public AdViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AdViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AdViewHolder holder, int position, List payloads) {
        // Creating the ad view needs an Activity, taken from the holder's context. In any other
        // context the row stays empty and loaded stays false, so a later bind in an Activity still
        // loads it.
        if (!(holder.itemView.getContext() instanceof Activity)) {
            return;
        }
        if (loaded) {
            // An ad view already in this holder is left in place; one shown elsewhere is detached
            // first because a view can have only one parent.
            if (adView != null && adView.getParent() != holder.adLayout) {
                if (adView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                holder.adLayout.removeAllViews();
                holder.adLayout.addView(adView);
            }
            return;
        }
        // From here on every bind takes the move path above, so the view is created and the
        // request made at most once per item.
        loaded = true;
        Activity activity = (Activity) holder.itemView.getContext();
        String unit = adTag != null && !adTag.isEmpty() ? adTag : activity.getString(R.string.banner_ad_unit_id);
        adView = AdsManager.createAdView(unit, activity, holder.adLayout);
        AdsManager.getInstance(activity).loadBannerAd(AdSize.BANNER, adView, holder.adLayout,
                canonicalUrl, R.color.main_background);
    }

    public static class AdViewHolder extends FlexibleViewHolder {
        public LinearLayout adLayout;

        public AdViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            adLayout = view.findViewById(R.id.story_ad_holder);
        }
    }
}
