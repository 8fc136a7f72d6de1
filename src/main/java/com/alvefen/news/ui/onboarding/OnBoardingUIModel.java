package com.alvefen.news.ui.onboarding;

import java.io.Serializable;

/**
 * The content of one onboarding page: an image (from a URL or a drawable), a title, a subtitle and
 * a text.
 */
public class OnBoardingUIModel implements Serializable {

    private String imageUrl;
    /**
     * Stays 0 for pages built from a URL; OnBoardingFragment treats 0 as no drawable.
     */
    private int drawableRes;
    private String title;
    private String subtitle;
    private String description;

    /** A page from the onboarding configuration, with its image at imageUrl. */
    public OnBoardingUIModel(String imageUrl, String title, String subtitle, String description) {
        // drawableRes stays 0 in this constructor.
        this.imageUrl = imageUrl;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }

    /** A built-in page with a drawable image. */
    public OnBoardingUIModel(int drawableRes, String title, String description) {
        // imageUrl and subtitle stay null, so the page shows the drawable and hides the subtitle
        // view.
        this.drawableRes = drawableRes;
        this.title = title;
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }
}
