package com.alvefen.news.config;

/**
 * The kind of screen the action bar is decorated for.
 */
public enum ActionBarFragmentState {
    /**
     * Passed to changeForState to adapt the action bar to that screen.
     */
    PAGER_FRAGMENT,
    WEB_FRAGMENT,
    SUBCATEGORY_FRAGMENT,
    VIDEO_FRAGMENT,
    IMAGE_FRAGMENT,
    PUSH_SETTING_FRAGMENT
}
