package com.alvefen.news.network.entity.breaking_news;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

/**
 * One breaking news entry of a BreakingNewsResponse. Breaking news reaches the banner and the home
 * list as core items, so an entry carries the core item's keys (title, full_text, videos, ...).
 */
public class News extends CoreItem {
}
