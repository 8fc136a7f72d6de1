package com.alvefen.news.entities.config;

/**
 * Legacy Gson menu; its item is parsed (by class name) as a navigation source of a sub-category
 * list.
 */
public class Menu {

    public static class Item {
        /**
         * Only name is read; Gson ignores the other JSON fields.
         */
        public String name;
    }
}
