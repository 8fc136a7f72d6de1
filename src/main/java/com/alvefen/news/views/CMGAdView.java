/*
 * Holds at most one Ad Manager banner at a time: loadAd first tears down any earlier banner,
 * builds a new one with the given unit and size, adds it as the only child and sends a request.
 * That request carries the content URL and, when the local do-not-sell setting is on, an extra
 * bundle for the AdMob adapter. The listener then shows this layout and reports success and
 * height, or reports failure, to the watcher. destroy must run before the view is discarded, so
 * that the banner's listener and resources are let go.
 */
package com.alvefen.news.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.alvefen.news.manager.AdsManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

/**
 * A layout holding one Ad Manager banner: loadAd builds the banner, loads it and tells the
 * watcher whether an ad came back and how tall it is.
 */
public class CMGAdView extends LinearLayout {

    private AdManagerAdView adView;

    public CMGAdView(Context context) {
        super(context);
    }

    public CMGAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param visibleWhileLoading false hides this view until an ad has loaded
     * @param contentUrl page the ad is shown with, for contextual targeting
     */
    public void loadAd(String adUnitId, AdSize adSize, boolean visibleWhileLoading, String contentUrl,
                       final AdsManager.AdWatcher watcher) {
        // Clearing the earlier banner first keeps one child and stops its listener from calling a
        // watcher that belongs to an older request.
        destroy();
        if (!visibleWhileLoading) {
            setVisibility(View.GONE);
        }

        final AdManagerAdView banner = new AdManagerAdView(getContext());
        banner.setAdUnitId(adUnitId);
        banner.setAdSizes(adSize);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                setVisibility(View.VISIBLE);
                if (watcher != null) {
                    // The ad size's height is in dp, so it is scaled to pixels; a 250 dp banner at
                    // density 2.0 reports 500.
                    int height = (int) (adSize.getHeight() * getResources().getDisplayMetrics().density);
                    watcher.callback(true, height, banner);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Visibility is left as it was, so a view hidden while loading stays gone when no
                // ad comes back, and the height is reported as 0.
                if (watcher != null) {
                    watcher.callback(false, 0, banner);
                }
            }
        });
        adView = banner;
        addView(banner);

        AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
        if (contentUrl != null && !contentUrl.isEmpty()) {
            request.setContentUrl(contentUrl);
        }
        // The "rdp" value of 1 is attached as AdMob network extras only when the local do-not-sell
        // setting is on; otherwise the request carries no extras.
        if (AdsManager.getLocalDoNotSell(getContext())) {
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        banner.loadAd(request.build());
    }

    public void destroy() {
        if (adView != null) {
            // The listener is removed before destroying so that no late callback reaches the
            // watcher for a banner that is already gone.
            adView.setAdListener(null);
            adView.destroy();
            removeView(adView);
            adView = null;
        }
    }
}
