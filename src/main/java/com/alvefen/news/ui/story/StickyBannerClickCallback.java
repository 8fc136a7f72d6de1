package com.alvefen.news.ui.story;

/**
 * Told when the user taps the sticky copy of the top ad banner.
 */
public interface StickyBannerClickCallback {
    /**
     * No arguments are passed; the receiver must know which banner is shown.
     */
    void clickPerformed();
}
