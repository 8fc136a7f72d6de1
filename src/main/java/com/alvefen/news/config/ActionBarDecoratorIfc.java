package com.alvefen.news.config;

import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The action bar decorator: logo, share icon, live video and live audio buttons.
 */
public interface ActionBarDecoratorIfc {

    void setShowLogoIcon(Boolean active);

    void hide();

    void show();

    void showShareIcon();

    void hideShareIcon();

    void togglePosition();

    void changeForState(ActionBarFragmentState state);

    /**
     * Paired with stopLiveAnimation; the factory keeps one decorator per view so the animation is
     * not started twice.
     */
    void animateLiveIcon();

    void stopLiveAnimation();

    void pauseAudio();

    void stopAudio();

    ImageView getLiveAudioImage();

    ImageView getLogoImage();

    FrameLayout getShareImageView();
}
