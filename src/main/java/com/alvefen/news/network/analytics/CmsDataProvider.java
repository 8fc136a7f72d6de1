package com.alvefen.news.network.analytics;

/**
 * Supplies the content management system a story came from (the data source's source, such as
 * "medley"), for analytics.
 */
public interface CmsDataProvider {

    String getContentCms();
}
