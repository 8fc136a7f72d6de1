/*
 * Public-field holder for three feed strings; site_id keeps its snake_case spelling as the field
 * name.
 */
package com.alvefen.news.network.entity.breaking_news;

public class Feed {
    public String site_id;
    public String publisher;
    public String updated;
}
