/*
 * Lazily created singleton that builds the home and video screens. It keeps no state besides
 * itself, so each call returns a new fragment.
 */
package com.alvefen.news.config;

import android.app.Fragment;
import android.content.Context;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeFragment;
import com.alvefen.news.ui.video.VideoFragment;

/**
 * Creates the app's main screens.
 */
public class FragmentFactory {

    /**
     * Created on first request and kept for the life of the process.
     */
    private static FragmentFactory instance;

    private FragmentFactory() {
    }

    /**
     * synchronized so two first callers cannot create two instances.
     */
    public static synchronized FragmentFactory getInstance(Context context) {
        if (instance == null) {
            instance = new FragmentFactory();
        }
        return instance;
    }

    public Fragment getHomeFragment(Context context) {
        // The home feed in the app's chrome: tab bar, footer ad, breaking news and the PVP.
        return CarouselHoldingFragment.newInstance(HomeFragment.newInstance(), null, true, "home", true, true, true);
    }

    public Fragment getVideoFragment(String url, boolean enableAds, boolean shareable, String title, String key,
                                     boolean isLivePlayer, boolean isVideoList, String adTagUrl, String pageUrl,
                                     boolean hideClose, CoreItem item) {
        // Every argument is passed through unchanged and in the same order.
        return VideoFragment.newInstance(url, enableAds, shareable, title, key, isLivePlayer, isVideoList,
                adTagUrl, pageUrl, hideClose, item);
    }
}
