package com.alvefen.news.ui.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alvefen.news.R;
import com.alvefen.news.events.CloseSplashScreenEvent;
import com.alvefen.news.events.DeepLinkAudioSelection;
import com.alvefen.news.events.DeepLinkVideoIDSelection;
import com.alvefen.news.events.DeepLinkVideoSelection;
import com.alvefen.news.events.DeepLinkWebViewSelection;
import com.alvefen.news.events.ElectionPageDeepLinkEvent;
import com.alvefen.news.events.NavigateToCurrentConditionsEvent;
import com.alvefen.news.events.NavigateToImageEvent;
import com.alvefen.news.events.NavigateToLiveTrafficEvent;
import com.alvefen.news.events.NavigateToNotificationsDeepLinkEvent;
import com.alvefen.news.events.NavigateToNotificationsEvent;
import com.alvefen.news.events.NavigateToSettingsEvent;
import com.alvefen.news.events.NavigateToWeatherRadarEvent;
import com.alvefen.news.events.StartDeepLinkStoryEvent;
import com.alvefen.news.manager.ConfigurationFrontEnd;
import com.alvefen.news.manager.deeplinking.DeepLinkManager;
import com.alvefen.news.manager.killswitch.KillSwitchManager;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.home.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The launcher. It starts the configuration load, turns a deep link it was opened with into the
 * sticky events the home screen handles, runs the kill switch once the configuration is there and
 * goes on to HomeActivity when the kill switch lets the splash close.
 */
public class SplashActivity extends Activity {

    /** How often the splash looks whether the configuration has arrived. */
    private static final long CONFIG_POLL_MS = 100;

