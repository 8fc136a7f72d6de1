package com.alvefen.news.network.entity.newsfeed.core;

/**
 * The content provider of a core item, shown as its copyright line.
 */
public class CoreProvider {

    /**
     * Both strings start null; either the parser or a mapper may fill them.
     */
    public String name;
    public String attribution;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribution() {
        return attribution;
    }

    public void setAttribution(String attribution) {
        this.attribution = attribution;
    }
}
