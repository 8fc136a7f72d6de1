package com.alvefen.news.network.entity.weather;

/**
 * One weather alert (warning, watch, advisory, statement or other); event is its title, e.g.
 * "Flood Warning".
 */
public class Statement {
    private String event;

    public String getEvent() {
        return event;
    }
}
