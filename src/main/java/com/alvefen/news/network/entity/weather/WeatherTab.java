package com.alvefen.news.network.entity.weather;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

/**
 * One tab of the weather pager from the weather tab bar file: its title and the name of its data
 * source; the pager keeps the resolved data source, its first item and that item's class here.
 */
public class WeatherTab {
    /**
     * title and dataSource come from the tab bar file and have no setters.
     */
    private String title;
    private String dataSource;
    /**
     * The three fields below start null until the pager resolves the tab. Setting one leaves the
     * others unchanged.
     */
    private DataSourceModel.DataSource dataSourceObject;
    private CoreItem coreItem;
    private String itemClass;

    public String getTitle() {
        return title;
    }

    public String getDataSource() {
        return dataSource;
    }

    public DataSourceModel.DataSource getDataSourceObject() {
        return dataSourceObject;
    }

    public void setDataSourceObject(DataSourceModel.DataSource dataSourceObject) {
        this.dataSourceObject = dataSourceObject;
    }

    public CoreItem getCoreItem() {
        return coreItem;
    }

    public void setCoreItem(CoreItem coreItem) {
        this.coreItem = coreItem;
    }

    public String getItemClass() {
        return itemClass;
    }

    public void setItemClass(String itemClass) {
        this.itemClass = itemClass;
    }
}
