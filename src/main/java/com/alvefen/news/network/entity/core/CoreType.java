package com.alvefen.news.network.entity.core;

/**
 * Item classes of a CoreItem; the names are compared with CoreItem.getItem_class() through
 * toString(). The mappers write story, photo_gallery, video and none; gallery is a second gallery
 * class that the lists also treat as a gallery.
 */
public enum CoreType {
    /**
     * Lower-case names, so toString() equals the item_class text with no conversion.
     */
    story,
    photo_gallery,
    gallery,
    video,
    none
}
