package com.alvefen.news.manager.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.alvefen.news.events.ElectionPageEvent;
import com.alvefen.news.events.NavigateToAnvatoVideoFeedEvent;
import com.alvefen.news.events.NavigateToCurrentConditionsEvent;
import com.alvefen.news.events.NavigateToEmailEvent;
import com.alvefen.news.events.NavigateToExtendedForcastEvent;
import com.alvefen.news.events.NavigateToHomeEvent;
import com.alvefen.news.events.NavigateToImageEvent;
import com.alvefen.news.events.NavigateToLiveTrafficEvent;
import com.alvefen.news.events.NavigateToNotificationsEvent;
import com.alvefen.news.events.NavigateToPhotoFeedEvent;
import com.alvefen.news.events.NavigateToScheduleEvent;
import com.alvefen.news.events.NavigateToSettingsEvent;
import com.alvefen.news.events.NavigateToStoryFeedEvent;
import com.alvefen.news.events.NavigateToTrafficIncidentsEvent;
import com.alvefen.news.events.NavigateToWeatherRadarEvent;
import com.alvefen.news.events.NavigateToWebViewEvent;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Turns a menu or tab bar item into the navigation event NavigationPresenter opens the screen
 * for. The item's data source identifier names the screen; for content feeds the type of the
 * configured data source decides.
 */
public class NavigationManager {

    /** Caller id the footer tab bar passes. */
    public static final int FOOTER_CALLER = 3;

    /** The last menu item navigated to; footer taps are not recorded. */
    public static NavigationModel.Item lastItemClicked;

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final NavigationManager ourInstance = new NavigationManager();

    public static NavigationManager getInstance() {
        return ourInstance;
    }

    private NavigationManager() {
    }

    public void navigateTo(NavigationModel.Item item) {
        // Caller id 0 is not FOOTER_CALLER, so this overload always records the item as
        // lastItemClicked.
        navigateTo(item, 0);
    }

    /**
     * Posts the event for the item's screen. An item with no identifier, or with an identifier
     * that is neither a known screen nor a configured data source, posts nothing.
     */
    public void navigateTo(NavigationModel.Item item, int callerId) {
        if (item == null || item.getDataSourceIdentifier() == null) return;

        if (callerId != FOOTER_CALLER) {
            // Set before the identifier is resolved, so an item that posts nothing is still
            // recorded.
            lastItemClicked = item;
        }

        String identifier = item.getDataSourceIdentifier();
        // The map lookup uses the identifier as written, while the switch compares it lower-cased.
        // "Home" opens the home screen but only finds a data source keyed "Home".
        DataSourceModel.DataSource dataSource = getDataSource(identifier);
        // Screens get a null ad tag when no data source is configured for the identifier.
        String adTag = dataSource != null ? dataSource.getAdTag() : null;
        Object event = null;

        switch (identifier.toLowerCase()) {
            case "home":
                event = new NavigateToHomeEvent();
                break;
            case "settings":
                event = new NavigateToSettingsEvent();
                break;
            case "notifications":
                event = new NavigateToNotificationsEvent();
                break;
            case "weather_radar":
                event = new NavigateToWeatherRadarEvent(item, adTag, identifier);
                break;
            case "current_weather":
                event = new NavigateToCurrentConditionsEvent(item, adTag, identifier);
                break;
            case "forecast":
            // Both identifiers open the image screen.
            case "weather_five_day":
                event = new NavigateToImageEvent(item, adTag, identifier);
                break;
            case "extended_forecast":
                event = new NavigateToExtendedForcastEvent(item, adTag, identifier);
                break;
            case "traffic":
            // Both identifiers open the live traffic screen.
            case "live_traffic":
                event = new NavigateToLiveTrafficEvent(item, adTag, identifier);
                break;
            case "traffic_incidents":
                event = new NavigateToTrafficIncidentsEvent(item, adTag, identifier);
                break;
            case "elections_hub":
                event = new ElectionPageEvent(identifier);
                break;
            // Any other identifier is taken as a data source name and opens by that source's type.
            default:
                event = eventForDataSource(item, dataSource, adTag);
                break;
        }

        if (event != null) {
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Content feeds: stories, photos and videos open their lists, a web view opens the page, the
     * schedule its list and an e-mail source the feedback mail.
     */
    private Object eventForDataSource(NavigationModel.Item item, DataSourceModel.DataSource dataSource, String adTag) {
        // No configured source, or a source without a type, posts nothing, as does an unknown type
        // below.
        if (dataSource == null || dataSource.getType() == null) return null;

        switch (dataSource.getType().toLowerCase()) {
            case "story_json_feed":
                return new NavigateToStoryFeedEvent(item, adTag);
            case "photo_json_feed":
                return new NavigateToPhotoFeedEvent(item, dataSource.getName());
            case "video_json_feed":
                return new NavigateToAnvatoVideoFeedEvent(item, adTag, dataSource.getName(), -1);
            case "webview":
                return new NavigateToWebViewEvent(dataSource, item.getTitle(), dataSource.getName(), adTag);
            case "schedule":
                return new NavigateToScheduleEvent(dataSource.getName());
            case "email":
                return new NavigateToEmailEvent(dataSource);
            default:
                return null;
        }
    }

    private DataSourceModel.DataSource getDataSource(String identifier) {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();
        // Returns null until the configuration has a data source model, so only the named screens
        // open before then.
        if (configurationManager == null || configurationManager.getDataSourceModel() == null) return null;
        Map<String, DataSourceModel.DataSource> map = configurationManager.getDataSourceModel().getDataSourceMap();
        return map != null ? map.get(identifier) : null;
    }

    /**
     * Opens the app's page in the Play Store app, or in the browser when no store app is
     * installed.
     */
    public void navigateToAppStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme is handled by a store app. Without one this throws
            // ActivityNotFoundException and the web address opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
