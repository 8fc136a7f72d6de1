package com.alvefen.news.network.entity.core;

/**
 * Posted to open a web page (a story link or a gallery caption link) in the in-app web view.
 */
public class WebSelection {

    private String url;
    private String title;
    private String adTag;

    /**
     * Values are stored as given; nothing is checked.
     */
    public WebSelection(String url, String title, String adTag) {
        this.url = url;
        this.title = title;
        this.adTag = adTag;
    }

    /**
     * Same as the constructor.
     */
    public static WebSelection newInstance(String url, String title, String adTag) {
        return new WebSelection(url, title, adTag);
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getAdTag() {
        return adTag;
    }
}
