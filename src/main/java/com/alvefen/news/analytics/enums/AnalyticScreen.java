package com.alvefen.news.analytics.enums;

/**
 * One screen view sent, kept in AnalyticsManager's history stack.
 */
public class AnalyticScreen {

    /**
     * The fields are public and not final; the constructor only stores them.
     */
    public String primaryCategory;
    public String pageName;
    public String formattedPageUrl;

    public AnalyticScreen(String primaryCategory, String pageName, String formattedPageUrl) {
        this.primaryCategory = primaryCategory;
        this.pageName = pageName;
        this.formattedPageUrl = formattedPageUrl;
    }
}
