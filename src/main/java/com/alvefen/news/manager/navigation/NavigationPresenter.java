/*
 * Turns navigation events from the default EventBus into fragment transactions, as one
 * process-wide instance that getInstance creates and registers; no event reaches it before that
 * call. Most handlers call handleBackStack, post toolbar events such as
 * UpdateNavigationIconStateEvent or HideNavigationToggleEvent, wrap the target fragment in a
 * CarouselHoldingFragment, and add it to R.id.container or R.id.full_screen_container with a back
 * stack entry. Back stack entry names are shared state: alreadyOnStack, removeFragmentByTag and
 * the duplicate guards read them, so names used by different handlers must stay consistent. Each
 * getInstance call swaps in the caller's fragment managers. Static helpers move or hide the
 * launcher task, start HomeActivity and control the sticky live-video carousel.
 */
package com.alvefen.news.manager.navigation;

import android.app.ActivityManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.config.FragmentFactory;
import com.alvefen.news.entities.core.GallerySelection;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.entities.core.SubCategorySelection;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.events.CloseDrawerEvent;
import com.alvefen.news.events.DeepLinkToVideoList;
import com.alvefen.news.events.DevSettingEvent;
import com.alvefen.news.events.ElectionPageEvent;
import com.alvefen.news.events.GalleryExperienceSelection;
import com.alvefen.news.events.GalleryLandingEvent;
import com.alvefen.news.events.HideNavigationToggleEvent;
import com.alvefen.news.events.KillActivityEvent;
import com.alvefen.news.events.LiveVideoCarouselEvent;
import com.alvefen.news.events.LiveVideoLaunchEvent;
import com.alvefen.news.events.ManageCitiesEvent;
import com.alvefen.news.events.NativoSelectionEvent;
import com.alvefen.news.events.NavigateToAddCity;
import com.alvefen.news.events.NavigateToAnvatoVideoFeedEvent;
import com.alvefen.news.events.NavigateToCurrentConditionsEvent;
import com.alvefen.news.events.NavigateToDeepLinkStoryEvent;
import com.alvefen.news.events.NavigateToEmailEvent;
import com.alvefen.news.events.NavigateToExtendedForcastEvent;
import com.alvefen.news.events.NavigateToHomeEvent;
import com.alvefen.news.events.NavigateToImageEvent;
import com.alvefen.news.events.NavigateToLiveTrafficEvent;
import com.alvefen.news.events.NavigateToLiveVideoFeedEvent;
import com.alvefen.news.events.NavigateToNotificationsDeepLinkEvent;
import com.alvefen.news.events.NavigateToNotificationsEvent;
import com.alvefen.news.events.NavigateToOnBoardingEvent;
import com.alvefen.news.events.NavigateToPhotoFeedEvent;
import com.alvefen.news.events.NavigateToScheduleEvent;
import com.alvefen.news.events.NavigateToSettingsEvent;
import com.alvefen.news.events.NavigateToStoryFeedEvent;
import com.alvefen.news.events.NavigateToTrafficIncidentsEvent;
import com.alvefen.news.events.NavigateToVideoFeedEvent;
import com.alvefen.news.events.NavigateToWeatherRadarEvent;
import com.alvefen.news.events.NavigateToWebViewEvent;
import com.alvefen.news.events.NavigationModelEvent;
import com.alvefen.news.events.PipEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.ShowHomePageEvent;
import com.alvefen.news.events.ShowNavigationToggleEvent;
import com.alvefen.news.events.UnregisterVideoEvent;
import com.alvefen.news.events.UpdateNavigationIconStateEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.events.VideoPauseEvent;
import com.alvefen.news.events.VideoSelectionEvent;
import com.alvefen.news.events.ZoomMultipleGalleryEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.geocoding.GeocodingManager;
import com.alvefen.news.manager.permissions.PermissionsManager;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.core.WebSelection;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.election.ElectionPageFragment;
import com.alvefen.news.ui.gallery.GalleryLandingFragment;
import com.alvefen.news.ui.gallery.GalleryModuleFragment;
import com.alvefen.news.ui.gallery.GalleryZoomFragment;
import com.alvefen.news.ui.gallery.ImageFragment;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.events.PauseStickyPlayerEvent;
import com.alvefen.news.events.ShutCarouselEvent;
import com.alvefen.news.ui.home.CarouselFragment;
import com.alvefen.news.ui.home.FooterBarManager;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.map.WeatherAndTrafficMapFragment;
import com.alvefen.news.ui.nativo.SponsoredContentFragment;
import com.alvefen.news.ui.notifications.NotificationControlsFragment;
import com.alvefen.news.ui.onboarding.OnBoardingPager;
import com.alvefen.news.ui.pager.PagerFragment;
import com.alvefen.news.ui.pager.StoryAdapter;
import com.alvefen.news.ui.settings.DevSettingFragment;
import com.alvefen.news.ui.settings.SettingsPreferencesFragment;
import com.alvefen.news.ui.settings.city.AddCityFragment;
import com.alvefen.news.ui.settings.city.ManageCitiesFragment;
import com.alvefen.news.ui.sublist.ScheduleListFragment;
import com.alvefen.news.ui.sublist.StoryLoaderFragment;
import com.alvefen.news.ui.sublist.SubCategoryListFragment;
import com.alvefen.news.ui.video.VideoFragment;
import com.alvefen.news.ui.video.VideoListFragment;
import com.alvefen.news.ui.weather.ExtendedForecastFragment;
import com.alvefen.news.ui.web.WebFragment;
import com.alvefen.news.utils.Utils;
import com.alvefen.news.utils.weather.MapOverlay;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.schedulers.Schedulers;

public class NavigationPresenter {
    /**
     * The single shared instance, created lazily by getInstance; getFragmentManager and
     * getFragmentManagerX read it without a null check, so getInstance must have run before they
     * are called.
     */
    private static NavigationPresenter navigationPresenter;
    /**
     * Latest map from MappingManager, keyed by data source identifier and written by onNext during
     * the image handler's blocking fetch. It persists between calls, so if a fetch emits nothing
     * the map from an earlier fetch is still used.
     */
    private Map<String, DataSourceModel.DataSource> dataSourceMap;
    public static final String VIDEO_LIST_SELECTION = "video list selection";

    /**
     * Set to true by the handlers that show a video list (deep link, feed, list selection, PiP
     * entry) and reset to false by handleBackStack. Handlers that set it do so after any
     * handleBackStack call of their own, so their true value survives.
     */
    public static boolean homeActivityOnVideoList;

    /**
     * Framework manager used by almost every handler; replaced on each getInstance call, so
     * transactions go to the manager of the most recent caller. Because there is one instance,
     * fragmentManager and navigationPresenter.fragmentManager are the same object.
     */
    public FragmentManager fragmentManager;
    /**
     * AndroidX manager, used only by the onboarding handler and getFragmentManagerX.
     */
    public androidx.fragment.app.FragmentManager fragmentManagerX;

    /**
     * Result of the most recent bringUpHomeActivity call made by handleBackStack.
     */
    boolean homeWasCreated;

    /**
     * Data source name given to the video list built when picture-in-picture starts.
     */
    private String videoListDataSource;

    /**
     * Mirrors the last PipEvent; while it is true, killPipActivity posts nothing, so navigation
     * leaves the PiP window alone.
     */
    public static boolean isPipActive;

    private final static String TAG = "NavigationPresenter";

