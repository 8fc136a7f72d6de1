package com.alvefen.news.entities.config;

/**
 * Legacy Gson home widget, parsed (by class name) as a navigation source of a sub-category list.
 */
public class Widget {
    /**
     * Only name is read; Gson ignores the other JSON fields.
     */
    public String name;
}
