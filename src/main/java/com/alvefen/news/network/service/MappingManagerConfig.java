package com.alvefen.news.network.service;

/**
 * Settings of the data layer: the app mode, the Brightcove token feed, the master configuration
 * and the kill switch addresses.
 */
public class MappingManagerConfig {

    /**
     * Plain holder with no defaults: every field stays null until its setter runs, and mappers
     * copy the values out one field at a time.
     */
    private String appMode;
    private String brightcoveTokenUrl;
    private String jsonConfigUrl;
    private String killswitchUrl;

    public String getAppMode() {
        return appMode;
    }

    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    public String getBrightcoveTokenUrl() {
        return brightcoveTokenUrl;
    }

    public void setBrightcoveTokenUrl(String brightcoveTokenUrl) {
        this.brightcoveTokenUrl = brightcoveTokenUrl;
    }

    public String getJsonConfigUrl() {
        return jsonConfigUrl;
    }

    public void setJsonConfigUrl(String jsonConfigUrl) {
        this.jsonConfigUrl = jsonConfigUrl;
    }

    public String getKillswitchUrl() {
        return killswitchUrl;
    }

    public void setKillswitchUrl(String killswitchUrl) {
        this.killswitchUrl = killswitchUrl;
    }
}