    /**
     * Returns the singleton after making sure it is registered on the default bus, so it is safe
     * to call repeatedly from several screens; registration happens only once because of the
     * isRegistered check.
     */
    public static NavigationPresenter getInstance(FragmentManager fragmentManager,
                                                  androidx.fragment.app.FragmentManager fragmentManagerX) {

        if (navigationPresenter == null) {
            navigationPresenter = new NavigationPresenter();
        }
        // EventBus refuses a second register of the same subscriber, so the check lets every
        // caller run getInstance without tracking whether registration already happened.
        if (!EventBus.getDefault().isRegistered(navigationPresenter)) {
            EventBus.getDefault().register(navigationPresenter);
        }
        // Overwritten on every call, even for an existing instance, so the last caller's managers
        // receive all later transactions.
        navigationPresenter.fragmentManager = fragmentManager;
        navigationPresenter.fragmentManagerX = fragmentManagerX;
        return navigationPresenter;
    }

    /**
     * onError for the blocking subscription in the image handler: it prints the message and leaves
     * dataSourceMap as it was, so the handler falls back to the previous map or to the icon path.
     */
    private void onFailure(Throwable error) {
        System.out.println(error.getMessage());
    }

    /**
     * onNext for the same subscription; each emission replaces the field, so only the last map
     * emitted before completion is used.
     */
    private void onNext(Map<String, DataSourceModel.DataSource> dataSourceMap) {
        this.dataSourceMap = dataSourceMap;
    }

    /**
     * onCompleted callback; the map is already stored by onNext, so nothing is left to do.
     */
    private void onSuccess() {
    }

