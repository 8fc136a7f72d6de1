package com.alvefen.news.events;

/**
 * Asks the tab bar to select a data source; a calling fragment limits the event to that loaded
 * fragment, and the hide flags hide the footer bar and the weather alerts bar.
 */
public class RefreshToolBarEvent {
    private String dataSourceName;
    /**
     * Null unless setCallingFragment is called; null means the event is not limited to one
     * fragment.
     */
    private String callingFragment;
    private boolean hideFooterBar;
    private boolean hideWeatherAlertsBar;

    /**
     * Only the name is set here; both hide flags start false, so the bars stay shown unless the
     * setters are called.
     */
    public RefreshToolBarEvent(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getCallingFragment() {
        return callingFragment;
    }

    public void setCallingFragment(String callingFragment) {
        this.callingFragment = callingFragment;
    }

    public boolean isHideFooterBar() {
        return hideFooterBar;
    }

    public void setHideFooterBar(boolean hideFooterBar) {
        this.hideFooterBar = hideFooterBar;
    }

    public boolean isHideWeatherAlertsBar() {
        return hideWeatherAlertsBar;
    }

    public void setHideWeatherAlertsBar(boolean hideWeatherAlertsBar) {
        this.hideWeatherAlertsBar = hideWeatherAlertsBar;
    }
}
