package com.alvefen.news.network.entity.config;

/**
 * Gson model of the app settings in the master configuration.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class ConfigurationModel {

    // Every how many gallery photos an interstitial ad is shown.
    private String galleryInterstitialSlot;
    // False when the key is missing, since Gson leaves a primitive at its default.
    private boolean showElectionWidget;
    // The message shown when a video is not available in the viewer's area.
    private String geoFenceRestricted;
    // "true" turns on Taboola's infinite scroll under a story.
    private String taboolaInfiniteScroll;
    // After how many sessions the notification permission is asked for.
    private String notificationSessions;
    private String currentLegalVersion;
    // "never", "wifi_and_cellular" or "wifi_only".
    private String videoAutoplayDefault;

    // A number kept as text. It must be parsed before use and may be null.
    public String getGalleryInterstitialSlot() {
        return galleryInterstitialSlot;
    }

    public boolean showElectionWidget() {
        return showElectionWidget;
    }

    public String getGeoFenceRestricted() {
        return geoFenceRestricted;
    }

    public String getTaboolaInfiniteScroll() {
        return taboolaInfiniteScroll;
    }

    // A count sent as text, so it needs parsing as well.
    public String getNotificationSessions() {
        return notificationSessions;
    }

    // Null when the configuration carries no legal version.
    public String getCurrentLegalVersion() {
        return currentLegalVersion;
    }

    // Null when the key is missing, so callers need their own default.
    public String getVideoAutoplayDefault() {
        return videoAutoplayDefault;
    }
}
