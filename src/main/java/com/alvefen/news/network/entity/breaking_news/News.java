package com.alvefen.news.network.entity.breaking_news;

/**
 * One breaking news entry of a BreakingNewsResponse; no field of it is read in the app.
 */
public class News {
}
