package com.alvefen.news.entities.config;

/**
 * Legacy Gson configuration; only the home tab bar entry is still parsed (by class name) as a
 * navigation source of a sub-category list.
 */
public class ConfigResponse {

    public static class Home {

        public static class TabBar {
            /**
             * Only name is read; Gson ignores the other JSON fields.
             */
            public String name;
        }
    }
}