    /**
     * The main looper, so the configuration check and the kill switch run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Checks every CONFIG_POLL_MS with no limit until the data source model appears. onDestroy
     * removes it.
     */
    private final Runnable waitForConfiguration = new Runnable() {
        @Override
        public void run() {
            // The data source model is set last by ConfigurationManager, so once it is there the
            // kill switch model is read as well.
            if (ConfigurationManager.getInstance().getDataSourceModel() != null) {
                ConfigurationFrontEnd.switchToStaging(SplashActivity.this);
                KillSwitchManager.getInstance().checkKillSwitch(SplashActivity.this);
            } else {
                // Posts itself again; the loop ends only when the model is found or the activity
                // is destroyed.
                handler.postDelayed(this, CONFIG_POLL_MS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // EventBus throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The link is read before the configuration load starts, so on a cold start navigationItem
        // may find no menu and build an item from the link.
        doDeepLinkFromIntent(this, getIntent());

        ConfigurationFrontEnd.initConfiguration(this);
        handler.post(waitForConfiguration);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling so the kill switch is never run with a destroyed activity.
        handler.removeCallbacks(waitForConfiguration);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseSplashScreenEvent event) {
        // An open HomeActivity is brought forward instead of stacking a second one.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // The splash is finished so Back from HomeActivity does not return to it.
        finish();
    }

    /**
     * Reads a deep link, {scheme}://deeplink/{screen}?{parameters} with the scheme of
     * R.string.deeplinkScheme, and posts the sticky event HomeFragment opens the screen for:
     * <ul>
     * <li>story?storyID=ID — the story</li>
     * <li>web?url=URL — a web page</li>
     * <li>video?url=URL or video?id=ID — the video list on that video</li>
     * <li>audio?url=URL — the live audio stream</li>
     * <li>weather_radar, current_weather (&amp;subDataSource=NAME), traffic, forecast (or
     * weather_five_day) — the weather and traffic screens, optionally
     * ?dataSource=NAME&amp;title=TITLE</li>
     * <li>elections?dataSource=NAME — the elections page (elections_hub by default)</li>
     * <li>notifications, alerts — notification settings; settings — the settings page</li>
     * </ul>
     * An intent without data, with another scheme or with an unknown screen posts nothing.
     */
    public static void doDeepLinkFromIntent(Context context, Intent intent) {
        // An intent without data, such as a normal launch, posts nothing.
        if (intent == null || intent.getData() == null) return;

        Uri uri = intent.getData();
        // The scheme comparison is case-sensitive.
        if (!context.getString(R.string.deeplinkScheme).equals(uri.getScheme())) return;

        // The screen is the first path segment after the "deeplink" host.
        String screen;
        List<String> segments = uri.getPathSegments();
        if ("deeplink".equals(uri.getHost())) {
            screen = segments.isEmpty() ? "" : segments.get(0);
        } else {
            screen = uri.getHost() != null ? uri.getHost() : "";
        }

        Object event = null;
        // Screen names match in any case: "Story" and "STORY" both mean story.
        switch (screen.toLowerCase()) {
            case "story":
                // The whole intent is passed on. The storyID parameter is not checked here.
                event = new StartDeepLinkStoryEvent(intent);
                break;
            case "web":
                // A web, video or audio link without its parameter posts nothing.
                if (uri.getQueryParameter("url") != null) {
                    event = new DeepLinkWebViewSelection(uri.getQueryParameter("url"));
                }
                break;
            case "video":
                if (uri.getQueryParameter("url") != null) {
                    // When both are given, url is used and id is ignored.
                    event = new DeepLinkVideoSelection(uri.getQueryParameter("url"));
                } else if (uri.getQueryParameter("id") != null) {
                    event = new DeepLinkVideoIDSelection(uri.getQueryParameter("id"));
                }
                break;
            case "audio":
                if (uri.getQueryParameter("url") != null) {
                    event = new DeepLinkAudioSelection(uri.getQueryParameter("url"));
                }
                break;
            case "weather_radar":
            case "radar":
                String radarSource = dataSourceName(uri, "weather_radar");
                event = new NavigateToWeatherRadarEvent(navigationItem(uri, radarSource), "", radarSource);
                break;
            case "current_weather":
                String weatherSource = dataSourceName(uri, "current_weather");
                NavigateToCurrentConditionsEvent conditionsEvent =
                        new NavigateToCurrentConditionsEvent(navigationItem(uri, weatherSource), "", weatherSource);
                // Null when the link has no subDataSource.
                conditionsEvent.setSubDataSourceName(uri.getQueryParameter("subDataSource"));
                event = conditionsEvent;
                break;
            case "traffic":
            case "live_traffic":
                String trafficSource = dataSourceName(uri, "traffic");
                event = new NavigateToLiveTrafficEvent(navigationItem(uri, trafficSource), "", trafficSource);
                break;
            case "forecast":
            case "weather_five_day":
                // The default is the screen name itself, so forecast and weather_five_day fall
                // back to different data sources.
                String forecastSource = dataSourceName(uri, screen.toLowerCase());
                event = new NavigateToImageEvent(navigationItem(uri, forecastSource), "", forecastSource);
                break;
            case "elections":
            case "elections_hub":
                event = new ElectionPageDeepLinkEvent(dataSourceName(uri, "elections_hub"));
                break;
            case "notifications":
                event = new NavigateToNotificationsDeepLinkEvent();
                break;
            case "alerts":
                event = new NavigateToNotificationsEvent();
                break;
            case "settings":
                event = new NavigateToSettingsEvent(true);
                break;
            default:
                break;
        }

        if (event == null) return;

        // Only a link that produced an event marks the app as opened by a deep link.
        DeepLinkManager.getInstance().setAppOpenViaDeepLink(true);
        // The app was already running: the link restarts the flow from the splash screen.
        DeepLinkManager.restartingFromDeepLink = HomeActivity.isActive;

        // Sticky, so HomeFragment still receives it after it registers later. A newer sticky event
        // of the same class replaces an older one.
        EventBus.getDefault().postSticky(event);
    }

    /**
     * A missing or empty dataSource parameter both fall back to defaultName.
     */
    private static String dataSourceName(Uri uri, String defaultName) {
        String name = uri.getQueryParameter("dataSource");
        return name != null && !name.isEmpty() ? name : defaultName;
    }

    /**
     * The menu item of the data source when the navigation menu has one; otherwise an item built
     * from the link, titled by its title parameter or the data source name.
     */
    private static NavigationModel.Item navigationItem(Uri uri, String dataSourceName) {
        // The navigation model may still be null when the configuration has not loaded yet.
        NavigationModel menu = ConfigurationManager.getInstance().getNavigationModel();
        if (menu != null && menu.getSections() != null) {
            for (NavigationModel.Section section : menu.getSections()) {
                if (section.getItems() == null) continue;
                for (NavigationModel.Item item : section.getItems()) {
                    // The first match over all sections wins. The link's title parameter is then
                    // ignored.
                    if (dataSourceName.equals(item.getDataSourceIdentifier())) {
                        return item;
                    }
                }
            }
        }
        // Item is an inner class, so a throwaway NavigationModel is needed to create it.
        NavigationModel.Item item = new NavigationModel().new Item();
        item.setDataSourceIdentifier(dataSourceName);
        String title = uri.getQueryParameter("title");
        item.setTitle(title != null ? title : dataSourceName);
        return item;
    }
}
