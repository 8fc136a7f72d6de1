/*
 * Starts the app's shared services once per process. It stores the application context in a static
 * field, points the video SDK at its API, starts the push SDK with a custom notification factory,
 * and sets up Chartbeat, analytics and Taboola from string resources. A process-wide lifecycle
 * observer then sends an app-launch analytics event each time the app comes to the foreground,
 * fires the last screen view again after a return from the background, and pauses or resumes video
 * as the app leaves or returns. The static flag appWentToBackground carries state from onStop to
 * the next onStart and onResume.
 */
package com.alvefen.news.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.chartbeat.androidsdk.Tracker;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHandler;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.notifications.CustomNotificationFactory;
import com.alvefen.news.ui.home.HomeActivity;
import com.mivavik.arcvideo.util.DependencyProvider;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.Taboola;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.UrlAllowList;

import java.util.HashMap;

public class CMGApplication extends Application {

    private final String TAG = CMGApplication.class.getSimpleName();

    /**
     * Set at the start of onCreate and read through getAppContext() and by the observer below, so
     * it is null until onCreate runs.
     */
    public static Context context;
    /**
     * Set true in onStop when picture-in-picture is not active and cleared in onResume; onStart
     * reads it to decide whether to send the last screen view again.
     */
    public static boolean appWentToBackground = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files before any other app code runs, so classes stored in them
        // can be found.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        // Assigned first because setupAnalytics and the lifecycle observer both read the static
        // field.
        context = getApplicationContext();
        // The video SDK's look-ups go to the video API of the app's settings.
        DependencyProvider.setBaseUrlPattern(getString(R.string.video_api_base_url));

        // Runs before the UAirship.shared() calls below, which need the push SDK to be started;
        // the options built next are passed only to the notification factory.
        UAirship.takeOff(this);

        // Create an AirshipConfigOptions builder
        AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                .setInProduction(true)
                .setNotificationChannel("customChannel")
                .build();

        // Create a NotificationFactory with the AirshipConfigOptions
        CustomNotificationFactory notification = new CustomNotificationFactory(this,options);

        // Set the custom NotificationProvider to the push manager
        UAirship.shared().getPushManager().setNotificationProvider(notification);

        // Accept All URLs for opening
        UAirship.shared().getUrlAllowList().addEntry("*", UrlAllowList.SCOPE_OPEN_URL);

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        Tracker.setupTracker("CHARTBEAT_ACCOUNT_ID", this.getResources().getString(R.string.domain_name), this);

        // Analytics
        setupAnalytics(context);

        // ProcessLifecycleOwner reports the process as a whole rather than one activity, so the
        // observer's onStart and onStop fire when the whole app enters or leaves the foreground.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ForegroundLifecycleObserver());

        // Setup taboola
        setupTaboola();
    }

    private void setupTaboola() {
        Taboola.init(new TBLPublisherInfo(getString(R.string.taboola_infinite_publisherId)));
    }

    /**
     * Reads the tracking ids and site dimension values from resources and passes them, with the
     * fixed section "news" and the debug flag, to AnalyticsHandler.setup.
     */
    private void setupAnalytics(Context context) {

        Resources resources = getResources();

        AnalyticsHandler.setup(CMGApplication.context,
                resources.getStringArray(R.array.gai_trackingIds),
                resources.getString(R.string.gai_siteMedium),
                resources.getString(R.string.gai_siteId),
                resources.getString(R.string.gai_siteMetro),
                resources.getString(R.string.gai_siteType),
                resources.getString(R.string.gai_siteFormat),
                resources.getString(R.string.gai_siteDomain),
                resources.getString(R.string.gai_siteVendor),
                resources.getString(R.string.gai_videoSiteAccountId),
                "news",
                isDebugBuild()
        );
    }

    /**
     * Always returns false, so analytics is always set up as a release build.
     */
    private boolean isDebugBuild() {
        return false;
    }

    public static Context getAppContext() {
        return CMGApplication.context;
    }

    /**
     * Observes the process lifecycle; its three callbacks use appWentToBackground to link leaving
     * the app with coming back.
     */
    public class ForegroundLifecycleObserver implements DefaultLifecycleObserver {
        @Override
        public void onStart(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStart(owner);

            // Builds the launch hit from landing-page dimensions plus event category, action and
            // label; CD9_PAGE_TITLE is put twice with the same value, so the second put leaves the
            // map unchanged.
            NewsEvent startEvent = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> values = new HashMap<>();
                    values.put("&cd", "/app/homepage/landing-page");
                    values.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "landing page");
                    values.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), "homepage");
                    values.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "homepage");
                    values.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
                    values.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), getResources().getString(R.string.gai_siteFormat));
                    // The page URL joins the gai_cmgdev resource with the landing-page path.
                    values.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), getResources().getString(R.string.gai_cmgdev) + "/app/homepage/landing-page");
                    values.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "landing page");
                    values.put("&cm45", "1");
                    values.put("&ea", "app: start");
                    values.put("&el", "app: tv: news: cmg");
                    values.put("&ec", "app: launch");

                    // Example: a call sign of "XY Z" gives "app_launch_tv_news_XY Z", then
                    // "app_launch_tv_news_XY-Z" after the space is replaced, and finally
                    // "app_launch_tv_news_xy-z".
                    String interaction = "app_launch_tv_news_" + getResources().getString(R.string.call_sign);
                    interaction = interaction.replace(" ", "-");
                    values.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), interaction.toLowerCase());

                    return values;
                }
            };
            // Sent on every foreground start, including the first launch.
            AnalyticsManager.getInstance(context).sendAnalyticEvent(startEvent);

            //send screen view
            if (appWentToBackground){
                AnalyticsManager.getInstance(context).fireLastScreenView();
            }
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            // Cleared in onResume, which comes after onStart, so onStart still sees the value that
            // onStop left.
            appWentToBackground = false;
            DefaultLifecycleObserver.super.onResume(owner);

            VideoManager videoManager = VideoManager.ourInstance;
            // Reads the instance field directly and checks it for null, then resumes only when the
            // player view is open and the video is paused.
            if (HomeActivity.isPVPOpen  && videoManager != null && videoManager .isPaused()) {
                videoManager.resume();
            }
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onStop(owner);

            // During picture-in-picture the video keeps playing and the app is not marked as
            // backgrounded, so the next onStart does not send the screen view again.
            if(!NavigationPresenter.isPipActive){
                appWentToBackground = true;
                VideoManager.getInstance(context).pause();
            }

            // The mute-interaction flag is reset on every stop, whether or not picture-in-picture
            // is active.
            VideoManager.getInstance(context).setHasUserInteractedWithMute(false);
        }
    }
}
