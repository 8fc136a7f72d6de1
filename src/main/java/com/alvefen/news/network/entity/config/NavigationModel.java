package com.alvefen.news.network.entity.config;

import java.util.List;
import java.util.Map;

/**
 * Gson model of a navigation file (menu, home lists, tab bar, video list, onboarding): sections of
 * items, each item naming the data source it opens.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class NavigationModel {

    // Null when the file has no sections, as is every missing list here.
    private List<Section> sections;

    public List<Section> getSections() {
        return sections;
    }

    public class Section {
        private String title;
        private List<Item> items;

        public String getTitle() {
            return title;
        }

        public List<Item> getItems() {
            return items;
        }
    }

    // Non-static inner class (callers write new NavigationModel().new Item()); it is also posted
    // as an event to navigate to the item.
    public class Item {
        private String title;
        private String icon;
        private boolean colorIcon;
        private String colorIconUrl;
        private String iconBaseUrl;
        private String iconPath;
        private String dataSourceIdentifier;
        private String datasourceTitle;
        /**
         * False when the key is missing, so such an item counts as not available on Android.
         */
        private boolean availableOnAndroid;
        // Free values of the item, e.g. "live", "subtitle", "description".
        private Map<String, Object> customData;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public boolean isColorIcon() {
            return colorIcon;
        }

        public String getColorIconUrl() {
            return colorIconUrl;
        }

        public String getIconBaseUrl() {
            return iconBaseUrl;
        }

        public String getIconPath() {
            return iconPath;
        }

        /**
         * NavigationManager compares it lower-cased with its screen names but uses it as written
         * as the data source map key.
         */
        public String getDataSourceIdentifier() {
            return dataSourceIdentifier;
        }

        // The same identifier; callers spell the getter both ways.
        public String getDatasourceIdentifier() {
            return dataSourceIdentifier;
        }

        public void setDataSourceIdentifier(String dataSourceIdentifier) {
            this.dataSourceIdentifier = dataSourceIdentifier;
        }

        public String getDatasourceTitle() {
            return datasourceTitle;
        }

        public boolean availableOnAndroid() {
            return availableOnAndroid;
        }

        /**
         * Null when absent. Gson reads the untyped values as String, Boolean, Double, list or map,
         * so a JSON 1 arrives as 1.0.
         */
        public Map<String, Object> getCustomData() {
            return customData;
        }
    }
}