    /**
     * Runs on the posting thread (the EventBus default mode), like every handler here.
     */
    @Subscribe
    public void onEvent(NavigateToHomeEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new ShowNavigationToggleEvent());
        // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry synchronously,
        // so only fragments added without an entry, such as the home fragment from
        // ShowHomePageEvent, remain before the drawer and toolbar events go out.
        navigationPresenter.fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        EventBus.getDefault().post(new CloseDrawerEvent());
        // The "home" id tells the toolbar which section is now shown.
        EventBus.getDefault().post(new RefreshToolBarEvent("home"));
    }

    @Subscribe
    public void onEvent(NavigateToStoryFeedEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        // The tag "StoryLoaderFragment" is what removeLoaderFragment looks up; this handler adds
        // the loader itself, while the photo feed, video feed and sub-category handlers reuse the
        // same tag on their holders.
        StoryLoaderFragment storyLoaderFragment = StoryLoaderFragment.newInstance(event.getNavigationSource(), event.getAdTag());
        // addToBackStack(null) leaves the entry nameless, so alreadyOnStack returns false while
        // this loader is on top.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, storyLoaderFragment, "StoryLoaderFragment")
                .addToBackStack(null)
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToPhotoFeedEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        // Same loader as the story feed, but wrapped in a holder and built without an ad tag.
        CarouselHoldingFragment carouselHoldingFragment = CarouselHoldingFragment.newInstance(StoryLoaderFragment.newInstance(event.getNavigationSource()), null, true, event.getDataSourceName(), true, false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "StoryLoaderFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * No handleBackStack here, so no KillActivityEvent is posted and homeActivityOnVideoList keeps
     * its value.
     */
    @Subscribe
    public void onEvent(NavigateToVideoFeedEvent event) {
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        CarouselHoldingFragment carouselHoldingFragment = CarouselHoldingFragment.newInstance(StoryLoaderFragment.newInstance(event.getNavigationSource(), event.getAdTag()), event.getAdTag(), false, event.getDataSourceName(), false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "StoryLoaderFragment")
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens the video list for a deep-linked video id, replacing the top entry.
     */
    @Subscribe
    public void onEvent(DeepLinkToVideoList event) {
        String mediaObjectId = event.getVideoId();

        try{
            // The toolbar is refreshed only when the id is null, empty or not a footer data
            // source; in that case it switches to the footer's "video" data source. Any exception
            // from FooterBarManager is swallowed, so the list still opens.
            if(mediaObjectId != null && !mediaObjectId.isEmpty() && FooterBarManager.getInstance().containsDataSource(mediaObjectId)){
            }else{
                String dataSourceId = FooterBarManager.getInstance().findDataSource("video");
                EventBus.getDefault().post(new RefreshToolBarEvent(dataSourceId));
            }
        }catch (Exception e){

        }

        // VideoListFragment receives a null selector, 0 and the video id; this is the only handler
        // that builds the list from a video id.
        CarouselHoldingFragment carouselHoldingFragment = CarouselHoldingFragment.newInstance(VideoListFragment.newInstance(null, 0, event.getVideoId()), null, true, null, true, true);
        // popBackStack is queued ahead of the commit, so the top entry is removed first and the
        // new holder takes its place; on an empty stack the pop has no effect.
        navigationPresenter.fragmentManager.popBackStack();
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "VideoFragment")
                .addToBackStack("VideoFragment")
                .commit();

        // Set after the transaction so the flag marks the video list as the current screen.
        homeActivityOnVideoList = true;

    }

    @Subscribe
    public void onEvent(NavigateToAnvatoVideoFeedEvent event) {
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        VideoListFragment fragment;

        // -1 means no video was chosen; any other value goes to the overload that preselects that
        // index.
        if (event.getSelectedVideoIndex() == -1) {
            fragment = VideoListFragment.newInstance(event.getNavigationSource(), event.getAdTag());
        } else {
            fragment = VideoListFragment.newInstance(event.getNavigationSource(), event.getAdTag(), event.getSelectedVideoIndex());
        }

        carouselHoldingFragment = CarouselHoldingFragment.newInstance(fragment, event.getAdTag(), true, event.getDataSourceName(), true, true);


        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "VideoFragment")
                .addToBackStack("VideoFragment")
                .commit();
        // Flag set last, as in the other video list handlers.
        homeActivityOnVideoList = true;
    }

    @Subscribe
    public void onEvent(NavigateToWeatherRadarEvent event) {

        handleBackStack();

        // Brings the task whose base intent is the launcher task to the front before the
        // transaction; the boolean result is not used.
        navToLauncherTask(CMGApplication.context);

        // The running video is paused only while HomeActivity.isPVPOpen is false.
        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }

        // This is the only handler that passes true to UpdateNavigationIconStateEvent.
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent(true));
        CarouselHoldingFragment carouselHoldingFragment;

        // The radar is a PagerFragment of type RADAR built from the full data source model, titled
        // from the navigation source.
        PagerFragment mFragment = PagerFragment.newInstance(ConfigurationManager.getInstance().getDataSourceModel(), event.getNavigationSource().getTitle(), event.getAdTag(), StoryAdapter.FRAGMENT_TYPE.RADAR);
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, event.getAdTag(), true, event.getDataSourceName(), true, false, true);


        // Replaces the holder's ad URL with the contextual tag for "weather radar".
        carouselHoldingFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "weather radar"));

        // Pop then add, so the radar replaces the top entry instead of stacking on it; the name
        // "WeatherAndTrafficMapFragment" is also used by both traffic handlers.
        navigationPresenter.fragmentManager.popBackStack();
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "WeatherAndTrafficMapFragment")
                .addToBackStack("WeatherAndTrafficMapFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToAddCity event) {
        handleBackStack();
        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        // Empty ad tag and empty data source name are passed, not null.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(AddCityFragment.newInstance(), "", false, "", false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "AddCityFragment")
                .addToBackStack("AddCityFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(ManageCitiesEvent event) {
        handleBackStack();

        // Reads the current top entry; with an empty stack prevFrag stays null and the guard lets
        // the screen open.
        int prevIndex = navigationPresenter.fragmentManager.getBackStackEntryCount();
        FragmentManager.BackStackEntry prevFrag = prevIndex > 0 ? navigationPresenter.fragmentManager.getBackStackEntryAt(prevIndex-1) : null;

        // The check runs after handleBackStack, so a repeated request still posts any
        // KillActivityEvent, but no second screen is added.
        if (prevFrag != null && "ManageCityFragment".equals(prevFrag.getName())){
            // Don't add two of them.
            return;
        }


        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(ManageCitiesFragment.newInstance(), "", false, "", false, false);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "ManageCityFragment")
                .addToBackStack("ManageCityFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToLiveTrafficEvent event) {
        handleBackStack();
        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());

        CarouselHoldingFragment carouselHoldingFragment;
        // Same map fragment as the incident handler, with the TRAFFIC_FLOWS overlay.
        WeatherAndTrafficMapFragment mFragment = WeatherAndTrafficMapFragment.newInstance(MapOverlay.TRAFFIC_FLOWS, event.getNavigationSource().getTitle());

        carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, event.getAdTag(), true, event.getDataSourceName(), true, false, true);


        // Contextual ad tag for "traffic" overrides the holder's ad URL.
        carouselHoldingFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "traffic"));

        // Pop then add, so the traffic map replaces the top entry.
        navigationPresenter.fragmentManager.popBackStack();
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "WeatherAndTrafficMapFragment")
                .addToBackStack("WeatherAndTrafficMapFragment")
                .commit();
    }

    /**
     * Builds a support email prefilled with device details and opens the system chooser; no
     * fragment is added.
     */
    @Subscribe
    public void onEvent(NavigateToEmailEvent event) {
        handleBackStack();

        // The data source's path field holds the recipient address.
        final String email = event.getDataSource().getPath();
        // Default subject is the app name plus ", Android"; a non-empty base URL on the data
        // source replaces it.
        String subject = CMGApplication.context.getResources().getString(R.string.app_name) + ", Android";
        if (event.getDataSource().getBaseUrl() != null && !event.getDataSource().getBaseUrl().equals("") && event.getDataSource().getBaseUrl().length() > 0) {
            subject = event.getDataSource().getBaseUrl();
        }

        String backgroundTrackingStatus = "disabled";
        String gpsStatus = "disabled";
        // Both status lines in the body come from this single location-services check, so they are
        // always the same: "enabled" or "disabled".
        boolean gpsAvailability = PermissionsManager.getInstance(CMGApplication.context).areLocationServicesEnabled();
        if (gpsAvailability) {
            backgroundTrackingStatus = "enabled";
        }

        if (gpsAvailability) {
            gpsStatus = "enabled";
        }

        // The token stays empty if the asset is missing, shorter than three lines, or its third
        // line does not split into exactly two parts.
        String pushToken = "";
        try {
            InputStream inputStream = CMGApplication.context.getAssets().open("airshipconfig.properties");
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            // Trace: i is 0 after the first line and 1 after the second, so the loop breaks on the
            // third line with line holding it; if the file ends first, line is null.
            int i = 0;
            // The push token is read from the third line of the config file
            while ((line = br.readLine()) != null) {
                if (i == 2) {
                    break;
                }
                i++;
            }

            if (line != null) {
                // A line "key=value" gives "value"; a line with no "=" or with two of them gives a
                // length other than 2 and is ignored.
                String keyVal[] = line.split("=");
                if (keyVal != null && keyVal.length == 2) {
                    pushToken = keyVal[1];
                    pushToken = pushToken.replace("\n", "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Accuracy comes from the last known location; with no location the body shows "0".
        Location curLocation = GeocodingManager.getInstance(CMGApplication.context).getLastLocation();
        String trackingAccuracy = "0";
        if (curLocation != null) {
            trackingAccuracy = curLocation.getAccuracy() + "";
        }

        // A random UUID is stored under "device_id_pref" the first time and reused afterwards, so
        // every email from one install shows the same device id.
        SharedPreferences prefInfo = PreferenceManager.getDefaultSharedPreferences(CMGApplication.context);
        SharedPreferences.Editor prefInfoEditor = prefInfo.edit();
        final String deviceIdPrefName = "device_id_pref";
        String androidDeviceId = prefInfo.getString(deviceIdPrefName, null);
        if (androidDeviceId == null) {
            androidDeviceId = UUID.randomUUID().toString();
            // commit writes the value synchronously before the body is built.
            prefInfoEditor.putString(deviceIdPrefName, androidDeviceId).commit();
        }

        String displayName = CMGApplication.context.getResources().getString(R.string.app_name);
        String appversion = Utils.getBasicAppVersionString(CMGApplication.context);

        String emailSubject = subject;
        // The blank lines at the top leave space for the user's text above the device report.
        String emailBody = "Please enter your comments here\n\n\n\n\n\n\n\n"
                + "We will use the following device information to troubleshoot your issue:\n" +
                "=========================\n" +
                "App Version: " + displayName + " " + appversion + "\n" +
                "OS Version:  Android " + Build.VERSION.RELEASE + ", SDK " + Build.VERSION.SDK_INT + "\n" +
                "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n" +
                "Media Provider: " + CMGApplication.context.getResources().getString(R.string.originating_site).toUpperCase() + "\n" +
                "Registered Device: " + androidDeviceId + "\n" +
                "Push Token: " + pushToken + "\n" +
                "GPS Provider Tracking: " + gpsStatus + "\n" +
                "Background Tracking: " + backgroundTrackingStatus + "\n" +
                "Tracking Accuracy: " + trackingAccuracy + "\n" +
                "=========================";

        // ACTION_SEND with the message/rfc822 type restricts the chooser to apps that accept
        // email.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

        // If no app can take the intent, ActivityNotFoundException is swallowed and nothing opens.
        try {
            // Started from the application context, so it needs a task of its own.
            CMGApplication.context.startActivity(Intent.createChooser(emailIntent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ex) {
        }
    }

    @Subscribe
    public void onEvent(NavigateToExtendedForcastEvent event) {
        handleBackStack();

        UpdateNavigationIconStateEvent updateNavigationIconStateEvent = new UpdateNavigationIconStateEvent();
        EventBus.getDefault().post(updateNavigationIconStateEvent);

        CarouselHoldingFragment carouselHoldingFragment;
        // The forecast fragment gets the navigation source's title and the event's ad tag.
        ExtendedForecastFragment mFragment = ExtendedForecastFragment.newInstance(event.getNavigationSource().getTitle(), event.getAdTag());

        // Added without popping, so the forecast stacks on top of the current screen.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, event.getAdTag(), true, event.getDataSourceName(), false, true);

        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "ExtendedForecastFragment")
                .addToBackStack("ExtendedForecastFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToTrafficIncidentsEvent event) {
        handleBackStack();
        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());

        CarouselHoldingFragment carouselHoldingFragment;
        // Same map fragment as the live traffic handler, with the TRAFFIC_INCIDENTS overlay;
        // unlike that handler it neither pops the top entry nor sets a contextual ad URL.
        WeatherAndTrafficMapFragment mFragment = WeatherAndTrafficMapFragment.newInstance(MapOverlay.TRAFFIC_INCIDENTS, event.getNavigationSource().getTitle());

        carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, event.getAdTag(), true, event.getDataSourceName(), true, false, true);


        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "WeatherAndTrafficMapFragment")
                .addToBackStack("WeatherAndTrafficMapFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToCurrentConditionsEvent event) {
        handleBackStack();
        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }
        // Share and weather icons are hidden for the conditions screen.
        UpdateNavigationIconStateEvent updateNavigationIconStateEvent = new UpdateNavigationIconStateEvent();
        updateNavigationIconStateEvent.setHideShareIcon(true);
        updateNavigationIconStateEvent.setHideWeatherIcon(true);
        EventBus.getDefault().post(updateNavigationIconStateEvent);

        CarouselHoldingFragment carouselHoldingFragment;
        PagerFragment mFragment;
        // The web variant is chosen when the event asks for a web view or names a non-empty sub
        // data source; the web view handler reaches this branch through its delegation.
        if (event.isWebView() || (event.getSubDataSourceName() != null && !event.getSubDataSourceName().isEmpty())) {
            // The WEB pager is titled "Web" and receives the sub data source name; the other
            // branch uses the WEATHER_DAILY type with the navigation source's title.
            mFragment = PagerFragment.newInstance(ConfigurationManager.getInstance().getDataSourceModel(), "Web", event.getAdTag(), StoryAdapter.FRAGMENT_TYPE.WEB, event.getSubDataSourceName());

            carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, event.getAdTag(), true, event.getDataSourceName(), false, true);

            // Both branches use the "weather" contextual ad tag and the back stack name
            // "PagerFragment".
            carouselHoldingFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "weather"));
            navigationPresenter.fragmentManager
                    .beginTransaction()
                    .add(R.id.container, carouselHoldingFragment, "PagerFragment")
                    .addToBackStack("PagerFragment")
                    .commit();
        } else {
            mFragment = PagerFragment.newInstance(ConfigurationManager.getInstance().getDataSourceModel(), event.getNavigationSource().getTitle(), event.getAdTag(), StoryAdapter.FRAGMENT_TYPE.WEATHER_DAILY);

            carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, event.getAdTag(), true, event.getDataSourceName(), false, true);

            carouselHoldingFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "weather"));

            navigationPresenter.fragmentManager
                    .beginTransaction()
                    .add(R.id.container, carouselHoldingFragment, "PagerFragment")
                    .addToBackStack("PagerFragment")
                    .commit();
        }
    }

    @Subscribe
    public void onEvent(NavigateToImageEvent event) {
        handleBackStack();
        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());

        // toBlocking makes this handler wait on the calling thread until the computation-thread
        // fetch completes, so dataSourceMap is filled in before the lookup below.
        Observable<Map<String, DataSourceModel.DataSource>> observable = MappingManager.getInstance().getDataSourceMap();
        observable.subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .toBlocking()
                .subscribe(this::onNext, this::onFailure, this::onSuccess);


        CarouselHoldingFragment carouselHoldingFragment;

        // Looked up by the navigation source's data source identifier; a null map or a missing key
        // sends the handler to the icon fallback.
        DataSourceModel.DataSource dataSource = dataSourceMap != null ? dataSourceMap.get(event.getNavigationSource().getDataSourceIdentifier()) : null;

        if (dataSource != null) {
            String adTag = dataSource.getAdTag();
            // The image URL is the base URL joined directly to the path, with no separator added.
            String path = dataSource.getBaseUrl() + dataSource.getPath();
            ImageFragment mFragment = ImageFragment.newInstance(path, false, event.getNavigationSource().getDataSourceIdentifier(), event.getNavigationSource().getTitle(), adTag, event.getExtraString());

            // The holder's third argument is true only when the extra string equals
            // "weather_five_day"; the extra string also serves as the holder's data source name.
            carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, adTag, "weather_five_day".equals(event.getExtraString()), event.getExtraString(), false, true);

            String dataSourceString = dataSource.getName();
            // Only a data source named "forecast" gets the "weather forecast" contextual ad URL.
            if (dataSourceString != null && dataSourceString.equals("forecast")) {
                String adUrl = AdsManager.getContextualAdTag(CMGApplication.context, "weather forecast");
                carouselHoldingFragment.setAdUrl(adUrl);
            }
        } else {
            // Fallback: the navigation source's icon base URL plus icon path, an empty ad tag, and
            // a holder with a null ad tag.
            ImageFragment mFragment = ImageFragment.newInstance(event.getNavigationSource().getIconBaseUrl() + event.getNavigationSource().getIconPath(), false, event.getNavigationSource().getDataSourceIdentifier(), event.getNavigationSource().getTitle(), "", event.getExtraString());

            carouselHoldingFragment = CarouselHoldingFragment.newInstance(mFragment, null, false, event.getExtraString(), false, true);
        }

        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "ImageFragment")
                .addToBackStack("ImageFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToLiveVideoFeedEvent event) {
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());

        // The stream URL comes from the data source's getDaiUrl, and autoplay follows the event.
        VideoFragment fragment = VideoFragment.newInstance(event.getDataSource().getDaiUrl(), false, false, event.getDataSource().getName(), "", true, false, null, null, event.isAutoPlay(), true);

        fragment.setAutoPlayAnalytics(fragment.getContext(), true);
        CarouselHoldingFragment carouselHoldingFragment = CarouselHoldingFragment.newInstance(fragment, null, true, event.getDataSource().getName(), true, false, true);
        // The back stack name is "VideoSelection" while the tag is "VideoFragment", so
        // alreadyOnStack("VideoFragment") does not match this entry.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.full_screen_container, carouselHoldingFragment, "VideoFragment")
                .addToBackStack("VideoSelection")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToNotificationsDeepLinkEvent event) {
        handleBackStack();
        // If the top entry's name already contains "NotificationsFragment", only the toolbar is
        // updated.
        if (alreadyOnStack("NotificationsFragment")) {
            EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
            EventBus.getDefault().post(new HideNavigationToggleEvent());

            return;
        } else if (fragmentManager.getBackStackEntryCount() < 2 || (
                fragmentManager.getBackStackEntryCount() == 2 &&
                        (!"SettingsPreferencesFragment".equals(fragmentManager.getBackStackEntryAt(0).getName()) ||
                        !"NotificationsFragment".equals(fragmentManager.getBackStackEntryAt(1).getName()))
        )) {
            // Reached when the stack has fewer than two entries, or exactly two that are not
            // Settings then Notifications. Settings is pushed first so that going back from
            // notifications lands on settings; for example, from an empty stack this leaves two
            // entries.
            CarouselHoldingFragment carouselHoldingFragment;

            carouselHoldingFragment = CarouselHoldingFragment.newInstance(SettingsPreferencesFragment.newInstance(), null, false, null, false, true);

            navigationPresenter.fragmentManager
                    .beginTransaction()
                    .add(R.id.container, carouselHoldingFragment, "SettingsPreferencesFragment")
                    .addToBackStack("SettingsPreferencesFragment")
                    .commit();

            EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
            EventBus.getDefault().post(new HideNavigationToggleEvent());

            CarouselHoldingFragment carouselHoldingFragment2;
            // Unlike the plain notifications handler, this holder gets true as its third argument.
            carouselHoldingFragment2 = CarouselHoldingFragment.newInstance(NotificationControlsFragment.newInstance(), null, true, null, false, true);
            navigationPresenter.fragmentManager
                    .beginTransaction()
                    .add(R.id.container, carouselHoldingFragment2, "NotificationsFragment")
                    .addToBackStack("NotificationsFragment")
                    .commit();
        } else {
            // In practice reached with more than two entries and no notifications screen on top;
            // nothing is pushed, only the toolbar is updated.
            EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
            EventBus.getDefault().post(new HideNavigationToggleEvent());
        }

    }


    @Subscribe
    public void onEvent(NavigateToNotificationsEvent event) {
        handleBackStack();
        // Same guard as the deep link handler: a notifications screen already on top is not added
        // again.
        if (alreadyOnStack("NotificationsFragment")) {
            EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
            EventBus.getDefault().post(new HideNavigationToggleEvent());
            return;
        }

        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(NotificationControlsFragment.newInstance(), null, false, null, false, false);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "NotificationsFragment")
                .addToBackStack("NotificationsFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToSettingsEvent event) {
        handleBackStack();
        boolean fromDeepLink = event.isFromDeepLink();
        // A deep-link request stops right after handleBackStack, without toolbar events and
        // without adding the settings screen.
        if (fromDeepLink) {
            return;
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new CloseDrawerEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        // Third holder argument true here, false in the notification deep link path.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(SettingsPreferencesFragment.newInstance(), null, true, null, false, false);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "SettingsPreferencesFragment")
                .addToBackStack("SettingsPreferencesFragment")
                .commit();

    }

    @Subscribe
    public void onEvent(NavigateToScheduleEvent event) {
        //Navigate to event schedule fragment
        handleBackStack();
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        // Schedule hides the share and weather icons, like the current conditions screen.
        UpdateNavigationIconStateEvent updateNavigationIconStateEvent = new UpdateNavigationIconStateEvent();
        updateNavigationIconStateEvent.setHideShareIcon(true);
        updateNavigationIconStateEvent.setHideWeatherIcon(true);
        EventBus.getDefault().post(updateNavigationIconStateEvent);
        CarouselHoldingFragment carouselHoldingFragment;
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(ScheduleListFragment.newInstance(), null, true, event.getDataSourceName(), false, true);

        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "ScheduleListFragment")
                .addToBackStack("ScheduleListFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(SubCategorySelection event) {
        CarouselHoldingFragment carouselHoldingFragment;
        handleBackStack();
        // The analytics category of the selector has "/" replaced by spaces, for example
        // "news/local" becomes "news local"; null, empty and "uncategorized" values pass through
        // unchanged.
        String categoryString = AnalyticsManager.getSubSectionsCategory(event.getSelector());
        if (categoryString != null && !categoryString.isEmpty() && !"uncategorized".equals(categoryString)) {
            categoryString = categoryString.replace("/", " ");
        }
        SubCategoryListFragment subCategoryListFragment = SubCategoryListFragment.newInstance(event.getSelector(), event.getNewsItems(), event.getAdTag(), categoryString);
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(subCategoryListFragment, null, true, event.getDataSourceName(), true, true);
        // Pop then add replaces the top entry with the sub-category list.
        navigationPresenter.fragmentManager.popBackStack();
        // The random suffix gives each entry a distinct name, while alreadyOnStack still matches
        // it because that check uses contains.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "StoryLoaderFragment")
                .addToBackStack("SubCategoryListFragment_" + UUID.randomUUID())
                .commit();
    }

    @Subscribe
    public void onEvent(NavigationModel.Item item) {
        // Routing for menu items is left to NavigationManager; this class only forwards them.
        NavigationManager.getInstance().navigateTo(item);
    }

    @Subscribe
    public void onEvent(NavigationModelEvent event) {
        // Forwards the model together with the caller id.
        NavigationManager.getInstance().navigateTo(event.model, event.callerId);
    }

    @Subscribe
    public void onEvent(NavigateToDeepLinkStoryEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        LinkedList<CoreItem> coreItems = new LinkedList<>();
        // Copied into a LinkedList because NewsSelection.newInstance takes that type.
        coreItems.addAll(event.getCoreItems());

        // An empty list posts nothing, so the toolbar update is the only effect.
        if (coreItems.size() > 0) {
            NewsSelection newsSelection = NewsSelection.newInstance(0, coreItems, true, null, event.getCoreItems().get(0).getAnalytics_category(), event.getCoreItems().get(0).getAd_tag());
            // goFullPVP is set only when the first item has at least one video and
            // Utils.shouldAutoPlay allows it.
            if (coreItems.get(0) != null && coreItems.get(0).getVideos() != null && coreItems.get(0).getVideos().size() > 0 && Utils.shouldAutoPlay(CMGApplication.context)) {
                newsSelection.goFullPVP = true;
            }

            // Handled by onEvent(NewsSelection) on the same bus, which runs handleBackStack again.
            EventBus.getDefault().post(newsSelection);
        }
    }

    @Subscribe
    public void onEvent(NewsSelection event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        int index = event.getIndex();
        // With exactly two items, the top entry is popped if a "StoryLoaderFragment" tag exists,
        // and the index is shifted down by one; for example, index 1 becomes 0.
        if (event.getNewsItems().size() == 2) {
            removeLoaderFragment();
            index = index - 1;
        }

        CarouselHoldingFragment carouselHoldingFragment;
        // The pager receives the adjusted index, the items, the image flag, the category, the ad
        // tag, the section title and goFullPVP.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(PagerFragment.newInstance(index, event.getNewsItems(), event.isHasImage(), event.getCategory(), event.getAdTag(), event.getSelectedSectionTitle(), event.goFullPVP), null, true, null, false, true, true);
        // A unique name per entry, so several story pagers can stack and still match
        // "PagerFragment" in alreadyOnStack.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "PagerFragment")
                .addToBackStack("PagerFragment_" + UUID.randomUUID())
                .commit();
    }

    @Subscribe
    public void onEvent(PhotoSelection event) {
        handleBackStack();
        // When the selection should not add history, the top entry is popped first so the new
        // pager replaces it.
        if (!event.isAddToBackstack()) {
            navigationPresenter.fragmentManager.popBackStack();
        }
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(PagerFragment.newInstance(event.getCoreItem(), null, event.getCategory(), event.getAdTag(), event.getAllItems(), event.getCurrentGalleryPosition(), event.getSelectedSectionTitle()), event.getAdTag(), true, null, true, true, true);
        // A null core item leaves the holder's default ad URL; otherwise the item's canonical URL
        // is used.
        if (event.getCoreItem() != null) {
            carouselHoldingFragment.setAdUrl(event.getCoreItem().getCanonical_url());
        }
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "PagerFragment")
                .addToBackStack("PagerFragment_" + UUID.randomUUID())
                .commit();
    }

    @Subscribe
    public void onEvent(GalleryLandingEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        // The holder's data source name comes from the event's DataSourceModel source field.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(GalleryLandingFragment.newInstance(event.getCoreItem(), event.getAdTag()), event.getAdTag(), false, event.getDataSourceModel().source, true, false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "GalleryLandingFragment")
                .addToBackStack("GalleryLandingFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(GallerySelection event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        // A single image is wrapped in a list, and the zoom starts at position 0.
        ArrayList<CoreImage> images = new ArrayList<>();
        images.add(event.getNewImage());
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(GalleryZoomFragment.newInstance(images, CMGApplication.context, event.getCaption(), event.getDataSourceName(), event.isMMC(), event.getNumPics(), 0, event.getPublishDate(), event.getContentId(), event.getAuthor(), event.getCategory(), event.getTitle(), event.getNumVideos()), null, false, null, true, false, true);
        // Added without a tag, so findFragmentByTag cannot locate it; only the back stack name
        // identifies it.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.full_screen_container, carouselHoldingFragment)
                .addToBackStack("GalleryZoomFragment")
                .commit();
    }


    @Subscribe
    public void onEvent(ZoomMultipleGalleryEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());

        CarouselHoldingFragment carouselHoldingFragment;
        // The zoom starts at the event's position, and the image count is taken from the list
        // size.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(GalleryZoomFragment.newInstance(event.getImages(), CMGApplication.context, event.getTitle(), "", false, event.getImages().size(), event.getPosition(), event.getAdTag(), event.getAdPosition(), event.getPublishDate(), event.getContentId(), event.getAuthor(), event.getCategory(), event.getTitle()), event.getAdTag(), false, null, true, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.full_screen_container, carouselHoldingFragment)
                .addToBackStack("GalleryZoomFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(GalleryExperienceSelection event) {
        handleBackStack();
        // The event-based fragment is the default; a non-empty gallery list replaces it with the
        // fragment built from the list, index and metadata.
        GalleryModuleFragment galleryModuleFragment = GalleryModuleFragment.newInstance(CMGApplication.context, event);
        if (event.getGalleryList() != null && event.getGalleryList().size() > 0) {
            galleryModuleFragment = GalleryModuleFragment.newInstance(CMGApplication.context, event.getIndex(), event.getCoreImages(), event.getGalleryList(), event.getAdTag(), event.getTitle(), event.getPublishDate(), event.getAuthor(), event.getCategory(), event.getContentId());
        }

        // Same replace-instead-of-stack rule as PhotoSelection.
        if (!event.isAddToBackstack()) navigationPresenter.fragmentManager.popBackStack();
        CarouselHoldingFragment carouselHoldingFragment2 = CarouselHoldingFragment.newInstance(galleryModuleFragment, event.getAdTag(), false, null, true, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.full_screen_container, carouselHoldingFragment2)
                .addToBackStack("GalleryFragment")
                .commit();

    }

    @Subscribe
    public void onEvent(NavigateToWebViewEvent event) {
        handleBackStack();
        // If a weather tab owns this data source, the request is handled by the current conditions
        // handler in its web mode, called directly rather than posted; that path runs
        // handleBackStack a second time.
        if (WeatherManager.INSTANCE.tabsHasDataSource(event.getDataSourceName())) {
            NavigateToCurrentConditionsEvent conditionsEvent = new NavigateToCurrentConditionsEvent(event.getDataSourceName(), true, event.getAdTag());
            onEvent(conditionsEvent);
            return;
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        // The URL is the data source's base URL plus path, and the data source's ad tag is passed
        // to both the fragment and the holder.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(WebFragment.Companion.newInstance(event.getDataSource().getBaseUrl() + event.getDataSource().getPath(), event.getTitle(), event.getDataSource().getAdTag()), event.getDataSource().getAdTag(), true, event.getDataSourceName(), true, false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "WebFragment")
                .addToBackStack("WebFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(NavigateToOnBoardingEvent event) {
        // Onboarding is the only screen that uses the AndroidX manager.
        OnBoardingPager fragment = new OnBoardingPager();
        // Anonymous event whose custom dimensions and metrics mark the display of onboarding
        // notifications.
        NewsEvent displayNotificationOnBoarding = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> map = new HashMap<>();
                map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_onboarding_notification");
                map.put("&cm9", "1");
                map.put("&ec", "app: interaction");
                map.put("&ea", "onboarding notification");
                map.put("&el", "app: onboarding notification");
                return map;
            }
        };

        // The analytics event is sent before the pager is shown.
        AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(displayNotificationOnBoarding, true);
        FragmentTransaction ft = fragmentManagerX.beginTransaction();
        // replace, not add, so any AndroidX fragment already in the full-screen container is
        // removed.
        ft.replace(R.id.full_screen_container, fragment, "onBoardingFragment");
        ft.addToBackStack("onBoardingFragment");
        ft.commit();
    }

    @Subscribe
    public void onEvent(ShowHomePageEvent event) {
        //opens home page
        // The home page is the root: it gets no back stack entry, so popping every entry, or the
        // top one from the home page, leaves it.
        Fragment fragment = FragmentFactory.getInstance(CMGApplication.context).getHomeFragment(CMGApplication.context);
        // Uses the home fragment chosen by FragmentFactory and places it in the full-screen
        // container.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.full_screen_container, fragment, "HomeFragment")
                .commit();

    }

    @Subscribe
    public void onEvent(NativoSelectionEvent event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());

        CarouselHoldingFragment carouselHoldingFragment;
        // The holder wraps the sponsored content fragment built from the whole event.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(SponsoredContentFragment.newInstance(event), null, false, null, false, false, true);

        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "NativoAd")
                .addToBackStack("NativoAd")
                .commit();
    }

    @Subscribe
    public void onEvent(WebSelection event) {
        handleBackStack();
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        CarouselHoldingFragment carouselHoldingFragment;
        // The URL, title and ad tag all come straight from the selection; no data source is
        // involved.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(WebFragment.Companion.newInstance(event.getUrl(), event.getTitle(), event.getAdTag()), event.getAdTag(), false, null, true, false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "WebFragment")
                .addToBackStack("WebFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(VideoSelection event) {
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());
        // When the video was opened from the story loader, the top entry is popped first if a
        // "StoryLoaderFragment" tag exists.
        if (event.isLoadedFromStoryLoader()) {
            removeLoaderFragment();
        }

        // Without an item, the category stays null.
        String category = null;
        if (event.getItem() != null) {
            category = event.getItem().getAnalytics_category();
        }

        CarouselHoldingFragment carouselHoldingFragment;
        // Player settings come from the selection; the last argument is false here and true in the
        // live feed handler.
        VideoFragment videoFragment = VideoFragment.newInstance(event.getUrl(), event.isBrightcove(), false, event.getVideoTitle(), event.getBrightcoveTokenKey(), event.getIsLive(), event.isBreakingNewsVideo(), event.getCaptionUrl(), category, event.getItem(), event.isAutoPlay(),  false);

        carouselHoldingFragment = CarouselHoldingFragment.newInstance(videoFragment, null, true, null, true, false, true);
        // Full-screen container with the back stack name "VideoFragment", which alreadyOnStack can
        // match.
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.full_screen_container, carouselHoldingFragment, "VideoFragment")
                .addToBackStack("VideoFragment")
                .commit();
    }

    @Subscribe(sticky = false)
    public void onEvent(ElectionPageEvent event) {
        // The duplicate check comes before handleBackStack, so a repeated request changes only the
        // toolbar and posts no KillActivityEvent.
        if (alreadyOnStack("elections")) {
            EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
            EventBus.getDefault().post(new HideNavigationToggleEvent());

            return;
        }
        handleBackStack();
        // As with the radar, the launcher task is brought to the front before the page is added.
        navToLauncherTask(CMGApplication.context);
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        // The event's data source is passed both to the page and as the holder's data source name.
        CarouselHoldingFragment carouselHoldingFragment = CarouselHoldingFragment.newInstance(ElectionPageFragment.newInstance(event.getDataSource()), null, true, event.getDataSource(), false, true);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "elections")
                .addToBackStack("elections")
                .commit();
    }

    @Subscribe(sticky = false)
    public void onEvent(VideoListSelection event) {
        // Events that report isSticky are ignored here.
        if (event.isSticky()) return;
        CarouselHoldingFragment carouselHoldingFragment;
        // Builds a new list only when the top entry is not already a video list; otherwise the
        // list on screen is retargeted through a VideoSelectionEvent.
        if (!alreadyOnStack("VideoFragment")) {
            UpdateNavigationIconStateEvent updateNavigationIconStateEvent = new UpdateNavigationIconStateEvent();
            updateNavigationIconStateEvent.setHideShareIcon(true);
            EventBus.getDefault().post(updateNavigationIconStateEvent);
            // Called before the new list is added; it walks the current back stack entries named
            // in removeFragmentByTag.
            removeFragmentByTag("VideoFragment");

            if (event.isLoadedFromStoryLoader()) {
                removeLoaderFragment();
            }

            VideoListFragment videoListFragment = null;
            // With no preselected index, the URL comes from the event unless the data source has a
            // non-empty base URL and path, in which case its getDaiUrl value wins. For example, a
            // data source with base URL and path set overrides the event URL.
            if (event.getSelectedVideoIndex() == -1) {
                String videoUrl = event.getVideoUrl();
                DataSourceModel.DataSource dataSource = event.getDataSource();
                if(dataSource == null || dataSource.getBaseUrl() == null
                    || dataSource.getBaseUrl().isEmpty() || dataSource.getPath() == null
                || dataSource.getPath().isEmpty()){
                }else {
                    videoUrl = event.getDataSource().getDaiUrl();
                }

                // With no usable URL, the list falls back to the selector and ad tag overload, as
                // happens when a live carousel item yields a null URL.
                if(videoUrl == null || videoUrl.isEmpty()){
                    videoListFragment = VideoListFragment.newInstance(event.getSelector(), event.getAdTag());
                } else{
                    videoListFragment = VideoListFragment.newInstance(event.getAdTag(), videoUrl);
                }
            } else {
                // A preselected index keeps the selector overload and ignores any URL.
                videoListFragment = VideoListFragment.newInstance(event.getSelector(), event.getAdTag(), event.getSelectedVideoIndex());
            }

            // Optional settings are applied only when present, so the fragment's own defaults
            // remain otherwise; forceAutoPlay is always copied.
            if(event.getDataSource() != null){
                videoListFragment.setDataSource(event.getDataSource());
            }

            if(event.getDataSourceName() != null){
                videoListFragment.setDataSourceName(event.getDataSourceName());
            }
            videoListFragment.setForceAutoPlay(event.isForceAutoPlay());

            if(event.getTitle() != null){
                videoListFragment.deepLinkVodTitle = event.getTitle();
            }

            String dataSourceString = event.getDataSourceName();

            // The holder uses the event's data source name and the "news videos" contextual ad
            // URL.
            carouselHoldingFragment = CarouselHoldingFragment.newInstance(videoListFragment, event.getAdTag(), true, dataSourceString, true, true);
            carouselHoldingFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "news videos"));
            // The pop is queued before the add, so the list replaces the top entry.
            navigationPresenter.fragmentManager.popBackStack();
            navigationPresenter.fragmentManager
                    .beginTransaction()
                    .add(R.id.container, carouselHoldingFragment, "VideoFragment")
                    .addToBackStack("VideoFragment")
                    .commit();
            homeActivityOnVideoList = true;
        } else {
            // If already on video stack refresh toolbar to video data source.
            String dataSourceId = event.getDataSourceName();
            // Falls back to the footer's "video" data source when the event's name is null, empty
            // or unknown to the footer.
            if(dataSourceId == null || dataSourceId.isEmpty() || !FooterBarManager.getInstance().containsDataSource(dataSourceId)){
                dataSourceId = FooterBarManager.getInstance().findDataSource("video");
            }

            EventBus.getDefault().post(new RefreshToolBarEvent(dataSourceId));

            // Carries the data source name, URL, ad tag and data source for whatever handles
            // VideoSelectionEvent on the list that is already shown.
            VideoSelectionEvent videoSelectionEvent = new VideoSelectionEvent();
            videoSelectionEvent.setDataSourceString(event.getDataSourceName());
            videoSelectionEvent.setVideoUrl(event.getVideoUrl());
            videoSelectionEvent.setAdTag(event.getAdTag());
            videoSelectionEvent.setDataSource(event.getDataSource());
            EventBus.getDefault().post(videoSelectionEvent);
        }
    }

    @Subscribe
    public void onEvent(DevSettingEvent event) {
        // Duplicate guard on the top entry's name, as for the city manager; this handler runs no
        // handleBackStack.
        int prevIndex = navigationPresenter.fragmentManager.getBackStackEntryCount();
        FragmentManager.BackStackEntry prevFrag = navigationPresenter.fragmentManager.getBackStackEntryAt(prevIndex-1);

        if ("DevSettingFragment".equals(prevFrag.getName())){
            // Don't add two of them.
            return;
        }
        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
        EventBus.getDefault().post(new HideNavigationToggleEvent());

        CarouselHoldingFragment carouselHoldingFragment;
        // The dev settings fragment is constructed directly, not through a factory method.
        carouselHoldingFragment = CarouselHoldingFragment.newInstance(new DevSettingFragment(), null, false, null, false, false);
        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "DevSettingFragment")
                .addToBackStack("DevSettingFragment")
                .commit();
    }

    @Subscribe
    public void onEvent(LiveVideoCarouselEvent event) {
        // Only the share icon is hidden for live video.
        UpdateNavigationIconStateEvent updateNavigationIconStateEvent = new UpdateNavigationIconStateEvent();
        updateNavigationIconStateEvent.setHideShareIcon(true);

        EventBus.getDefault().post(updateNavigationIconStateEvent);

        CoreItem source = event.getCoreItem();

        // Only when both getDaiUrl and the video link are null does the user get a toast and
        // nothing else happens.
        if ((source.getDaiUrl() == null) && source.getVideoLink() == null) {
            Toast.makeText(CMGApplication.context, "Error loading video", Toast.LENGTH_LONG).show();
            return;
        }

        // The getDaiUrl value is preferred, and an empty one falls back to the video link.
        String videoUrl = source.getDaiUrl();
        if (videoUrl == null || videoUrl.isEmpty()) {
            videoUrl = source.getVideoLink();
        }
        // The unregister and launch events are posted before the selection, so their handlers run
        // first.
        EventBus.getDefault().post(new UnregisterVideoEvent());

        EventBus.getDefault().post(new LiveVideoLaunchEvent());

        // The posted selection carries the item's video URL and forces autoplay, and
        // VideoListSelection handles it.
        VideoListSelection videoListSelection = VideoListSelection.newInstance(false, event.getCoreItem().getAd_tag());
        // The URL set here is used by the VideoListSelection handler when no index is preselected.
        videoListSelection.setVideoUrl(videoUrl);
        videoListSelection.setForceAutoPlay(true);
        EventBus.getDefault().post(videoListSelection);
    }

    @Subscribe
    public void onEvent(PipEvent event){
        // Stored before the early return, so leaving PiP also clears the flag that killPipActivity
        // reads.
        isPipActive = event.isInPipMode;

        // Only entering PiP rebuilds the screen; leaving it changes nothing else.
        if (!isPipActive) {
            return;
        }

        if (!HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new VideoPauseEvent());
        }

        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());

        CarouselHoldingFragment carouselHoldingFragment;
        // The list is created with an empty selector and true as its second argument.
        VideoListFragment videoListFragment = VideoListFragment.newInstance("", true);


        // The data source name comes from the videoListDataSource field, not from the event.
        String dataSourceString = videoListDataSource;

        carouselHoldingFragment = CarouselHoldingFragment.newInstance(videoListFragment, "", true, dataSourceString, true, true);
        carouselHoldingFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "news videos"));

        // The top entry is popped only when one exists, and the video list then takes its place.
        if (fragmentManager.getBackStackEntryCount() > 0){
            fragmentManager.popBackStack();
        }

        navigationPresenter.fragmentManager
                .beginTransaction()
                .add(R.id.container, carouselHoldingFragment, "VideoFragment")
                .addToBackStack("VideoFragment")
                .commit();

        homeActivityOnVideoList = true;
    }

    /**
     * Runs at the start of most handlers: it may post a KillActivityEvent, records whether the
     * home activity was created, and clears homeActivityOnVideoList.
     */
    private void handleBackStack() {
        killPipActivity();
        homeWasCreated = bringUpHomeActivity();


        // When the home activity was created, a KillActivityEvent flagged with
        // killAfterCreatingHomeActivity is posted 5000 ms later through a Handler on the calling
        // thread's Looper.
        if (homeWasCreated) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KillActivityEvent killActivityEvent = new KillActivityEvent();
                    killActivityEvent.setKillAfterCreatingHomeActivity(true);
                    EventBus.getDefault().post(killActivityEvent);
                }
            }, 5000);
        }

        // Reset last, so only handlers that set the flag afterwards leave it true.
        homeActivityOnVideoList = false;
    }

    private void killPipActivity() {
        // Only fires when PiP is not active and HomeActivity.isStarted is set. This keeps a PiP
        // window alive while navigating.
        if (!isPipActive && HomeActivity.isStarted) {
            EventBus.getDefault().post(new KillActivityEvent());
        }
    }

    /**
     * Moves the first app task whose base intent has CATEGORY_LAUNCHER to the front and returns
     * true; it returns false when no such task exists.
     */
    public static boolean navToLauncherTask(Context context) {
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.AppTask> taskList = mngr.getAppTasks();
        for (ActivityManager.AppTask task : taskList) {
            ActivityManager.RecentTaskInfo ti = task.getTaskInfo();
            Set<String> categories = ti.baseIntent.getCategories();
            // getCategories can return null, hence the null check before contains.
            if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
                task.moveToFront();
                return true;
            }
        }

        return false;
    }

    /**
     * Same search as navToLauncherTask, but hides the matching task from the recents list instead
     * of focusing it.
     */
    public static boolean removeLauncherTask(Context context) {
        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> taskList = mngr.getAppTasks();
        for (ActivityManager.AppTask task : taskList) {
            ActivityManager.RecentTaskInfo ti = task.getTaskInfo();
            Set<String> categories = ti.baseIntent.getCategories();
            if (categories != null &&
                    categories.contains(Intent.CATEGORY_LAUNCHER)) {
                task.setExcludeFromRecents(true);
                return true;
            }
        }
        return false;
    }

    /**
     * A null context is ignored.
     */
    public static void createHomeActivity(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, HomeActivity.class);
        // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing HomeActivity in the task to the front
        // instead of stacking another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    private boolean bringUpHomeActivity() {
        return false;
    }

    /**
     * If any fragment tagged "StoryLoaderFragment" exists, the top entry is popped synchronously,
     * so callers see the shorter stack at once. The popped entry is whatever is on top, which need
     * not be the tagged fragment.
     */
    private void removeLoaderFragment() {
        if (navigationPresenter.fragmentManager.findFragmentByTag("StoryLoaderFragment") != null) {
            navigationPresenter.fragmentManager.popBackStackImmediate();
        }
    }

    /**
     * Builds the analytics dimension map for a breaking news video item from its categories, title
     * and page title.
     */
    private HashMap<String, String> initValuesMap(CoreItem item, String action) {


        HashMap<String, String> breakingNewsVideoValues = new HashMap<>();

        String categoriesString = item.getCategoriesString();
        // The first character is dropped before splitting on "/", so "/news/local" gives ["news",
        // "local"] and the page category is "news".
        String categories[] = categoriesString.substring(1, categoriesString.length()).split("/");

        //Common Variables
        breakingNewsVideoValues.put("&cm9", "1");

        // Page Category and Page Content Type
        if (categories != null && categories.length > 0) {
            breakingNewsVideoValues.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), categories[0].toLowerCase());
        } else {
            breakingNewsVideoValues.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), "news");
        }

        // The page content type is always "homepage" in this map.
        breakingNewsVideoValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "homepage");

        DateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");

        try {
            if (item != null && item.getPub_date() != null) {
                formatter.parse(item.getPub_date());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An exception here is printed, and the remaining puts in this block are skipped.
        try {
            breakingNewsVideoValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), Utils.toLowerCase(item.getTitle()));

            if (CMGApplication.context != null) {
                breakingNewsVideoValues.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), CMGApplication.context.getResources().getString(R.string.gai_cmgdev) + "/app/news/" + AnalyticsHelper.formatAnalyticsTitle(item.getPageTitle()));
            }

            breakingNewsVideoValues.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
            breakingNewsVideoValues.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), CMGApplication.context.getResources().getString(R.string.gai_siteFormat));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ///////////// Interaction Values ///////////////////
        breakingNewsVideoValues.put("&cd", "/app/news/" + AnalyticsHelper.formatAnalyticsTitle(item.getPageTitle()));

        return breakingNewsVideoValues;
    }


    /**
     * Looks only at the top entry: returns true if its name contains the given text. For example,
     * "PagerFragment_ab12" matches "PagerFragment". An empty stack, a null argument or a nameless
     * entry gives false.
     */
    private boolean alreadyOnStack(String fragment) {
        if (navigationPresenter.fragmentManager.getBackStackEntryCount() < 1 || fragment == null) {
            return false;
        }
        int index = navigationPresenter.fragmentManager.getBackStackEntryCount() - 1;
        FragmentManager.BackStackEntry backStackEntry = navigationPresenter.fragmentManager.getBackStackEntryAt(index);
        String tag = backStackEntry.getName();
        if (tag == null) {
            return false;
        }
        return tag.contains(fragment);
    }

    /**
     * Returns 0 when the instance or its manager is not set, so it can be called before
     * getInstance.
     */
    public static int currentFragmentStackCount() {
        if (navigationPresenter != null && navigationPresenter.fragmentManager != null) {
            return navigationPresenter.fragmentManager.getBackStackEntryCount();
        }
        return 0;
    }

    /**
     * Static accessors for the managers stored by the last getInstance call.
     */
    public static FragmentManager getFragmentManager() {
        return navigationPresenter.fragmentManager;
    }

    public static androidx.fragment.app.FragmentManager getFragmentManagerX() {
        return navigationPresenter.fragmentManagerX;
    }

    /**
     * Walks the back stack from the top down to index 1, leaving index 0 untouched, and queues an
     * inclusive pop at each entry whose name differs from the given name, ignoring case.
     */
    public void removeFragmentByTag(final String name) {
        try {
            // popBackStack by id is queued, so the indices read in this loop refer to the
            // unchanged stack; any exception, such as a nameless entry, ends the loop silently.
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i > 0; i--) {
                if (!fragmentManager.getBackStackEntryAt(i).getName().equalsIgnoreCase(name)) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * True while the sticky live-video carousel is on screen.
     */
    public static boolean isCarouselShowing() {
        return CarouselFragment.isShowing;
    }

    /**
     * Shuts the sticky live-video carousel and stops its player, as its close button does.
     */
    public static void removeCarousel() {
        // The carousel is shut first, then its player is paused.
        EventBus.getDefault().post(new ShutCarouselEvent());
        EventBus.getDefault().post(new PauseStickyPlayerEvent());
    }
}
