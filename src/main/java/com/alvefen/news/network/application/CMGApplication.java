/*
 * Application subclass that keeps a Taboola session string in memory for the process. The value is
 * null until setTaboolaSession runs, and is not persisted.
 */
package com.alvefen.news.network.application;

import android.app.Application;

public class CMGApplication extends Application {
    private String taboolaSession;

    public String getTaboolaSession() {
        return taboolaSession;
    }

    public void setTaboolaSession(String taboolaSession) {
        this.taboolaSession = taboolaSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
