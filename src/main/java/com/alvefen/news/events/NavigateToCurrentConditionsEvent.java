package com.alvefen.news.events;

import com.alvefen.news.network.entity.config.NavigationModel;

/**
 * Opens the current weather conditions, either for a navigation item or as a web view of a data
 * source; a sub data source name also opens the web view.
 */
public class NavigateToCurrentConditionsEvent {
    private NavigationModel.Item navigationSource;
    private String adTag;
    private String dataSourceName;
    private boolean isWebView;
    private String subDataSourceName;

    /**
     * Leaves isWebView false and subDataSourceName null unless the setter is called.
     */
    public NavigateToCurrentConditionsEvent(NavigationModel.Item navigationSource, String adTag, String dataSourceName) {
        this.navigationSource = navigationSource;
        this.adTag = adTag;
        this.dataSourceName = dataSourceName;
    }

    /**
     * navigationSource stays null in this form, so receivers cannot rely on it.
     */
    public NavigateToCurrentConditionsEvent(String dataSourceName, boolean isWebView, String adTag) {
        this.dataSourceName = dataSourceName;
        // The weather pager opens the web tab of this data source.
        this.subDataSourceName = dataSourceName;
        this.isWebView = isWebView;
        this.adTag = adTag;
    }

    public NavigationModel.Item getNavigationSource() {
        return navigationSource;
    }

    public String getAdTag() {
        return adTag;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public boolean isWebView() {
        return isWebView;
    }

    public String getSubDataSourceName() {
        return subDataSourceName;
    }

    /**
     * Overrides the copy made by the web-view constructor, or adds one to the navigation form.
     */
    public void setSubDataSourceName(String subDataSourceName) {
        this.subDataSourceName = subDataSourceName;
    }
}
