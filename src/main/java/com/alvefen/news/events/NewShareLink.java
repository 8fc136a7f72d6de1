package com.alvefen.news.events;

/**
 * Carries the share link of the video now playing; null or empty means not shareable.
 */
public class NewShareLink {
    /**
     * Public and non-final; check for null or empty before sharing.
     */
    public String shareLink;

    public NewShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
