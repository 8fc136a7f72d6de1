package com.alvefen.news.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Formats the values of the analytics dimensions: page titles, slugs, dates and keywords.
 */
public class AnalyticsHelper {

    /** Dates of the feeds, e.g. "Tue, 3 Mar 2020 14:05:00 -0500". */
    private static final String FEED_DATE_PATTERN = "EEE, d MMM yyyy HH:mm:ss Z";
    /** Dates as the dimensions carry them, e.g. "20200303140500". */
    private static final String GAI_DATE_PATTERN = "yyyyMMddHHmmss";

    private AnalyticsHelper() {
    }

    /**
     * Page name "&cd" of a screen: "/app/" + the category + "/" + the slug of the page name,
     * e.g. ("Storm Hits Coast!", "News/Local") gives "/app/news/local/storm-hits-coast".
     */
    public static String formatPageTitle(String pageName, String category) {
        // E.g. "/News/Local/" gives "news/local"; spaces in it later become hyphens, and other
        // characters stay.
        String path = category == null ? "" : category.toLowerCase(Locale.US);
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String slug = formatAnalyticsTitle(pageName);
        StringBuilder title = new StringBuilder("/app");
        if (!path.isEmpty()) {
            title.append('/').append(path.replace(" ", "-"));
        }
        if (slug != null && !slug.isEmpty()) {
            title.append('/').append(slug);
        }
        return title.toString();
    }

    /**
     * Slug of a title: only letters, digits, spaces and hyphens are kept, lower-cased, spaces
     * become hyphens. Null stays null.
     */
    public static String formatAnalyticsTitle(String title) {
        if (title == null) {
            return null;
        }
        // ASCII letters only: "Café  Opens" gives "caf--opens". Tabs and newlines are kept; only
        // spaces become hyphens.
        return title.replaceAll("[^a-zA-Z0-9\\s-]", "").toLowerCase(Locale.US).replace(" ", "-");
    }

    /**
     * Analytics category of a selection made from a menu section: the section slug, or
     * "uncategorized" when there is none.
     */
    public static String formatC13V13(String value) {
        if (value == null || value.isEmpty()) {
            return "uncategorized";
        }
        return value;
    }

    /** A feed date as "yyyyMMddHHmmss"; "" when it is missing or unreadable. */
    public static String formatDataAnalytics(String date) {
        return formatDataAnalytics(date, FEED_DATE_PATTERN);
    }

    /** A date in the given pattern as "yyyyMMddHHmmss"; "" when it is missing or unreadable. */
    public static String formatDataAnalytics(String date, String inputPattern) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            // Locale.US lets English day and month names parse on any device. The result is in the
            // device's time zone, not the feed's offset. A new formatter is made per call, as
            // SimpleDateFormat is not thread-safe.
            Date parsed = new SimpleDateFormat(inputPattern, Locale.US).parse(date);
            return new SimpleDateFormat(GAI_DATE_PATTERN, Locale.US).format(parsed);
        } catch (Exception e) {
            return "";
        }
    }

    /** Keywords as one lower-case, comma separated value; "" for none. */
    public static String getKeywords(List<?> keywords) {
        if (keywords == null) {
            return "";
        }
        StringBuilder joined = new StringBuilder();
        for (Object keyword : keywords) {
            // Null and blank entries are skipped; duplicates are kept.
            if (keyword == null || keyword.toString().trim().isEmpty()) {
                continue;
            }
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(keyword.toString().trim().toLowerCase(Locale.US));
        }
        return joined.toString();
    }

    /** A single keyword (a topic) lower-cased; "" for none. */
    public static String getKeywords(String keyword) {
        return keyword == null ? "" : keyword.trim().toLowerCase(Locale.US);
    }

    public static String toLowerCase(String text) {
        // Uses the device's default locale, unlike the Locale.US calls above.
        return text != null ? text.toLowerCase() : null;
    }

    /** The value, or "" when it is null, so a dimension is never the text "null". */
    public static String DimensionOrEmpty(String value) {
        return value != null ? value : "";
    }
}
