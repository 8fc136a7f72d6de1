/*
 * Robolectric tests with native graphics that open the settings screens, onboarding, the schedule
 * and the election page through the app's own taps, deep links and event-bus posts, against a
 * ContentServer that setUp starts and tearDown stops for each test. launchHome marks onboarding as
 * seen before launching, and screen waits for a fragment by its tag and returns its view. The
 * tests share state beyond one test: the default SharedPreferences, the preferences object held by
 * UserPreference.INSTANCE, the default EventBus, the UAirship channel tags and
 * ConfigurationManager. The dev-endpoint test resets dev mode and the configuration in a finally
 * block, so later tests load the usual configuration.
 */
package com.alvefen.news.ui.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.events.ElectionPageEvent;
import com.alvefen.news.events.NavigateToScheduleEvent;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.splash.SplashActivity;
import com.urbanairship.UAirship;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings, notification settings, onboarding, developer settings, schedule and election page,
 * each opened the way the app opens it, on the stand-in content server's data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreensTest {

    /**
     * Set anew in setUp for each test; tearDown stops it.
     */
    private ContentServer server;
    /**
     * The current application's default preferences, read by the tests to see what the screens
     * wrote.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppLauncher.serve(new File("stubs/contentserver/data"));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // The null check covers a setUp that failed before the server was assigned.
        if (server != null) server.stop();
    }

    private HomeActivity launchHome() throws Exception {
        // With the flag set, launch goes to the home screen; with it unset it goes to the
        // onboarding pager, as the onboarding tests show.
        setOnboardingSeen(true);
        return AppLauncher.launch();
    }

    /** UserPreference keeps the preferences of the first test's application: both are written. */
    public static void setOnboardingSeen(boolean seen) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("onboarding_seen", seen).commit();
        // UserPreference's field is private, so reflection reads it; commit writes at once, so the
        // value is in place before the next launch.
        Field held = UserPreference.class.getDeclaredField("preferences");
        held.setAccessible(true);
        ((SharedPreferences) held.get(UserPreference.INSTANCE)).edit().putBoolean("onboarding_seen", seen).commit();
    }

    /** The view of the screen added under this tag, once it shows. */
    private static View screen(HomeActivity home, String tag) {
        FragmentManager fm = home.getFragmentManager();
        // Waits up to 5000 ms for the fragment and for its view, since a fragment can be found by
        // tag before its view exists.
        AppLauncher.waitFor(() -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null, 5000);
        Fragment f = fm.findFragmentByTag(tag);
        // A further 300 ms lets the screen fill in its content before the caller reads it.
        AppLauncher.waitFor(() -> false, 300);
        return f.getView();
    }

    @Test
    public void settingsOpensFromTheMenuAndTenTapsOnTheVersionSwitchTestMode() throws Exception {
        HomeActivity home = launchHome();
        home.findViewById(R.id.ll_setting).performClick();
        View settings = screen(home, "SettingsPreferencesFragment");
        List<String> shown = AppLauncher.listed(settings);
        assertTrue(shown.toString(), shown.contains("Alert settings"));
        assertTrue(shown.toString(), shown.contains("Weather locations"));

        View version = settings.findViewById(R.id.settings_version);
        // Nine taps write nothing: pref_sync is still absent afterwards.
        for (int i = 0; i < 9; i++) version.performClick();
        assertFalse(prefs.contains("pref_sync"));
        // The checks below read with a default of true, so they fail if the key is still unset and
        // pass only on a stored false.
        version.performClick();
        // An unset mode is production: the tenth tap switches to development, later taps don't.
        assertFalse(prefs.getBoolean("pref_sync", true));
        version.performClick();
        assertFalse(prefs.getBoolean("pref_sync", true));

        // "Alert settings" opens the notification settings with the configured segments.
        settings.findViewById(R.id.settings_notifications).performClick();
        // screen waits for this fragment, since the click adds it rather than showing it at once.
        List<String> alerts = AppLauncher.listed(screen(home, "NotificationsFragment"));
        assertTrue(alerts.toString(), alerts.containsAll(List.of("News", "Breaking news", "Weather", "Severe weather")));
    }

    @Test
    public void notificationsDeepLinkStacksSettingsThenAlertSegmentsWriteTags() throws Exception {
        // A cold start, as in a new process: no screen of an earlier test is left on the event bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // The link the app is opened with: SplashActivity turns it into a sticky event for the home screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://deeplink/notifications"));
        SplashActivity.doDeepLinkFromIntent(RuntimeEnvironment.getApplication(), link);
        HomeActivity home = launchHome();
        View alerts = screen(home, "NotificationsFragment");
        FragmentManager fm = home.getFragmentManager();
        // The last entry is the top of the back stack, so the deep link must have pushed settings
        // first and notifications on top of it.
        int top = fm.getBackStackEntryCount() - 1;
        assertEquals("NotificationsFragment", fm.getBackStackEntryAt(top).getName());
        assertEquals("SettingsPreferencesFragment", fm.getBackStackEntryAt(top - 1).getName());

        // Unchecking the "Weather" segment unchecks its item and drops its push tags.
        View weatherRow = segmentRow(alerts, "Weather");
        // Each key is read with a default of true, so a key that is still absent fails just as a
        // stored true does.
        weatherRow.findViewById(R.id.segment_checkbox).performClick();
        assertFalse(prefs.getBoolean("weather_head", true));
        assertFalse(prefs.getBoolean("severe", true));
        assertFalse(prefs.getBoolean("all_checkbox_pref", true));
        assertFalse(UAirship.shared().getChannel().getTags().contains("severe"));
        // "Select all" checks every segment again and adds every tag.
        alerts.findViewById(R.id.rl_select_all).performClick();
        // Read with a default of false, so only a stored true passes.
        assertTrue(prefs.getBoolean("weather_head", false));
        assertTrue(UAirship.shared().getChannel().getTags().containsAll(List.of("news", "breaking", "local", "weather", "severe")));
    }

    /**
     * Scans the list's direct children in order and returns the first row whose listed strings
     * contain the title. contains compares whole strings, so "Weather" does not match a row that
     * only shows "Severe weather". A missing row throws AssertionError, so it fails the test
     * rather than returning null.
     */
    private static View segmentRow(View root, String title) {
        android.view.ViewGroup list = root.findViewById(R.id.segments_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppLauncher.listed(row).contains(title)) return row;
        }
        throw new AssertionError("no segment " + title);
    }

    @Test
    public void onboardingShowsTheConfiguredPagesAndSkipGoesOnHome() throws Exception {
        // AppLauncher.launch is called directly, not launchHome, because launchHome would mark
        // onboarding as seen again.
        setOnboardingSeen(false);
        HomeActivity home = AppLauncher.launch();
        assertEquals("OnBoardingPager", AppLauncher.describe(home));
        List<String> shown = AppLauncher.listed(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Stories from your town"));

        home.findViewById(R.id.tv_skip).performClick();
        assertTrue(prefs.getBoolean("onboarding_seen", false));
        // The skip must start HomeActivity; getNextStartedActivity returns the intent of the
        // activity that was started.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onboardingGoesThroughEveryPageToItsAlertsAndDoneSubscribesWhatItShows() throws Exception {
        // Two first runs: Done as shown, then Done with "Weather" off, whose tags are left out.
        for (boolean weatherOff : new boolean[] {false, true}) {
            setOnboardingSeen(false);
            HomeActivity home = AppLauncher.launch();
            // Clearing the tags makes the assertion below see only the tags that Done adds.
            UAirship.shared().getChannel().editTags().clear().apply(); // a first run's channel has no tags
            // The three configured pages, then the alerts settings page.
            for (int i = 0; i < 3; i++) {
                // Three taps, each followed by a 500 ms pause, move through the three configured
                // pages to the alerts page.
                home.findViewById(R.id.ib_right).performClick();
                AppLauncher.waitFor(() -> false, 500);
            }
            AppLauncher.waitFor(() -> home.findViewById(R.id.segments_list) != null, 5000);
            if (weatherOff) segmentRow(home.getWindow().getDecorView(), "Weather").findViewById(R.id.segment_checkbox).performClick();
            home.findViewById(R.id.scroll_button).performClick();
            // Set equality is exact, so a missing or extra tag fails; with "Weather" off, both
            // "weather" and "severe" are left out.
            assertEquals(weatherOff ? Set.of("news", "breaking", "local") : Set.of("news", "breaking", "local", "weather", "severe"),
                    UAirship.shared().getChannel().getTags());
            assertTrue(prefs.getBoolean("onboarding_seen", false));
            setOnboardingSeen(true); // where UserPreference, which the main activity asks, reads it in this test run
            // follow moves to the next started activity, which must show the home fragment.
            assertEquals("HomeFragment", AppLauncher.describe(AppLauncher.follow(home)));
        }
    }

    @Test
    public void developerSettingsOpenFromALongPressOnTheVersion() throws Exception {
        HomeActivity home = launchHome();
        home.findViewById(R.id.ll_setting).performClick();
        // A long press opens developer settings, while single taps only count toward test mode.
        screen(home, "SettingsPreferencesFragment").findViewById(R.id.settings_version).performLongClick();
        List<String> shown = AppLauncher.listed(screen(home, "DevSettingFragment"));
        // The legal version of the stand-in's configuration.
        assertTrue(shown.toString(), shown.contains("Config version 1"));
    }

    @Test
    public void devEndpointLoadsTheTestConfiguration() throws Exception {
        HomeActivity home = launchHome();
        home.findViewById(R.id.ll_setting).performClick();
        screen(home, "SettingsPreferencesFragment").findViewById(R.id.settings_version).performLongClick();
        try {
            screen(home, "DevSettingFragment").findViewById(R.id.tb_dev_endpoint).performClick();
            // The switch is done once the first navigation section's title comes from the test
            // configuration.
            AppLauncher.waitFor(() -> "News (test)".equals(ConfigurationManager.getInstance().getNavigationModel().getSections().get(0).getTitle()));
            // the next start shows the test configuration's menu
            HomeActivity again = launchHome();
            List<String> menu = AppLauncher.listed(again.findViewById(R.id.navigation_drawer));
            assertTrue(menu.toString(), menu.contains("News (test)"));
        } finally {
            // This runs even on failure, so later tests do not start in dev mode or keep the test
            // configuration.
            UserPreference.INSTANCE.setDevMode(false);
            ConfigurationManager.getInstance().setDataSourceModel(null);
        }
    }

    @Test
    public void scheduleShowsTheConfiguredShows() throws Exception {
        HomeActivity home = launchHome();
        // The screen opens from an event on the default bus, not from a tap; "schedule" is the key
        // that event carries.
        EventBus.getDefault().post(new NavigateToScheduleEvent("schedule"));
        List<String> shown = AppLauncher.listed(screen(home, "ScheduleListFragment"));
        assertTrue(shown.toString(), shown.containsAll(List.of("Morning News", "Evening News")));
    }

    @Test
    public void electionPageLoadsTheElectionsHub() throws Exception {
        HomeActivity home = launchHome();
        EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        WebView web = screen(home, "elections").findViewById(R.id.election_web_view);
        // Compares the exact URL the WebView last loaded, as recorded by its shadow.
        assertEquals("http://127.0.0.1:8089/web/elections", shadowOf(web).getLastLoadedUrl());
    }
}
