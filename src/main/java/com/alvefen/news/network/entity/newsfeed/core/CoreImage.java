package com.alvefen.news.network.entity.newsfeed.core;

/**
 * One image of a core item (tease image, gallery photo or body image); filled by the mappers or by
 * Gson.
 */
public class CoreImage {

    /**
     * Public fields: their names are the Gson keys.
     */
    public String url;
    public String caption;
    public String credit;
    public String photographer;
    /**
     * Integer, so null means an unknown size, distinct from 0.
     */
    public Integer height;
    public Integer width;
    /**
     * False unless set.
     */
    public boolean is_selected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCredit() {
        return credit;
    }

    public String getPhotographer() {
        return photographer;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
