package com.alvefen.news.ui.home;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the items of the footer tab bar, as last loaded by the home screen, so that navigation
 * can find the tab that belongs to a data source.
 */
public class FooterBarManager {

    private static FooterBarManager instance;

    private List<NavigationModel.Item> items = new ArrayList<>();

    /**
     * The instance is created on the first call.
     */
    public static FooterBarManager getInstance() {
        if (instance == null) {
            instance = new FooterBarManager();
        }
        return instance;
    }

    public List<NavigationModel.Item> getItems() {
        return items;
    }

    public void setItems(List<NavigationModel.Item> items) {
        // The given list is kept as it is, so later changes to it show up here.
        this.items = items;
    }

    /**
     * True when a tab opens the data source with this identifier.
     */
    public boolean containsDataSource(String dataSourceIdentifier) {
        for (NavigationModel.Item item : items) {
            // Null tabs are skipped.
            if (item != null && dataSourceIdentifier.equals(item.getDataSourceIdentifier())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The data source identifier of the first tab whose data source is of the given type, e.g.
     * "video" finds the tab of a "video_json_feed" data source; null when no tab has one.
     */
    public String findDataSource(String type) {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // Null means no match until the configuration and its data sources are loaded.
        if (configurationManager == null || configurationManager.getDataSourceModel() == null) {
            return null;
        }
        Map<String, DataSourceModel.DataSource> dataSources = configurationManager.getDataSourceModel().getDataSourceMap();
        if (dataSources == null) {
            return null;
        }
        for (NavigationModel.Item item : items) {
            if (item == null) {
                continue;
            }
            DataSourceModel.DataSource dataSource = dataSources.get(item.getDataSourceIdentifier());
            // The type match ignores case and only needs a prefix: "video" matches
            // "video_json_feed" and "Video_Feed" alike. Tabs are checked in order, so the first
            // match wins.
            if (dataSource != null && dataSource.getType() != null
                    && dataSource.getType().toLowerCase().startsWith(type.toLowerCase())) {
                return item.getDataSourceIdentifier();
            }
        }
        return null;
    }
}
