/*
 * Public-field holder pairing one Feed header with a list of News entries.
 */
package com.alvefen.news.network.entity.breaking_news;

import java.util.List;

public class BreakingNewsResponse {
    public Feed feed;
    public List<News> news;
}
