/*
 * Drives the whole app under Robolectric. AppLauncher serves a data directory, launchHome marks
 * onboarding as seen, starts Firebase once and launches to HomeActivity. The tests then tap views
 * by their text, refresh lists, press Back and follow deep links. Screens are identified by the
 * simple class name of the fragment in the main container, and analytics by the hits the first
 * tracker recorded. Tests that edit feeds or the configuration work on a copy from
 * AppLauncher.copyOfData. Tests that need a fresh configuration load clear ConfigurationManager's
 * model first.
 */
package com.alvefen.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHandler;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.manager.killswitch.KillSwitchManager;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.splash.SplashActivity;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start and main screen, run from the launcher on the stand-in server's data. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The default data directory, for tests that do not edit the served files.
     */
    private static final File DATA = new File("stubs/contentserver/data");
    /**
     * The screen name the home page reports in analytics hits.
     */
    private static final String LANDING = "/app/homepage/landing-page";

    /** The app started from the launcher after a first run: onboarding seen. */
    static HomeActivity launchHome() throws Exception {
        // UserPreference keeps the preferences of the first Application of the test run
        Field preferences = UserPreference.class.getDeclaredField("preferences");
        // The preferences field is private and static, so it is opened by reflection. commit
        // writes synchronously, so the flag is set before the launch reads it.
        preferences.setAccessible(true);
        ((SharedPreferences) preferences.get(null)).edit().putBoolean(UserPreference.ONBOARDING_SEEN, true).commit();
        // Crashlytics takes the video player's errors; a device starts Firebase at launch
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            // Guarded because FirebaseApp keeps its apps for the process, and initializing the
            // default app a second time fails.
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        }
        return AppLauncher.launch();
    }

    /** The screen opened over the home page, inside the app's chrome. */
    static String opened(HomeActivity home) {
        // Takes the fragment in the main container; a CarouselHoldingFragment is unwrapped to the
        // page it currently shows. A null result means nothing is open over the home page.
        Fragment f = home.getFragmentManager().findFragmentById(R.id.container);
        if (f instanceof CarouselHoldingFragment) f = ((CarouselHoldingFragment) f).getCurrentFragment();
        return f == null ? null : f.getClass().getSimpleName();
    }

    /** Taps the view that shows this text (or the nearest ancestor that takes taps). */
    static void tap(View root, String text) {
        // The view is matched by its text, often a TextView inside a row. The loop then climbs to
        // the first ancestor that has a click listener and clicks that.
        View view = AppLauncher.find(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> hits() throws Exception {
        // trackers is a private static list on AnalyticsHandler, and only the first tracker's hits
        // are read. Keys follow the analytics Measurement Protocol: &t is the hit type, &cd the
        // screen name, &ec the category, &ea the action and &el the label.
        Field trackers = AnalyticsHandler.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        return ((List<Tracker>) trackers.get(null)).get(0).getSentHits();
    }

    private static long launchHits() throws Exception {
        // Counts only event hits whose action is "app: start".
        return hits().stream().filter(h -> "app: start".equals(h.get("&ea"))).count();
    }

    @Test
    public void launcherOpensTheHomeFeedUnderTheActionBarWithTheTabBar() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = launchHome();
            assertEquals("HomeFragment", AppLauncher.describe(home));
            // The view texts are collected once, before any scrolling.
            List<String> shown = AppLauncher.listed(home.getWindow().getDecorView());
            // the stand-in's top story, under the breaking news, and the tab bar
            RecyclerView list = home.findViewById(android.R.id.list);
            // Each try scrolls 100 pixels further, so rows below the first screen get laid out and
            // bound; the wait gives up after 5000 ms.
            AppLauncher.waitFor(() -> {
                list.scrollBy(0, 100);
                return AppLauncher.find(list, "Road closed after storm") != null;
            }, 5000);
            assertNotNull(AppLauncher.find(list, "Road closed after storm"));
            assertTrue(shown.toString(), shown.contains("Video") && shown.contains("Photos"));
            // the action bar shows above the home page, not under it
            View toolbar = home.findViewById(R.id.my_awesome_toolbar);
            assertTrue(toolbar.getVisibility() + " " + toolbar.isShown() + " " + toolbar.getHeight(),
                    toolbar.isShown() && toolbar.getHeight() > 0);
            // The content container's top must not be above the toolbar's bottom edge.
            assertTrue(home.findViewById(R.id.full_screen_container).getTop() >= toolbar.getBottom());
        } finally {
            server.stop();
        }
    }

    @Test
    public void foregroundObserverSendsTheLaunchEventAndPausesTheVideoOnBackground() throws Exception {
        // the process lifecycle as a device drives it: to the background and back
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The state is set to RESUMED first, so that the later move to CREATED is a real move to
        // the background.
        process.setCurrentState(Lifecycle.State.RESUMED);
        VideoManager video = VideoManager.getInstance(RuntimeEnvironment.getApplication());
        video.setHasUserInteractedWithMute(true);
        // Dropping to CREATED is the app leaving the foreground, and the mute-interaction flag is
        // cleared at that point.
        process.setCurrentState(Lifecycle.State.CREATED);
        assertFalse(video.isHasUserInteractedWithMute());

        // Counted before the return to the foreground, so only the new launch event is measured.
        long before = launchHits();
        process.setCurrentState(Lifecycle.State.RESUMED);
        assertTrue(launchHits() > before);
        // The launch event carries the landing page as its screen name and "app: launch" as its
        // category.
        assertTrue(hits().stream().anyMatch(h -> "app: start".equals(h.get("&ea"))
                && LANDING.equals(h.get("&cd")) && "app: launch".equals(h.get("&ec"))));
    }

    @Test
    public void homeFeedRefreshesAndATapOpensTheStory() throws Exception {
        // A copy, so that the feed edit below does not change the shared data.
        Path data = AppLauncher.copyOfData();
        ContentServer server = AppLauncher.serve(data.toFile());
        try {
            HomeActivity home = launchHome();
            View root = home.getWindow().getDecorView();
            // the server now sends another title for a home list story
            Path feed = data.resolve("methode/feed.json");
            // Edited after the launch, so the first load showed the old title and only a refresh
            // can show the new one.
            Files.writeString(feed, Files.readString(feed).replace("Library extends hours", "Library opens on Sundays"));

            SwipeRefreshLayout refresh = root.findViewById(R.id.activity_main_swipe_refresh_layout);
            // setRefreshing(true) does not call the listener. So the private mListener is read by
            // reflection and called the way a swipe would call it.
            refresh.setRefreshing(true);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            // Waits for the spinner to stop before looking for the new title.
            AppLauncher.waitFor(() -> !refresh.isRefreshing());
            assertFalse(refresh.isRefreshing());
            // the stories under the sections, further down the list, as now sent
            RecyclerView list = root.findViewById(android.R.id.list);
            AppLauncher.waitFor(() -> {
                list.scrollBy(0, 100);
                return AppLauncher.find(root, "School board adds bus route") != null
                        && AppLauncher.find(root, "Library opens on Sundays") != null;
            }, 5000);
            assertNotNull(AppLauncher.find(root, "Library opens on Sundays"));
            // The old title is gone, so the list was replaced rather than appended to.
            assertNull(AppLauncher.find(root, "Library extends hours"));

            // Hits sent before the tap are skipped; only the later ones are examined.
            int before = hits().size();
            tap(root, "School board adds bus route");
            AppLauncher.waitFor(() -> opened(home) != null);
            assertEquals("PagerFragment", opened(home));
            // one page view for the story, and none again on Back from it
            AppLauncher.waitFor(() -> false, 1000);
            home.onBackPressed();
            AppLauncher.waitFor(() -> false, 500);
            assertEquals(1, hits().subList(before, hits().size()).stream()
                    .filter(h -> "/app/news/local/school-board-adds-bus-route".equals(h.get("&cd"))).count());
        } finally {
            server.stop();
        }
    }

    @Test
    public void tabBarAndDrawerMenuOpenTheirScreens() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = launchHome();
            // The search is limited to the HomeFragment's view, so a "Photos" label elsewhere on
            // screen is not matched.
            tap(home.getFragmentManager().findFragmentByTag("HomeFragment").getView(), "Photos");
            // the Photos tab opens the photo feed (its loader, then the gallery in its place)
            AppLauncher.waitFor(() -> "PagerFragment".equals(opened(home)));
            assertEquals("PagerFragment", opened(home));

            home.onBackPressed();
            // Back removes the gallery, so nothing is open over the home page.
            assertNull(opened(home));
            openLocal(home);
            // the drawer's story section shows its list with its stories
            List<String> shown = AppLauncher.listed(container(home));
            assertTrue(shown.toString(), shown.contains("Road closed after storm") && shown.contains("Spring fair in pictures"));

            // Back from a story shows the list under it; Back from the list shows the home page,
            // which sends its landing page view, and the next tab tap is counted on it
            tap(container(home), "Road closed after storm");
            AppLauncher.waitFor(() -> "PagerFragment".equals(opened(home)));
            home.onBackPressed();
            assertEquals("SubCategoryListFragment", opened(home));
            int sent = hits().size();
            home.onBackPressed();
            assertNull(opened(home));
            // The activity does not finish, so that Back stayed inside the app.
            assertFalse(home.isFinishing());
            assertTrue(hits().subList(sent, hits().size()).stream().anyMatch(h -> "screenview".equals(h.get("&t")) && LANDING.equals(h.get("&cd"))));
            tap(home.getFragmentManager().findFragmentByTag("HomeFragment").getView(), "Video");
            // reduce keeps the last hit with the bottom-navigation label, which is the Video tap's
            // hit; it must report the landing page as its screen.
            assertEquals(LANDING, hits().stream().filter(h -> "app: navigation: bottom".equals(h.get("&el"))).reduce((a, b) -> b).get().get("&cd"));
        } finally {
            server.stop();
        }
    }

    /** Pull to refresh on the section list shows the stories the server now sends. */
    @Test
    public void sectionListRefreshShowsNewStories() throws Exception {
        Path data = AppLauncher.copyOfData();
        ContentServer server = AppLauncher.serve(data.toFile());
        try {
            HomeActivity home = launchHome();
            openLocal(home);
            Path local = data.resolve("medley/local.json");
            // Changed after the list is shown, so only its refresh can bring in the new title.
            Files.writeString(local, Files.readString(local).replace("Road closed after storm", "Bridge reopens"));
            SwipeRefreshLayout refresh = container(home).findViewById(R.id.activity_main_swipe_refresh_layout);
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            // The refresh is started through the private listener, as in the home feed test; here
            // the spinner state is not set first.
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            AppLauncher.waitFor(() -> AppLauncher.find(container(home), "Bridge reopens") != null);
            assertNotNull(AppLauncher.find(container(home), "Bridge reopens"));
            // The old title is gone from the container, so the list shows only the new data.
            assertNull(AppLauncher.find(container(home), "Road closed after storm"));
        } finally {
            server.stop();
        }
    }

    /** The Home tab, on the home page and over a screen, shows the home page. */
    @Test
    public void homeTabShowsTheHomePage() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = launchHome();
            View homePage = home.getFragmentManager().findFragmentByTag("HomeFragment").getView();
            // Home is tapped once while already on the home page, before any screen is opened over
            // it.
            tap(homePage, "Home");
            openLocal(home);
            // Hits sent before the second Home tap are skipped.
            int sent = hits().size();
            // This is the Home tab inside the container, tapped over the section list.
            tap(container(home), "Home");
            AppLauncher.waitFor(() -> opened(home) == null);
            assertNull(opened(home));
            assertEquals("HomeFragment", AppLauncher.describe(home));
            // The home fragment's view, captured before, is visible again.
            assertTrue(homePage.isShown());
            // the home page's landing page view
            assertTrue(hits().subList(sent, hits().size()).stream().anyMatch(h -> "screenview".equals(h.get("&t")) && LANDING.equals(h.get("&cd"))));
        } finally {
            server.stop();
        }
    }

    /** Drawer "Local", on the section list. */
    private static void openLocal(HomeActivity home) {
        // Taps "Local" in the navigation drawer, then waits until the section list is open and
        // shows its first story.
        tap(home.findViewById(R.id.navigation_drawer), "Local");
        AppLauncher.waitFor(() -> "SubCategoryListFragment".equals(opened(home)) && AppLauncher.find(container(home), "Road closed after storm") != null);
        assertEquals("SubCategoryListFragment", opened(home));
    }

    private static View container(HomeActivity home) {
        // The main container, where screens open over the home page.
        return home.findViewById(R.id.container);
    }

    @Test
    public void watchLiveInTheActionBar() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = launchHome();
            BaseActionBarDecoratorAccess bar = new BaseActionBarDecoratorAccess(home);
            // Clicks the decorator's live-video icon directly.
            bar.watchLive.performClick();
            AppLauncher.waitFor(() -> opened(home) != null);
            assertEquals("VideoListFragment", opened(home));
            // Back leaves the live video for the home page under it
            home.onBackPressed();
            assertNull(opened(home));
            assertEquals("HomeFragment", AppLauncher.describe(home));
            assertFalse(home.isFinishing());
        } finally {
            server.stop();
        }
    }

    /**
     * Reads the live-video icon and the live-audio button from the activity's action bar
     * decorator, cast to BaseActionBarDecorator.
     */
    private static class BaseActionBarDecoratorAccess {
        final View watchLive;
        final View listenLive;

        BaseActionBarDecoratorAccess(HomeActivity home) {
            com.alvefen.news.config.BaseActionBarDecorator decorator =
                    (com.alvefen.news.config.BaseActionBarDecorator) home.actionBarDecorator;
            watchLive = decorator.getLiveVideoIcon();
            listenLive = decorator.getLiveAudioButton();
        }
    }

    @Test
    public void deepLinkFromTheSplashOpensItsScreen() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            // The target URL is encoded so that it stays a single query parameter of the newsapp
            // link.
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://deeplink/web?url="
                    + Uri.encode("http://127.0.0.1:8089/web/home")));
            // the link reaches the running app's home page
            HomeActivity home = launchHome();
            // Called with the application context, not with an activity.
            SplashActivity.doDeepLinkFromIntent(RuntimeEnvironment.getApplication(), link);
            AppLauncher.waitFor(() -> opened(home) != null);
            assertEquals("WebFragment", opened(home));

            // another scheme is not a deep link
            Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink/web?url=x"));
            SplashActivity.doDeepLinkFromIntent(RuntimeEnvironment.getApplication(), other);
            // The https link must leave no sticky DeepLinkWebViewSelection on the default
            // EventBus.
            assertNull(org.greenrobot.eventbus.EventBus.getDefault()
                    .getStickyEvent(com.alvefen.news.events.DeepLinkWebViewSelection.class));
        } finally {
            server.stop();
        }
    }

    @Test
    public void truncatedConfigurationKeepsTheGoodCacheAndReachesHome() throws Exception {
        // a good start caches the configuration
        ConfigurationManager.getInstance().setDataSourceModel(null);
        ContentServer server = AppLauncher.serve(DATA);
        try {
            launchHome();
        } finally {
            server.stop();
        }
        // The cache file lives in the directory FacebookSdk reports as its cache dir.
        Path cached = new File(FacebookSdk.getCacheDir(), "configuration.json").toPath();
        String good = Files.readString(cached);

        Path data = AppLauncher.copyOfData();
        Path config = data.resolve("config/configuration.json");
        // Keeps only the first 1000 characters, which leaves the served configuration as invalid
        // JSON.
        Files.writeString(config, Files.readString(config).substring(0, 1000));
        server = AppLauncher.serve(data.toFile());
        try {
            // Cleared again so that this launch must load the configuration and hit the broken
            // file.
            ConfigurationManager.getInstance().setDataSourceModel(null);
            HomeActivity home = launchHome();
            // the splash went on with the cached copy, which stays
            assertNotNull(ConfigurationManager.getInstance().getDataSourceModel());
            assertEquals("HomeFragment", AppLauncher.describe(home));
            assertEquals(good, Files.readString(cached));
        } finally {
            server.stop();
        }
    }

    @Test
    public void forcedUpgradeKeepsTheSplashOnTheUpgradeDialog() throws Exception {
        // a served configuration that asks for a newer build than 3460, with the upgrade forced
        Path data = AppLauncher.copyOfData();
        Path config = data.resolve("config/configuration.json");
        // Raises the required build number and forces the upgrade, by text replacement in the
        // served JSON.
        Files.writeString(config, Files.readString(config)
                .replace("\"buildNumber\": \"\"", "\"buildNumber\": \"3461\"")
                .replace("\"forceUpgrade\": false", "\"forceUpgrade\": true"));
        // The kill-switch singleton is a private static field, opened by reflection so that it can
        // be cleared.
        Field manager = KillSwitchManager.class.getDeclaredField("killSwitchManager");
        manager.setAccessible(true);
        ContentServer server = AppLauncher.serve(data.toFile());
        try {
            // a fresh start: no configuration loaded, no kill switch read yet
            manager.set(null, null);
            ConfigurationManager.getInstance().setDataSourceModel(null);
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Waits until Robolectric has recorded an alert dialog.
            AppLauncher.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The negative button is hidden, so the dialog offers no way to dismiss the upgrade.
            assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
            // No other activity was started, so the splash stays in front.
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            server.stop();
            // Cleared again so that later tests do not inherit the forced upgrade.
            manager.set(null, null);
            ConfigurationManager.getInstance().setDataSourceModel(null);
        }
    }
}
