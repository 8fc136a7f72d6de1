package com.alvefen.news.events;

/**
 * Tells the action bar which icons to hide on the screen being opened; by default both show.
 */
public class UpdateNavigationIconStateEvent {
    private boolean hideShareIcon;
    private boolean hideWeatherIcon;

    /**
     * Both flags stay false, so both icons show.
     */
    public UpdateNavigationIconStateEvent() {
    }

    /**
     * Sets only the share flag; the weather icon stays shown unless setHideWeatherIcon(true) is
     * called.
     */
    public UpdateNavigationIconStateEvent(boolean hideShareIcon) {
        this.hideShareIcon = hideShareIcon;
    }

    public boolean isHideShareIcon() {
        return hideShareIcon;
    }

    public void setHideShareIcon(boolean hideShareIcon) {
        this.hideShareIcon = hideShareIcon;
    }

    public boolean isHideWeatherIcon() {
        return hideWeatherIcon;
    }

    public void setHideWeatherIcon(boolean hideWeatherIcon) {
        this.hideWeatherIcon = hideWeatherIcon;
    }
}
