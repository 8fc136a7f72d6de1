package com.alvefen.news.events;

/**
 * Asks the multimedia carousel video of a story to play.
 */
public class PlayMmcVideo {
    /**
     * Null until setStoryTitle is called; no constructor sets it.
     */
    private String storyTitle;

    public String getStoryTitle() {
        return storyTitle;
    }

    public void setStoryTitle(String storyTitle) {
        this.storyTitle = storyTitle;
    }
}
