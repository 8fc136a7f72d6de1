package com.alvefen.news.network.entity.newsfeed.core;

/**
 * A story related to a core item: its guid and item class, which the related-stories row loads,
 * and its tease image.
 */
public class CoreRelatedContent {

    public String guid;
    /**
     * This field has only a setter, so it is read as the public field. The related-stories row
     * needs it, with guid, to load the story.
     */
    public String item_class;
    public String title;
    public CoreImage image;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setItem_class(String item_class) {
        this.item_class = item_class;
    }

    public String getTitle() {
        return title;
    }

    public CoreImage getImage() {
        return image;
    }

    public void setImage(CoreImage image) {
        this.image = image;
    }
}
