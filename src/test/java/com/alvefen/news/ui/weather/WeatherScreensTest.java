/*
 * Robolectric tests for the weather screens with shared setup: before each test a local content
 * server starts and the home activity launches past onboarding, and after each test the server
 * stops. Tests reach screens through NavigationManager, with items taken from the loaded
 * configuration or built by hand, or by posting EventBus events. They read the window's texts with
 * shown, find views on the top fragment with visible, and poll with AppLauncher.waitFor. Saved
 * cities go through ZipCodeManager and their weather through WeatherManager.INSTANCE before the
 * pager opens. The DeviceGeocoder shadow replaces the platform Geocoder, so city search needs no
 * network.
 */
package com.alvefen.news.ui.weather;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.events.NavigateToWebViewEvent;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.navigation.NavigationManager;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.map.WeatherAndTrafficMapFragment;
import com.alvefen.news.ui.pager.PagerFragment;
import com.alvefen.news.ui.pager.StoryAdapter;
import com.alvefen.news.ui.settings.city.AddCityFragment;
import com.alvefen.news.ui.settings.city.ManageCitiesFragment;
import com.alvefen.news.ui.settings.city.ZipCodeManager;
import com.alvefen.news.ui.settings.city.ZipCodeUIModel;
import com.alvefen.news.ui.web.WebFragment;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather screens opened the way the app opens them, on the stand-in server's weather
 * (stubs/contentserver/data/weather): the weather pager (daily, hourly, radar, web tabs), the
 * extended forecast, the traffic map, manage cities and add city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherScreensTest.DeviceGeocoder.class)
public class WeatherScreensTest {

    /**
     * The server for the current test, set in start and stopped in stop.
     */
    private ContentServer server;
    /**
     * The home activity launched for the current test; every screen lookup goes through its
     * fragment manager.
     */
    private HomeActivity home;

