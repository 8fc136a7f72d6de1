package com.alvefen.news.analytics;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class AnalyticsHelperTest {

    @Test
    public void pageTitleIsAppPathOfCategoryAndSlug() {
        // Category and page name are lowercased, spaces become hyphens and the "!" is dropped.
        assertEquals("/app/news/local/storm-hits-coast", AnalyticsHelper.formatPageTitle("Storm Hits Coast!", "News/Local"));
        // a leading slash of the category is not doubled; a missing page name leaves the category path
        assertEquals("/app/video/sticky-player/live-at-5", AnalyticsHelper.formatPageTitle("Live at 5", "/video/sticky-player"));
        assertEquals("/app/uncategorized", AnalyticsHelper.formatPageTitle(null, "uncategorized"));
    }

    @Test
    public void datesAndKeywordsAreFormattedForDimensions() {
        // The pattern describes the input; the output is plain yyyyMMddHHmmss digits, e.g.
        // 2020-03-03T14:05:00 gives 20200303140500.
        assertEquals("20200303140500", AnalyticsHelper.formatDataAnalytics("2020-03-03T14:05:00", "yyyy-MM-dd'T'HH:mm:ss"));
        // Text that doesn't parse gives an empty string, not an exception; null does the same.
        assertEquals("", AnalyticsHelper.formatDataAnalytics("not a date"));
        assertEquals("", AnalyticsHelper.formatDataAnalytics(null));
        // Null entries are dropped; the rest are trimmed, lowercased and joined by commas without
        // spaces.
        assertEquals("storm,traffic", AnalyticsHelper.getKeywords(Arrays.asList("Storm", null, " Traffic ")));
    }
}
