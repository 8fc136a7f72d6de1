/*
 * Keeps the banner's ad view on the item rather than on the holder, so a recycled or rebuilt
 * holder shows the same loaded ad instead of loading a new one. The first bind creates the view in
 * the holder's layout and loads it with the contextual tag and the row's colour. Each later bind
 * detaches the view from wherever it sits and adds it to the new holder's layout. getAdView hands
 * that same instance to the story page.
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
 * The top banner row of a story, kept at list position 1 so the story page can draw a sticky copy
 * of it. The ad view is created and loaded once, on the first bind, and moved into later holders.
 */
public class AdBannerStoryItem extends AbstractFlexibleItem<AdBannerStoryItem.AdBannerViewHolder> {

    /**
     * A random id for each instance makes equality work by identity, so two banner rows with the
     * same ad tag are still separate items to the adapter.
     */
    private final String id = UUID.randomUUID().toString();
    private final String adTag;
    private final Activity activity;
    private final int colorRes;
    private AdManagerAdView adView;

    public AdBannerStoryItem(String adTag, Activity activity, int colorRes) {
        this.adTag = adTag;
        this.activity = activity;
        this.colorRes = colorRes;
    }

    public AdManagerAdView getAdView() {
        return adView;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AdBannerStoryItem && id.equals(((AdBannerStoryItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_ad_banner_item;
    }

    @Override
    public AdBannerViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new AdBannerViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, AdBannerViewHolder holder, int position, List payloads) {
        // An ad view cannot be created without an activity, so the row stays empty and adView
        // stays null until a bind where one is present.
        if (activity == null) {
            return;
        }
        if (adView == null) {
            // Without a story ad tag the app's default banner unit is used.
            String unit = adTag != null && !adTag.isEmpty() ? adTag : activity.getString(R.string.banner_ad_unit_id);
            adView = AdsManager.createAdView(unit, activity, holder.adLayout);
            AdsManager.getInstance(activity).loadBannerAd(AdSize.BANNER, adView, holder.adLayout,
                    AdsManager.getContextualAdTag(activity, ""), colorRes);
        } else if (adView.getParent() != holder.adLayout) {
            // A view can have only one parent, so it is removed from its old layout first;
            // removeAllViews then clears anything left in the new layout.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            holder.adLayout.removeAllViews();
            holder.adLayout.addView(adView);
        }
    }

    public static class AdBannerViewHolder extends FlexibleViewHolder {
        public LinearLayout adLayout;

        public AdBannerViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            adLayout = view.findViewById(R.id.story_ad_holder);
        }
    }
}