    @Before
    public void start() throws Exception {
        // The server is started before the launch, so it is up when the app first loads its data.
        server = AppLauncher.serve(new File("stubs/contentserver/data"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboarding_seen", true).commit();
        home = AppLauncher.launch();
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so each test gets a fresh server.
        server.stop();
    }

    @Test
    public void weatherTabShowsTheCitysConditionsDailyAndHourly() {
        // The city is saved and its weather loaded before the tab opens, so the pager has a page
        // to show.
        addStationCity();
        NavigationManager.getInstance().navigateTo(homeTab("current_weather"));
        waitForScreen(PagerFragment.class);
        // Partly Cloudy marks that the city's conditions have arrived; the pager can be on screen
        // before that.
        AppLauncher.waitFor(() -> shown().contains("Partly Cloudy"));
        List<String> daily = shown();
        // Each assertion prints the whole text list on failure.
        assertTrue(daily.toString(), daily.contains("Huntsville, AL"));
        assertTrue(daily.toString(), daily.contains("Feels Like: 80°"));
        assertTrue(daily.toString(), daily.contains("Dana Reyes"));
        assertTrue(daily.toString(), daily.contains("Heat Advisory Warning"));

        // click finds the tab by its label, taps it, and then waits 500 ms.
        click("Hourly");
        AppLauncher.waitFor(() -> shown().contains("3 PM"));
        assertTrue(shown().toString(), shown().contains("P Cloudy"));
    }

    @Test
    public void radarOpensTheMapWithTheRadarOverlay() {
        // The radar item comes from the first section of the main navigation model, found by its
        // data-source id; get throws if the configuration has none.
        NavigationModel.Item radar = ConfigurationManager.getInstance().getNavigationModel().getSections().get(0).getItems()
                .stream().filter(i -> "weather_radar".equals(i.getDataSourceIdentifier())).findFirst().get();
        NavigationManager.getInstance().navigateTo(radar);
        waitForScreen(PagerFragment.class);
        // The map is a child fragment in R.id.frame_fragment of the pager screen and appears after
        // the pager does.
        AppLauncher.waitFor(() -> mapOnScreen() != null);
        assertEquals("radar", mapOnScreen().pageName());
    }

    @Test
    public void weatherWebTabIsReroutedToTheWeatherPager() {
        // The forecast data source and its ad tag come from the loaded configuration.
        DataSourceModel.DataSource forecast = ConfigurationManager.getInstance().getDataSourceModel()
                .getDataSourceMap().get("forecast");
        // The event asks for a web view, yet the pager is expected on screen, with the forecast as
        // its web tab.
        EventBus.getDefault().post(new NavigateToWebViewEvent(forecast, "Forecast", "forecast", forecast.getAdTag()));
        waitForScreen(PagerFragment.class);
        AppLauncher.waitFor(() -> webOnScreen() != null);
        assertTrue(shown().toString(), shown().containsAll(List.of("Daily", "Hourly", "Radar", "Forecast")));
        // The web tab's url argument is the server's base URL followed by the forecast path.
        assertEquals(server.baseUrl() + "/weather/forecast", webOnScreen().getArguments().getString("url"));
    }

    @Test
    public void extendedForecastListsTheFirstCitysDays() {
        addStationCity();
        // A hand-built item is enough here; only its data-source id and title are set.
        NavigationManager.getInstance().navigateTo(item("extended_forecast", "7-Day Forecast"));
        waitForScreen(ExtendedForecastFragment.class);
        List<String> texts = shown();
        // The first city's name, the day, the high, the low and the conditions are expected
        // together.
        assertTrue(texts.toString(), texts.containsAll(List.of("7-Day Forecast", "Huntsville, AL", "Thursday", "84°", "/ 63°", "Scattered Thunderstorms")));
    }

    @Test
    public void trafficOpensTheMapWithFlowsOrIncidents() {
        NavigationManager.getInstance().navigateTo(item("traffic", "Traffic"));
        waitForScreen(WeatherAndTrafficMapFragment.class);
        // pageName tells the map's modes apart: traffic-flow here, traffic-incidents for the next
        // item.
        assertEquals("traffic-flow", ((WeatherAndTrafficMapFragment) onScreen()).pageName());

        NavigationManager.getInstance().navigateTo(item("traffic_incidents", "Incidents"));
        // The screen class is the same for both items, so the wait checks the page name rather
        // than waitForScreen's class.
        AppLauncher.waitFor(() -> "traffic-incidents".equals(((WeatherAndTrafficMapFragment) onScreen()).pageName()));
        assertEquals("traffic-incidents", ((WeatherAndTrafficMapFragment) onScreen()).pageName());
    }

    @Test
    public void manageCitiesOpensFromTheDailyPageAndListsTheSavedCities() {
        addStationCity();
        NavigationManager.getInstance().navigateTo(homeTab("current_weather"));
        waitForScreen(PagerFragment.class);
        AppLauncher.waitFor(() -> shown().contains("Partly Cloudy"));
        // The add-city icon on the daily page opens manage cities.
        visible(R.id.iv_add_city).performClick();
        waitForScreen(ManageCitiesFragment.class);
        AppLauncher.waitFor(() -> shown().contains("Huntsville, AL"));
        assertTrue(shown().toString(), shown().contains("Huntsville, AL"));

        // add current city: with location on the city is looked up, with it off the
        // location-disabled dialog shows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled(true);
        // The latest dialog is recorded so that a new dialog can be told apart from one that
        // already existed.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        visible(R.id.btn_add_current).performClick();
        AppLauncher.waitFor(() -> false, 500);
        // After half a second the latest dialog is still the same object, so with location on no
        // dialog was created.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(location).setLocationEnabled(false);
        visible(R.id.btn_add_current).performClick();
        // With location off, the tap creates a new dialog right away, and that dialog is showing.
        assertNotSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void addCityFromThePagerAddsTheCityTheSearchFindsAndBackShowsItThere() {
        addStationCity();
        openWeather();
        visible(R.id.iv_add_city).performClick();
        waitForScreen(ManageCitiesFragment.class);

        // Tapping the search field on manage cities opens AddCityFragment.
        visible(R.id.et_city_search).performClick();
        waitForScreen(AddCityFragment.class);
        // The search box on AddCityFragment has the same id; visible takes it from the top screen.
        EditText search = (EditText) visible(R.id.et_city_search);
        search.setText("Nowhere");
        // onEditorAction with IME_ACTION_SEARCH does what the keyboard's search key does.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.waitFor(() -> false, 1000);
        RecyclerView results = (RecyclerView) visible(R.id.rv_city_results);
        // DeviceGeocoder returns nothing for names not starting with madison, so this search gives
        // zero results.
        assertEquals(0, results.getAdapter().getItemCount());
        // Madison matches the geocoder shadow, whose single address makes the row text Madison,
        // Alabama 35758.
        search.setText("Madison");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppLauncher.waitFor(() -> shown().contains("Madison, Alabama 35758"));
        click("Madison, Alabama 35758");

        waitForScreen(ManageCitiesFragment.class);
        AppLauncher.waitFor(() -> shown().contains("Madison, Alabama"));
        List<ZipCodeUIModel> saved = ZipCodeManager.getZipCodeList(home);
        // The new city is expected as the last saved entry, with zip 35758.
        assertEquals("35758", saved.get(saved.size() - 1).getWeatherCityModel().getZipCode());

        home.onBackPressed();
        waitForScreen(PagerFragment.class);
        // Back returns to the pager, which must now hold both cities.
        AppLauncher.waitFor(() -> pagerCities().size() == 2);
        assertEquals(List.of("35801", "35758"), pagerCities());
        // Huntsville stays at index 0 and the new city is at index 1, which is the page the pager
        // is expected to show.
        assertEquals(1, ((ViewPager) visible(R.id.storyViewPager)).getCurrentItem());
    }

    @Test
    public void alertCounterCountsTheAlertsRoundAndRound() {
        addStationCity();
        openWeather();
        // 1/2 means the first of the two alerts is shown.
        AppLauncher.waitFor(() -> shown().contains("1/2"));
        TextView counter = (TextView) visible(R.id.weather_alert_counter);
        assertEquals("1/2", counter.getText().toString());
        visible(R.id.next_arrow).performClick();
        // The next arrow wraps around: 1/2, then 2/2, then back to 1/2.
        assertEquals("2/2", counter.getText().toString());
        visible(R.id.next_arrow).performClick();
        assertEquals("1/2", counter.getText().toString());
    }

    @Test
    public void citiesMovedOrRemovedInManageCitiesReachTheWeatherPager() {
        // Saves Huntsville (35801) first and then 35758, whose display name is its zip.
        addStationCity("35758");
        openWeather();
        assertEquals(List.of("35801", "35758"), pagerCities());

        visible(R.id.iv_add_city).performClick();
        waitForScreen(ManageCitiesFragment.class);
        // Dragging row 0 down onto row 1 swaps the two cities, and reopening the pager must show
        // the new order.
        dragDownOneRow((RecyclerView) visible(R.id.rv_cities), 0);
        openWeather();
        assertEquals(List.of("35758", "35801"), pagerCities());

        visible(R.id.iv_add_city).performClick();
        waitForScreen(ManageCitiesFragment.class);
        ((RecyclerView) visible(R.id.rv_cities)).getChildAt(0).findViewById(R.id.cb_city_selected).performClick();
        visible(R.id.iv_trash).performClick();
        // The delete needs confirming with the yes button on the dialog the trash icon shows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_yes).performClick();
        openWeather();
        assertEquals(List.of("35801"), pagerCities());
    }

    /**
     * The station's city, then the other cities given, added the way manage cities adds one: saved,
     * then their weather loaded.
     */
    private void addStationCity(String... otherZipCodes) {
        // The station's city always comes first, so callers can rely on 35801 being index 0.
        List<ZipCodeUIModel> saved = new ArrayList<>();
        saved.add(new ZipCodeUIModel(new ZipCodeUIModel.WeatherCityModel("35801", "Huntsville, AL")));
        // Other cities use their zip code as their display name.
        for (String zip : otherZipCodes) saved.add(new ZipCodeUIModel(new ZipCodeUIModel.WeatherCityModel(zip, zip)));
        ZipCodeManager.saveZipCodeList(home, saved);
        // The wait below polls this same list object until every city in it has a weather model.
        List<ZipCodeUIModel> cities = WeatherManager.INSTANCE.getZipCodeList();
        for (ZipCodeUIModel city : saved) {
            // Cities WeatherManager already lists are skipped, so a city is not loaded twice.
            if (!ZipCodeManager.listContains(city, cities)) WeatherManager.INSTANCE.addCityWeather(city);
        }
        AppLauncher.waitFor(() -> cities.stream().allMatch(c -> c.getWeatherUIModel() != null));
    }

    private void openWeather() {
        NavigationManager.getInstance().navigateTo(homeTab("current_weather"));
        waitForScreen(PagerFragment.class);
        AppLauncher.waitFor(() -> shown().contains("Partly Cloudy"));
    }

    /** The zip codes of the weather pager's pages, in their order. */
    private List<String> pagerCities() {
        // Pages come from the pager's StoryAdapter, read in adapter order through getWeatherModel.
        StoryAdapter pages = (StoryAdapter) ((ViewPager) visible(R.id.storyViewPager)).getAdapter();
        List<String> zipCodes = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) zipCodes.add(pages.getWeatherModel(i).getWeatherCityModel().getZipCode());
        return zipCodes;
    }

    /** Drags a row onto the next one as a finger does: press, hold, move, lift. */
    private static void dragDownOneRow(RecyclerView list, int row) {
        View start = list.getChildAt(row);
        // The gesture starts at the middle of the row and ends one row height plus 5 px lower. For
        // a 100 px row at top 0, it starts at y = 50 and ends at y = 155.
        float x = start.getWidth() / 2f, y = start.getTop() + start.getHeight() / 2f, to = y + start.getHeight() + 5;
        // Every event of the gesture shares this down time, as one touch sequence does.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held 200 ms past the long-press timeout, so the list sees a long press
        // before any move.
        AppLauncher.waitFor(() -> false, ViewConfiguration.getLongPressTimeout() + 200);
        // A small 5 px move, then the target twice, each followed by 100 ms for the list to react.
        for (float at : new float[] {y + 5, to, to}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
            AppLauncher.waitFor(() -> false, 100);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
        // One more second for the list to settle after the finger lifts.
        AppLauncher.waitFor(() -> false, 1000);
    }

    /**
     * The item comes from the first section of the home tab bar's model, found by its data-source
     * id; get throws if no such tab exists.
     */
    private NavigationModel.Item homeTab(String identifier) {
        return ConfigurationManager.getInstance().getHomeTabBarNavigationModel().getSections().get(0).getItems()
                .stream().filter(i -> identifier.equals(i.getDataSourceIdentifier())).findFirst().get();
    }

    /**
     * Item is an inner class, so an enclosing NavigationModel is created just to build it.
     */
    private static NavigationModel.Item item(String identifier, String title) {
        NavigationModel.Item item = new NavigationModel().new Item();
        item.setDataSourceIdentifier(identifier);
        item.setTitle(title);
        return item;
    }

    private void waitForScreen(Class<?> screen) {
        // Polls until the top screen is of the given class, asserts it with the fragment's
        // description in the message, then waits a fixed 500 ms so the screen can settle.
        AppLauncher.waitFor(() -> screen.isInstance(onScreen()));
        assertTrue(String.valueOf(onScreen()), screen.isInstance(onScreen()));
        AppLauncher.waitFor(() -> false, 500);
    }

    /** The screen inside the chrome on top of the main container. */
    private Fragment onScreen() {
        Fragment top = home.getFragmentManager().findFragmentById(R.id.container);
        // Unwraps the carousel holder, as the screens inside it are the ones the tests check.
        return top instanceof CarouselHoldingFragment ? ((CarouselHoldingFragment) top).getCurrentFragment() : top;
    }

    private WeatherAndTrafficMapFragment mapOnScreen() {
        // Map and web tabs are children of the top screen in R.id.frame_fragment; anything else
        // there gives null.
        Fragment child = onScreen().getChildFragmentManager().findFragmentById(R.id.frame_fragment);
        return child instanceof WeatherAndTrafficMapFragment ? (WeatherAndTrafficMapFragment) child : null;
    }

    private WebFragment webOnScreen() {
        Fragment child = onScreen().getChildFragmentManager().findFragmentById(R.id.frame_fragment);
        return child instanceof WebFragment ? (WebFragment) child : null;
    }

    /**
     * The view with this id on the top screen (screens below stay in the window), on its first
     * page when it pages.
     */
    private View visible(int id) {
        List<View> found = new ArrayList<>();
        // Only the fragment in R.id.container is searched, and depth-first order makes the first
        // match the one on the first page.
        collect(home.getFragmentManager().findFragmentById(R.id.container).getView(), id, found);
        // A missing view fails the test with its id instead of an index error.
        assertTrue("no view " + id, !found.isEmpty());
        return found.get(0);
    }

    private static void collect(View view, int id, List<View> found) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so hidden pages
        // and screens add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private List<String> shown() {
        // Every text in the window, including screens below the top one.
        return AppLauncher.listed(home.getWindow().getDecorView());
    }

    private void click(String text) {
        // Climbs from the view with the text to the first parent that has click listeners, then
        // taps it and waits 500 ms; the assertion lists the shown texts when nothing clickable is
        // found.
        View view = AppLauncher.find(home.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue(text + " in " + shown(), view != null);
        view.performClick();
        AppLauncher.waitFor(() -> false, 500);
    }

    /** The device's geocoder (a platform service that asks the network): knows one city. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            if (name.toLowerCase(Locale.US).startsWith("madison")) {
                Address address = new Address(Locale.US);
                address.setLocality("Madison");
                address.setAdminArea("Alabama");
                address.setPostalCode("35758");
                found.add(address);
            }
            return found;
        }
    }
}
