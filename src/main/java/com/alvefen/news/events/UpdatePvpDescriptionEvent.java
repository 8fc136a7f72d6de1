package com.alvefen.news.events;

/**
 * Carries the title or the description to show in the persistent video player, and whether it plays video on demand.
 */
public class UpdatePvpDescriptionEvent {
    private String title;
    private String description;
    private boolean vod;

    /**
     * Either text may be null, since the player shows the title or the description; vod marks
     * video on demand.
     */
    public UpdatePvpDescriptionEvent(String title, String description, boolean vod) {
        this.title = title;
        this.description = description;
        this.vod = vod;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isVod() {
        return vod;
    }
}
