package com.alvefen.news.entities.core;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

/**
 * One slide of a story's multimedia carousel (MMC) header: an image or a video.
 */
public class MMCItem {
    private CoreImage image;
    private CoreVideo video;

    /**
     * Each constructor sets one field and leaves the other null.
     */
    public MMCItem(CoreImage image) {
        this.image = image;
    }

    public MMCItem(CoreVideo video) {
        this.video = video;
    }

    public CoreImage getImage() {
        return image;
    }

    public CoreVideo getVideo() {
        return video;
    }

    /**
     * A null passed to the video constructor reads as an image slide that has no image.
     */
    public boolean isVideo() {
        return video != null;
    }
}
