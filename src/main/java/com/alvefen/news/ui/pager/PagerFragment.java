/*
 * Shows a swipeable ViewPager in one of three modes picked from the arguments bundle: paged
 * stories from a list of feed items, a photo gallery for a single item, or a weather screen with
 * daily and hourly pages per zip code plus a tab bar for radar and extra configured tabs. The
 * newInstance factories store their inputs as Gson JSON strings. onCreate decodes whichever of
 * list, single item or data source is present, onCreateView inflates the matching layout, and
 * init_Feeds builds the StoryAdapter for that mode, asynchronously for stories and gallery images.
 * Its own page-change callbacks keep currentPosition, mAdapter.clickedItem, the ad tag, analytics
 * values and the EventBus registration of neighbouring story fragments in step. EventBus events
 * from other screens refresh the weather pages, lock or unlock paging and fill the weather alert
 * banner; the fragment registers in onCreate and onResume and unregisters in onPause and
 * onDestroy.
 */
package com.alvefen.news.ui.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.config.ActionBarDecoratorFactory;
import com.alvefen.news.config.ActionBarDecoratorIfc;
import com.alvefen.news.events.AdChangeEvent;
import com.alvefen.news.events.CurrentZipCodeEvent;
import com.alvefen.news.events.GalleryEndEvent;
import com.alvefen.news.events.GalleryLockEvent;
import com.alvefen.news.events.GalleryZoomFragmentSVEvent;
import com.alvefen.news.events.InjectableViewEvent;
import com.alvefen.news.events.MMCHideControlsEvent;
import com.alvefen.news.events.OrientationChange;
import com.alvefen.news.events.OrientationChangeBack;
import com.alvefen.news.events.PageIndexEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.ReloadStoryFragmentEvent;
import com.alvefen.news.events.RemoveWeatherFragmentEvent;
import com.alvefen.news.events.ScrollStateChangeEvent;
import com.alvefen.news.events.SendStorySVEvent;
import com.alvefen.news.events.TemperatureSettingChangeEvent;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.events.UpdateNavigationIconStateEvent;
import com.alvefen.news.events.UpdateZipCodeListEvent;
import com.alvefen.news.events.VideoEndedEvent;
import com.alvefen.news.events.WeatherAlertEvent;
import com.alvefen.news.events.WeatherRefreshEvent;
import com.alvefen.news.events.WeatherTabsRefreshed;
import com.alvefen.news.manager.PVPManager;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.weather.WeatherAlerts;
import com.alvefen.news.network.entity.weather.WeatherTab;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.gallery.EndGalleryCallback;
import com.alvefen.news.ui.gallery.GalleryFragment;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.home.InfiniteViewPager;
import com.alvefen.news.ui.map.WeatherAndTrafficMapFragment;
import com.alvefen.news.ui.settings.city.ZipCodeManager;
import com.alvefen.news.ui.settings.city.ZipCodeUIModel;
import com.alvefen.news.ui.story.StoryItem;
import com.alvefen.news.ui.story.SuperStoryFragment;
import com.alvefen.news.ui.sublist.ScheduleListFragment;
import com.alvefen.news.ui.video.VideoFragment;
import com.alvefen.news.ui.weather.DailyWeatherFragment;
import com.alvefen.news.ui.weather.HourlyWeatherFragment;
import com.alvefen.news.ui.weather.WeatherAlertsAdapter;
import com.alvefen.news.ui.web.WebFragment;
import com.alvefen.news.utils.Utils;
import com.alvefen.news.utils.weather.MapOverlay;
import com.alvefen.news.views.CustomCirclePageIndicator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Receives pager callbacks through titleIndicator.setNewOnPageChangeListener rather than directly
 * from the pager, and receives clicks from the action bar's share icon, which onResume wires to
 * this fragment.
 */
public class PagerFragment extends Fragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final String TAG = "PagerFragment";
    /**
     * Data source name that openRadar passes to MappingManager.getDataSource to learn the ad tag
     * shown with the radar map.
     */
    private final String RADAR_DATASOURCE = "weather_radar";
    private CustomViewPager viewPager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CustomCirclePageIndicator titleIndicator;
    private DataSourceModel.DataSource dataSource;
    private WeatherManager weatherManager;
    /**
     * Static, so it is shared by every instance: once one radar opening has fetched the tag, later
     * openings in any instance post the ad change at once without another request.
     */
    private static String radarAdTag = "";
    FrameLayout fragmentView;
    private RelativeLayout rlNoWeather;
    private RelativeLayout weatherBannerLayout;
    private InfiniteViewPager weatherBannerPager;
    private TextView weatherAlertCounter;
    private ImageView nextArrow;
    private LinearLayout weatherTabLayout;
    /**
     * The weather factories set this and dataSourceString directly on the new instance instead of
     * through the bundle, so only the bundle values survive if the system re-creates the fragment;
     * these fields then fall back to their defaults.
     */
    private StoryAdapter.FRAGMENT_TYPE startWeatherPage = StoryAdapter.FRAGMENT_TYPE.WEATHER_DAILY;
    /**
     * Compared with each WeatherTab's data source in createWeatherTabs; a match makes that tab the
     * one opened first.
     */
    private String dataSourceString;
    /**
     * One inflated tab view per entry in the order built by createWeatherTabs: 0 is Daily, 1
     * Hourly, 2 Radar, and 3 onward the configured tabs, so startIndex doubles as an index into
     * this list.
     */
    private ArrayList<View> tabViews;
    /**
     * Filled by the onNext of the story request and then copied into coreItems by onCompleted;
     * story page positions index this list, not the list the fragment was created with.
     */
    private LinkedList<CoreItem> filteredCoreItems = null;
    /**
     * When non-null, only stories whose data source name equals this title are paged, plus the
     * special case for the first story handled in init_Feeds.
     */
    private String filterDataSourceTitle;

    /**
     * Public copies of the story on screen, set when the list first loads and again on each page
     * selection.
     */
    public String currentStoryTitle;
    public String currentStoryAuthor;
    public String currentStoryCategory;

    /**
     * Analytics dimensions for the story on screen, replaced wholesale by initStoryValuesMap on
     * every story page selection.
     */
    private HashMap<String, String> valuesMap;
    private String category;
    /**
     * Whether the item currently on screen is a nativo ad, updated from both onPageScrolled and
     * onPageSelected.
     */
    boolean isNativoAd = false;

    private StoryAdapter mAdapter;
    /**
     * Position of the tapped item in the list handed to newInstance; during filtering it is
     * lowered once for each ad removed ahead of it so it keeps pointing at the same story.
     */
    private int index;
    private boolean hasImage;
    private String adTag;
    /**
     * Bundle keys: 1 index, 2 item list JSON, 3 single item JSON, 4 data source JSON, 5 hasImage,
     * 6 category, 7 ad tag, 8 full item list JSON for the gallery end slate, 9 end slate position,
     * 10 data source filter title, 11 the goLargePvp flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PARAM8 = "param8";
    private static final String ARG_PARAM9 = "param9";
    private static final String ARG_PARAM10 = "param10";
    private static final String ARG_PARAM11 = "param11";
    /**
     * Full list and end slate position are passed on to the gallery adapter; they are read in
     * onCreate regardless of mode.
     */
    private LinkedList<CoreItem> allItems;
    private int endslateGalleryPosition = 0;

    private CoreItem coreItem = null;
    private LinkedList<CoreItem> coreItems = null;
    /**
     * Maps a position in coreItems to that item's position among items with showable content,
     * which is the page number the adapter uses; filled by initClickMap.
     */
    private HashMap<Integer, Integer> clickMap = new HashMap<>();
    /**
     * Last position passed to onPageSelected; the idle scroll handler and sendStoryScreenView read
     * it to find the page on screen.
     */
    private Integer currentPosition = 0;
    private int startIndex = 0;

    /**
     * Last state from onPageScrollStateChanged; onPageScrolled only schedules weather visibility
     * updates while this is idle.
     */
    private int pagerState = 0;

    /**
     * Set when a weather refresh arrives while the fragment is not in front; the next
     * sendStoryScreenView call performs the refresh and clears it.
     */
    private boolean needsRefreshing = false;
    /**
     * Lets the Daily and Hourly tab clicks run setupCurrentWeather lazily when init_Feeds skipped
     * it because the screen opened on Radar or a web tab.
     */
    private boolean hasWeatherBeenSetup = false;

    /**
     * onPause sets this before posting a delayed unregister; onResume clears it, so returning
     * within the delay keeps the story fragment registered.
     */
    private boolean proceedInPausing = false;

    /**
     * Built in createWeatherTabs and fed by the alert banner's touch listener; only its fling
     * callback does anything, sending an analytics event.
     */
    GestureDetector gestureDetector = null;
    /**
     * Number of entries in the current alert banner, sent as the label of the pagination analytics
     * event.
     */
    private int weatherAlertsCount;
    /**
     * Most recent request started by init_Feeds; onDestroy unsubscribes it so late results are no
     * longer delivered.
     */
    private Subscription subscription;

    /**
     * Each flag blocks a second request of its kind while one is running, across all tabs: a tab
     * asked for during a pending request is skipped rather than queued.
     */
    private boolean gettingWeatherDataSource = false;
    private boolean gettingWeatherCoreItem = false;
    /**
     * Set when openCustomTab had to request missing tab data; the completion of that request then
     * opens the tab.
     */
    private boolean shouldOpenTab = false;

    /**
     * Story list mode. The list goes in as a JSON string; onCreate only takes this path when the
     * index is not -1 and the string is present.
     */
    public static PagerFragment newInstance(int index, LinkedList<CoreItem> coreItems, boolean hasImage, String category, String adTag) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, index);
        args.putSerializable(ARG_PARAM2, new Gson().toJson(coreItems));
        args.putBoolean(ARG_PARAM5, hasImage);
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the story list factory, adding a data source filter title and a flag that asks
     * HomeActivity to enlarge the PVP player in onCreate.
     */
    public static PagerFragment newInstance(int index, LinkedList<CoreItem> coreItems, boolean hasImage, String category, String adTag, String filterDataSourceTitle, boolean goLargePvp) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, index);
        args.putSerializable(ARG_PARAM2, new Gson().toJson(coreItems));
        args.putBoolean(ARG_PARAM5, hasImage);
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);
        args.putString(ARG_PARAM10, filterDataSourceTitle);
        args.putBoolean(ARG_PARAM11, goLargePvp);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Story list mode without hasImage, which therefore reads as false; the mode argument is not
     * stored anywhere.
     */
    public static PagerFragment newInstance(int index, LinkedList coreItems, String category, String adTag, String mode) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, index);
        args.putSerializable(ARG_PARAM2, new Gson().toJson(coreItems));
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gallery mode. Both the item and the data source are stored, but onCreate tests the item key
     * first, so dataSource stays null and the story layout is used.
     */
    public static PagerFragment newInstance(CoreItem item, DataSourceModel dataSource, String category, String adTag) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, new Gson().toJson(item));
        args.putSerializable(ARG_PARAM4, new Gson().toJson(dataSource));
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gallery mode with the full item list and the end slate position that the gallery adapter
     * receives.
     */
    public static PagerFragment newInstance(CoreItem item, DataSourceModel dataSource, String category, String adTag,
                                            LinkedList<CoreItem> items, int endslatePosition) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, new Gson().toJson(item));
        args.putSerializable(ARG_PARAM4, new Gson().toJson(dataSource));
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);
        args.putString(ARG_PARAM8, new Gson().toJson(items));
        args.putInt(ARG_PARAM9, endslatePosition);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Gallery mode with the end slate data and a filter title; the filter only affects story list
     * mode in init_Feeds.
     */
    public static PagerFragment newInstance(CoreItem item, DataSourceModel dataSource, String category, String adTag,
                                            LinkedList<CoreItem> items, int endslatePosition, String filterDataSourceTitle) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM3, new Gson().toJson(item));
        args.putSerializable(ARG_PARAM4, new Gson().toJson(dataSource));
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);
        args.putString(ARG_PARAM8, new Gson().toJson(items));
        args.putInt(ARG_PARAM9, endslatePosition);
        args.putString(ARG_PARAM10, filterDataSourceTitle);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Weather mode: only the data source key is set, so onCreate reaches its third branch and
     * dataSource becomes non-null, which selects the weather layout.
     */
    public static PagerFragment newInstance(DataSourceModel dataSource, String category, String adTag, StoryAdapter.FRAGMENT_TYPE weatherPager) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM4, new Gson().toJson(dataSource));
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);
        fragment.startWeatherPage = weatherPager;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Weather mode that also names the data source of a configured tab to open first.
     */
    public static PagerFragment newInstance(DataSourceModel dataSource, String category, String adTag, StoryAdapter.FRAGMENT_TYPE weatherPager, String dataSourceString) {
        PagerFragment fragment = new PagerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM4, new Gson().toJson(dataSource));
        args.putString(ARG_PARAM6, category);
        args.putString(ARG_PARAM7, adTag);
        fragment.startWeatherPage = weatherPager;
        fragment.setArguments(args);
        fragment.dataSourceString = dataSourceString;
        return fragment;
    }

    /**
     * Registers with EventBus before the view exists, so handlers may run before onCreateView has
     * found any views; onResume registers again if onPause removed it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            // The three branches are exclusive and tried in the order list, single item, data
            // source, so exactly one mode field is set. Example: the gallery factories put keys 3
            // and 4, the first test fails on the missing key 2, the second succeeds, and
            // dataSource stays null.
            if (getArguments().getInt(ARG_PARAM1, -1) != -1 && getArguments().getString(ARG_PARAM2, null) != null) {
                index = getArguments().getInt(ARG_PARAM1);
                Type listType = new TypeToken<LinkedList<CoreItem>>() {
                }.getType();
                coreItems = new LinkedList<>();
                coreItems = new Gson().fromJson(getArguments().getString(ARG_PARAM2), listType);
            } else if (getArguments().getString(ARG_PARAM3, null) != null) {
                coreItem = new Gson().fromJson(getArguments().getString(ARG_PARAM3), CoreItem.class);
            } else if (getArguments().getString(ARG_PARAM4, null) != null) {
                dataSource = new Gson().fromJson(getArguments().getString(ARG_PARAM4), DataSourceModel.DataSource.class);
            }

            // The full item list is decoded independently of the mode chosen above.
            if (getArguments().getString(ARG_PARAM8, null) != null) {
                Type listType = new TypeToken<LinkedList<CoreItem>>() {
                }.getType();
                allItems = new LinkedList<>();
                allItems = new Gson().fromJson(getArguments().getString(ARG_PARAM8), listType);
            }
            // Missing keys default to end slate 0, hasImage false, empty category and ad tag, and
            // no filter.
            endslateGalleryPosition = getArguments().getInt(ARG_PARAM9, 0);
            hasImage = getArguments().getBoolean(ARG_PARAM5, false);
            category = getArguments().getString(ARG_PARAM6, "");
            adTag = getArguments().getString(ARG_PARAM7, "");
            filterDataSourceTitle = getArguments().getString(ARG_PARAM10, null);

            boolean goLargePvp = getArguments().getBoolean(ARG_PARAM11, false);
            // Only acts inside HomeActivity and only when the user has not dragged the PVP player.
            if (goLargePvp && getActivity() instanceof HomeActivity) {
                if (!PVPManager.INSTANCE.getUserInteractedWithDrag()) {
                    ((HomeActivity) getActivity()).goLargePvp();
                }
            }
        }
    }

    /**
     * Builds the adapter for the current mode. Gallery mode fetches images when the item asks for
     * it or uses its local images; list mode filters the stories off the main thread; weather mode
     * builds a zip code adapter at once. Called from onCreateView, pull-to-refresh and
     * refreshPager, so the views found in onCreateView must already exist.
     */
    protected void init_Feeds() {
        if (coreItem != null) {
            if (coreItem.getShouldGetImages()) {
                // Images are fetched on the AsyncTask thread pool and delivered on the main
                // thread; onNext builds the gallery, onCompleted sends the gallery analytics.
                subscription = MappingManager.getInstance().getCoreImages(coreItem, getActivity())
                        .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<CoreImage>>() {
                            @Override
                            public void onCompleted() {

                                // The screen view and the event below share the same map instance,
                                // so both carry identical dimensions.
                                cancelSwipRefresh();
                                final HashMap<String, String> valuesMap = new HashMap<>();
                                // The page title is only added when the item has one.
                                if (coreItem != null && coreItem.getTitle() != null) {
                                    valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), coreItem.getTitle().toLowerCase());
                                }
                                if (coreItem != null) {
                                    valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), coreItem.getContentId());
                                    valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(coreItem.getPub_date()));
                                    // The content vendor falls back to the site id string resource
                                    // when the item has none.
                                    if (coreItem.getContentVendor() != null) {
                                        valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), coreItem.getContentVendor().toLowerCase());
                                    } else if (getActivity() != null) {
                                        valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
                                    }
                                    valuesMap.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(), coreItem.getDatasource_source());
                                    valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), coreItem.getContentId());
                                    valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), coreItem.getDatasource_source());
                                    // Only the keywords of the first topic are sent.
                                    if ((coreItem.getTopics() != null) && (!coreItem.getTopics().isEmpty())) {
                                        valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(coreItem.getTopics().get(0)));
                                    }
                                } else {
                                    valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
                                }
                                valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "gallery");

                                ScreenViewAnalytics<HashMap<String, String>> screenViewAnalytics = new ScreenViewAnalytics<HashMap<String, String>>() {

                                    @Override
                                    public String pageName() {
                                        return coreItem.getTitle();
                                    }

                                    @Override
                                    public String getPrimaryCategory() {
                                        return category;
                                    }

                                    @Override
                                    public HashMap<String, String> getCdValues() {
                                        return valuesMap;
                                    }
                                };
                                NewsEvent<HashMap<String, String>> newsEvent = new NewsEvent<HashMap<String, String>>() {
                                    @Override
                                    public HashMap<String, String> getCdValues() {
                                        return valuesMap;
                                    }
                                };
                                AnalyticsManager.getInstance(CMGApplication.context).sendScreenViewAnalytics(screenViewAnalytics);
                                AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(newsEvent);

                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only the spinner is stopped; the pager is left
                                // without an adapter.
                                System.out.println(e.getMessage());
                                cancelSwipRefresh();
                            }

                            @Override
                            public void onNext(List<CoreImage> coreImages) {
                                receiveFragmentImages(coreImages);
                            }
                        });
            } else {
                // Local images skip the network request, so the gallery analytics in onCompleted
                // above are not sent on this path.
                receiveFragmentImages(coreItem.getImages()); //Get local images
            }
        } else if (coreItems != null) {
            // onNext builds filteredCoreItems and onCompleted installs it, so onCompleted relies
            // on onNext having run first; getFilteredStories also gets the resource flag that
            // allows a description to stand in for missing full text.
            subscription = MappingManager.getInstance().getFilteredStories(coreItems, getResources().getBoolean(R.bool.story_fallback_on_description))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<CoreItem>>() {
                        @Override
                        public void onCompleted() {

                            // From here coreItems, index and clickMap all refer to the filtered
                            // list.
                            coreItems = filteredCoreItems;

                            initClickMap();

                            // When the list is null or index falls outside it, nothing below runs,
                            // so no adapter is attached and the spinner is left as it was.
                            if (coreItems != null && index < coreItems.size()) {
                                // Uses the parent fragment manager, unlike the weather and gallery
                                // adapters, which use the child manager.
                                mAdapter = new StoryAdapter(getFragmentManager(),
                                        CMGApplication.context,
                                        filteredCoreItems, hasImage, adTag, coreItems.get(index).getTitle());

                                // The pager is attached only when the tapped item has showable
                                // content. Example: items [header, storyA, storyB] with index 2
                                // give clickMap {1:0, 2:1}, so the pager opens on page 1.
                                if (clickMap.get(index) != null && viewPager != null) {
                                    SuperStoryFragment.sendChartbeat(filteredCoreItems.get(clickMap.get(index)));
                                    ((HomeActivity) getActivity()).clearViewedStories();
                                    mAdapter.clickedItem = clickMap.get(index);
                                    viewPager.setAdapter(mAdapter);
                                    viewPager.setCurrentItem(mAdapter.clickedItem, false);

                                    try {
                                        // instantiateItem hands back the fragment for that page so
                                        // it can be marked as the tapped story, tracked and
                                        // registered; any exception, such as a page that is not a
                                        // SuperStoryFragment, skips all of this.
                                        SuperStoryFragment fragment = (SuperStoryFragment) mAdapter.instantiateItem(viewPager, clickMap.get(index));
                                        fragment.setCoreItem(coreItems.get(index));
                                        fragment.originalClickedStory = true;
                                        AnalyticsManager.getInstance(fragment.getContext()).sendScreenViewAnalytics(fragment);
                                        fragment.registerToEventBus();
                                    } catch (Exception e) {

                                    }
                                    isNativoAd = filteredCoreItems.get(clickMap.get(index)).isNativoAd();
                                }

                                // The indicator relays page changes from the pager to this
                                // fragment's OnPageChangeListener methods.
                                titleIndicator.setViewPager(viewPager);
                                titleIndicator.setNewOnPageChangeListener(PagerFragment.this);
                                cancelSwipRefresh();
                                // Pull-to-refresh is disabled once the list has loaded, so a swipe
                                // down no longer reloads it.
                                mSwipeRefreshLayout.setEnabled(false);
                                currentStoryTitle = coreItems.get(index).getTitle();
                                currentStoryAuthor = coreItems.get(index).getAuthor();
                                currentStoryCategory = coreItems.get(index).getPrimary_category();

                                EventBus.getDefault().post(new UpdateNavigationIconStateEvent());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The failure is recorded with Crashlytics and a generic data error is
                            // shown; refresh is disabled as on success.
                            FirebaseCrashlytics.getInstance().recordException(e);

                            Utils.displayError(CMGApplication.context, getResources().getString(R.string.data_error));
                            mSwipeRefreshLayout.setEnabled(false);
                            cancelSwipRefresh();
                        }

                        @Override
                        public void onNext(List<CoreItem> coreItems) {
                            // Starts a new list on each emission, so only the last emission
                            // survives to onCompleted.
                            filteredCoreItems = new LinkedList<>();

                            //Looks for items with the same data source, and only adds those items to the pager
                            //Added logic that if there are 2 or more stories, and the first story does not match the data source
                            //title, and the second story does, then add the first story to the list
                            if (filterDataSourceTitle != null) {
                                // shouldAdd works as a switch: it turns on at a matching item,
                                // stays on across items with a null name, and turns off at the
                                // first item with another name. Example with names [X, F, F, G, F]
                                // and filter F: at i=1 the second item matches, so X is inserted
                                // first; F and F follow, G stops adding, the last F is added
                                // again, giving [X, F, F, F].
                                boolean firstStoryAdded = false;
                                boolean shouldAdd = false;
                                for (int i = 0; i < coreItems.size(); i++) {
                                    CoreItem item = coreItems.get(i);

                                    // The first story is taken only once, at position 0, and only
                                    // when it was not already added as a match itself.
                                    if (!firstStoryAdded && i == 1 && coreItems.size() >= 2) {
                                        if (coreItems.get(1).getDatasource_name() != null && coreItems.get(1).getDatasource_name().equals(filterDataSourceTitle)) {
                                            filteredCoreItems.add(0, coreItems.get(0));
                                            firstStoryAdded = true;
                                        }
                                    }

                                    if (item.getDatasource_name() != null && item.getDatasource_name().equals(filterDataSourceTitle)) {
                                        shouldAdd = true;

                                        // Skips the add when the list already holds just this item
                                        // and the first item of the source list also matches.
                                        if (filteredCoreItems.size() == 1 && filteredCoreItems.contains(item)) {
                                            if (coreItems.get(0).getDatasource_name().equals(filterDataSourceTitle)) {
                                                shouldAdd = false;
                                            }
                                        }
                                    } else if (shouldAdd && item.getDatasource_name() != null && !item.getDatasource_name().equals(filterDataSourceTitle)) {
                                        shouldAdd = false;
                                    }

                                    if (shouldAdd) {
                                        filteredCoreItems.add(item);
                                        // A matching first item marks the first story as taken,
                                        // which stops the insertion at i == 1.
                                        if (i == 0) {
                                            firstStoryAdded = true;
                                        }
                                    }
                                }

                                LinkedList<CoreItem> list = new LinkedList<>();
                                //We always want ads to be filtered out in the pager view
                                for (CoreItem storyItem : filteredCoreItems) {
                                    if (storyItem.isNativoAd()) {
                                        // index is lowered while it is past the number of stories
                                        // kept so far. Example: filtered [s0, ad, s1] with index
                                        // 2: at the ad one story is kept, 2 > 1, so index becomes
                                        // 1, which is s1 in [s0, s1].
                                        if (index > list.size()) {
                                            index--;
                                        }
                                    } else {
                                        list.add(storyItem);
                                    }
                                }

                                filteredCoreItems = list;
                            } else {
                                // Without a filter, ads are removed only when there is more than
                                // one item; locIdx counts the stories kept. Example: [s0, ad, s1]
                                // with index 2 becomes [s0, s1] with index 1.
                                int locIdx = 0;
                                if (coreItems != null && coreItems.size() > 1) {
                                    for (CoreItem storyItem : coreItems) {
                                        if (storyItem.isNativoAd()) {
                                            if (index > locIdx) {
                                                index--;
                                            }
                                        } else {
                                            filteredCoreItems.add(storyItem);
                                            locIdx++;
                                        }
                                    }
                                } else {
                                    // A list of one item is kept whole, even when that item is an
                                    // ad.
                                    filteredCoreItems.addAll(coreItems);
                                }
                            }
                        }
                    });
        } else if (dataSource != null) {

            if (weatherManager == null) {
                weatherManager = WeatherManager.INSTANCE;
            }

            // Weather pages get no pull-to-refresh; they are refreshed through the weather events
            // instead.
            mSwipeRefreshLayout.setEnabled(false);
            // The adapter holds one page per zip code known to WeatherManager.
            mAdapter = new StoryAdapter(getChildFragmentManager(),
                    CMGApplication.context,
                    weatherManager.getZipCodeList(), adTag, "", "");

            // Pager setup is skipped only when the screen starts on Radar or a web tab and
            // configured tabs exist, because createWeatherTabs opens that tab over the pager.
            // Example: starting on RADAR with an empty tab list still runs setupCurrentWeather.
            if (!(startWeatherPage == StoryAdapter.FRAGMENT_TYPE.RADAR || startWeatherPage == StoryAdapter.FRAGMENT_TYPE.WEB) ||
                    weatherManager.getWeatherTabs() == null || weatherManager.getWeatherTabs().isEmpty()) {
                setupCurrentWeather();
            }
        }
    }

    /**
     * Clears the cached daily and hourly fragments at the reported position, when that position is
     * inside the arrays, so sendStoryScreenView and the visibility helpers no longer call them.
     */
    @Subscribe
    public void onEvent(RemoveWeatherFragmentEvent refreshEvent) {
        if (mAdapter != null && mAdapter.weatherDailyHolder != null && mAdapter.weatherDailyHolder.length > refreshEvent.getPosition()) {
            mAdapter.weatherDailyHolder[refreshEvent.getPosition()] = null;
        }
        if (mAdapter != null && mAdapter.weatherHourlyHolder != null && mAdapter.weatherHourlyHolder.length > refreshEvent.getPosition()) {
            mAdapter.weatherHourlyHolder[refreshEvent.getPosition()] = null;
        }
    }

    /**
     * Refreshes at once only when the fragment is in front and not showing stories; otherwise the
     * refresh is deferred through needsRefreshing, which is also set in story mode.
     */
    @Subscribe
    public void onEvent(WeatherRefreshEvent refreshEvent) {

        if (isForeground() && coreItems == null) {
            resetWeatherTab();
            refreshPager();
        } else {
            needsRefreshing = true;
        }
    }

    /**
     * A temperature unit change rebuilds the pages immediately, whether or not the fragment is in
     * front.
     */
    @Subscribe
    public void onEvent(TemperatureSettingChangeEvent settingsEvent) {
        refreshPager();
    }

    /**
     * Like the weather refresh, but without the story mode check: in front it rebuilds now,
     * otherwise it defers.
     */
    @Subscribe
    public void onEvent(UpdateZipCodeListEvent updateZipCodeListEvent) {
        if (isForeground()) {
            resetWeatherTab();
            refreshPager();
        } else {
            needsRefreshing = true;
        }
    }

    /**
     * Swaps the error layout and the pager; rlNoWeather is found only in the weather layout, hence
     * the null checks.
     */
    private void showNoWeatherMessage(boolean showMessage) {
        if (showMessage) {
            if (rlNoWeather != null) {
                rlNoWeather.setVisibility(View.VISIBLE);
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.GONE);
            }
        } else {
            if (rlNoWeather != null) {
                rlNoWeather.setVisibility(View.GONE);
            }
            if (viewPager != null) {
                viewPager.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Attaches the zip code adapter to the pager and styles the indicator. It needs viewPager,
     * titleIndicator and mSwipeRefreshLayout from onCreateView; the error layout is shown when
     * WeatherManager reports bad data.
     */
    private void setupCurrentWeather() {
        showNoWeatherMessage(weatherManager.hasBadWeatherData());

        hasWeatherBeenSetup = true;
        // Reuses the adapter built by init_Feeds when there is one.
        if (mAdapter == null) {
            mAdapter = new StoryAdapter(getChildFragmentManager(),
                    CMGApplication.context,
                    weatherManager.getZipCodeList(), adTag, "", "");
        }

        if (viewPager != null && mAdapter != null && titleIndicator != null) {
            viewPager.setAdapter(mAdapter);
            titleIndicator.setViewPager(viewPager);
            titleIndicator.setNewOnPageChangeListener(this);
            titleIndicator.setFillColor(getResources().getColor(R.color.weather_indicator_active));
            titleIndicator.setStrokeColor(getResources().getColor(R.color.weather_indicator_not_active));
            titleIndicator.fillNonActiveCircle(true);

            // Inactive dots get a 5 dp radius and the active dot 4 dp, converted to pixels with
            // the refresh layout's context; spacing is 12 in whatever unit the indicator uses.
            titleIndicator.setRadius(Utils.calculateDpToPixel(5f, mSwipeRefreshLayout.getContext()));
            titleIndicator.setRadiusActive(Utils.calculateDpToPixel(4f, mSwipeRefreshLayout.getContext()));
            titleIndicator.setSpacing(12);
            mAdapter.notifyDataSetChanged();
            titleIndicator.notifyDataSetChanged();

            // The indicator is shown only for more than one zip code when starting on the Daily
            // page; this method never hides it.
            if (weatherManager.getZipCodeList().size() > 1 && startWeatherPage == StoryAdapter.FRAGMENT_TYPE.WEATHER_DAILY) {
                titleIndicator.setVisibility(View.VISIBLE);
            }

            // After a zip code has been added, the pager scrolls to it once its weather model has
            // loaded; the seen flag is set only then, so a later call retries if the data was not
            // ready.
            if (!ZipCodeManager.hasSeenLastAdd(CMGApplication.context)) {
                int scrollIndex = ZipCodeManager.getLastAddIndex(CMGApplication.context);
                if (viewPager != null && viewPager.getAdapter() != null && scrollIndex < viewPager.getAdapter().getCount()) {
                    ZipCodeUIModel model = mAdapter.getWeatherModel(scrollIndex);
                    if (model != null && model.getWeatherModel() != null) {
                        ZipCodeManager.setHasSeenLastAdd(CMGApplication.context, true);
                        viewPager.setCurrentItem(scrollIndex);
                    }
                }
            }
        }
    }

    /**
     * Drops the adapter and pager listeners and detaches the pager before init_Feeds builds
     * everything again; viewPager must be non-null.
     */
    private void refreshPager() {
        mAdapter = null;
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(null);
        init_Feeds();
    }

    public void sendStoryScreenView() {
        sendStoryScreenView(false);
    }

    /**
     * In story mode sends the screen view for the page in mAdapter.clickedItem; in weather mode
     * performs a deferred refresh or reloads the daily or hourly page at currentPosition. Any
     * exception, including a null adapter, is swallowed, so the call never fails.
     */
    public void sendStoryScreenView(boolean shouldOverloadEvent) {

        try {
            if (mAdapter.storyHolder != null) {
                Fragment fragment = mAdapter.storyHolder[mAdapter.clickedItem];
                if (fragment instanceof SuperStoryFragment) {
                    AnalyticsManager.getInstance(((SuperStoryFragment) fragment).getContext()).sendScreenViewAnalytics((SuperStoryFragment) fragment, shouldOverloadEvent);
                }
            }
            if (mAdapter.weatherDailyHolder != null) {
                if (needsRefreshing) {
                    resetWeatherTab();
                    refreshPager();
                    needsRefreshing = false;
                } else {
                    // The daily fragment at that position is tried first; the hourly one is
                    // reloaded only when the daily slot is empty.
                    DailyWeatherFragment fragment = mAdapter.weatherDailyHolder[currentPosition];
                    if (fragment != null) {
                        fragment.loadView();
                    } else {
                        HourlyWeatherFragment hourlyFragment = mAdapter.weatherHourlyHolder[currentPosition];
                        if (hourlyFragment != null) {
                            hourlyFragment.loadView();
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the gallery adapter from the delivered images; a non-empty category argument takes
     * the place of the item's own categories. Paging starts locked and is unlocked by
     * GalleryEndEvent.
     */
    private void receiveFragmentImages(List<CoreImage> coreImages) {
        ArrayList<CoreImage> images = new ArrayList<>(coreImages);
        FragmentManager baseManager = getFragmentManager();
        FragmentManager childManager = getChildFragmentManager();
        if (category != null && !category.isEmpty()) {
            mAdapter = new StoryAdapter(childManager, getActivity(), images, adTag, coreItem.getTitle(), coreItem.getPublishDate(), allItems, endslateGalleryPosition, category, coreItem);
        } else {
            mAdapter = new StoryAdapter(childManager, getActivity(), images, adTag, coreItem.getTitle(), coreItem.getPublishDate(), allItems, endslateGalleryPosition, coreItem.getCategoriesString(), coreItem);
        }
        // Lets the end slate restart the gallery: its inner pager is reset and this pager returns
        // to page 0.
        EndGalleryCallback callback = new EndGalleryCallback() {
            @Override
            public void restartGallery() {
                mAdapter.galleryFragment.resetPager();
                viewPager.setCurrentItem(0);
            }
        };
        mAdapter.setEndGalleryCallback(callback);
        viewPager.setAdapter(mAdapter);
        viewPager.setPagingEnabled(false);
        mAdapter.notifyDataSetChanged();
        titleIndicator.setViewPager(viewPager);
        titleIndicator.setNewOnPageChangeListener(this);

        // Selection of page 0 is handled directly so the PHOTO branch and the tracking in
        // onPageSelected run without waiting for a swipe.
        onPageSelected(0);
        mAdapter.clickedItem = 0;
        cancelSwipRefresh();
        mSwipeRefreshLayout.setEnabled(false);
        viewPager.setCurrentItem(0);
        cancelSwipRefresh();
    }


    /**
     * The index is checked against the pager's attached child views, not the adapter count, so
     * only indices below the number of currently laid-out pages move the pager.
     */
    @Subscribe
    public void onEvent(final PageIndexEvent piEvent) {
        int index = piEvent.getIndex();
        if (viewPager != null && index < viewPager.getChildCount()) {
            viewPager.setCurrentItem(index, true);
        }
    }

    /**
     * Forwards the event's force flag as the overload argument of sendStoryScreenView.
     */
    @Subscribe
    public void OnEvent(SendStorySVEvent event) {
        if (event.isForceFire()) {
            sendStoryScreenView(true);
        } else {
            sendStoryScreenView();
        }
    }

    @Subscribe
    public void onEvent(GalleryEndEvent event) {
        // Sent when the gallery reaches its end, letting the user swipe this pager again.
        viewPager.setPagingEnabled(true);
    }

    @Subscribe
    public void onEvent(GalleryLockEvent lockEvent) {
        viewPager.setPagingEnabled(false);
    }

    /**
     * Hides the media controls when the current item carries fewer than two media in all. Example:
     * 1 image and 0 videos gives 1, which is below 2, so the controls are hidden.
     */
    @Subscribe
    public void onEvent(VideoEndedEvent videoEndedEvent) {
        CoreItem item = mAdapter.coreItems.get(viewPager.getCurrentItem());
        if (item.getImages().size() + item.getVideos().size() < 2) {
            EventBus.getDefault().post(new MMCHideControlsEvent());
        }
    }

    @Subscribe
    public void onEvent(ReloadStoryFragmentEvent event) {
        refreshPager();
    }

    /**
     * The weather layout adds the alert banner, tab bar, error layout and a content frame; both
     * layouts share the refresh layout, indicator and pager ids. init_Feeds runs last because it
     * uses the views looked up here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v;
        if (dataSource != null) {
            v = inflater.inflate(R.layout.fragment_story_pager_weather, container, false);
            fragmentView = v.findViewById(R.id.frame_fragment);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
            // Counts how many times the weather view has been created, stored under the key
            // "WEATHER OPEN COUNT" in default shared preferences.
            int weatherOpenCount = prefs.getInt("WEATHER OPEN COUNT", 0) + 1;
            prefs.edit().putInt("WEATHER OPEN COUNT", weatherOpenCount).apply();

            weatherBannerLayout = v.findViewById(R.id.weather_alert_banner_layout);
            weatherBannerPager = v.findViewById(R.id.weather_banner_pager);
            weatherAlertCounter = v.findViewById(R.id.weather_alert_counter);
            nextArrow = v.findViewById(R.id.next_arrow);
            weatherTabLayout = v.findViewById(R.id.ll_tab_bar);
            weatherTabLayout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;


            mSwipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);
            titleIndicator = v.findViewById(R.id.indicator);
            rlNoWeather = v.findViewById(R.id.rl_data_error);


            // Switches the start page to Radar and rebuilds the tabs, which sets startIndex to 2
            // and highlights the Radar tab before the radar map is opened.
            TextView goToRadar = v.findViewById(R.id.go_to_radar);
            goToRadar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startWeatherPage = StoryAdapter.FRAGMENT_TYPE.RADAR;
                    createWeatherTabs();
                    openRadar();
                }
            });

            // Runs before the pager lookup below; the tab it opens first uses mSwipeRefreshLayout,
            // titleIndicator and fragmentView, which are all found above it.
            createWeatherTabs();
        } else {
            v = inflater.inflate(R.layout.fragment_story_pager, container, false);
            mSwipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);
            titleIndicator = v.findViewById(R.id.indicator);
        }

        viewPager = null; //reset view
        viewPager = v.findViewById(R.id.storyViewPager);
        // ViewPager raises any limit below 1 to 1, so one page on each side of the current page
        // stays attached.
        viewPager.setOffscreenPageLimit(0);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down reloads through the same path as the first load.
                init_Feeds();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2, R.color.refresh_progress_3);
        titleIndicator.setLimited(false);
        titleIndicator.bringToFront();

        // The spinner is switched on and then turned off right after init_Feeds starts its
        // requests; the request callbacks cancel it again when they finish.
        initSwipeRefresh();
        init_Feeds();
        cancelSwipRefresh();
        return v;
    }

    /**
     * Builds the tab bar: Daily, Hourly and Radar always, then one tab per configured WeatherTab.
     * It works out startIndex, highlights and opens that tab, prefetches tab data, sets up the
     * banner gesture detector and asks for weather alerts, which come back as a WeatherAlertEvent.
     */
    private void createWeatherTabs() {
        weatherManager = WeatherManager.INSTANCE;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;

        // Asks the toolbar to show its current weather state, naming this fragment as the caller.
        RefreshToolBarEvent event = new RefreshToolBarEvent("current_weather");
        event.setCallingFragment(TAG);
        EventBus.getDefault().post(event);

        // Pairs a tab label with the content type it shows and, for configured tabs, the
        // WeatherTab behind it.
        class WeatherType {
            String text;
            StoryAdapter.FRAGMENT_TYPE type;
            WeatherTab tab;

            public WeatherType(String text, StoryAdapter.FRAGMENT_TYPE type) {
                this.text = text;
                this.type = type;
            }

            public WeatherType(String text, StoryAdapter.FRAGMENT_TYPE type, WeatherTab tab) {
                this.text = text;
                this.type = type;
                this.tab = tab;
            }
        }

        LinkedList<WeatherType> tabTypes = new LinkedList<>();
        tabTypes.add(new WeatherType("Daily", StoryAdapter.FRAGMENT_TYPE.WEATHER_DAILY));
        tabTypes.add(new WeatherType("Hourly", StoryAdapter.FRAGMENT_TYPE.WEATHER_HOURLY));
        tabTypes.add(new WeatherType("Radar", StoryAdapter.FRAGMENT_TYPE.RADAR));

        List<WeatherTab> list = weatherManager.getWeatherTabs();

        // RADAR starts on index 2, WEB on index 3 when configured tabs exist, and a data source
        // match below overrides both. Example: tabs [A, B] with dataSourceString equal to B's data
        // source give startIndex 3 + 1 = 4. When none apply, startIndex keeps its earlier value.
        if (startWeatherPage == StoryAdapter.FRAGMENT_TYPE.RADAR) {
            startIndex = 2;
        }
        if (startWeatherPage == StoryAdapter.FRAGMENT_TYPE.WEB) {
            if (list != null && !list.isEmpty()) {
                startIndex = 3;
            }
        }

        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                WeatherTab tab = list.get(i);

                tabTypes.add(new WeatherType(tab.getTitle(), StoryAdapter.FRAGMENT_TYPE.WEB, tab));

                if (dataSourceString != null && !dataSourceString.isEmpty() && dataSourceString.equals(tab.getDataSource())) {
                    startIndex = 3 + i;
                }
                // gettingWeatherDataSource is set before the request thread starts, so within this
                // loop only the first tab's request runs; other tabs fetch their data source when
                // opened.
                getTabDataSource(tab);
            }
        }

        tabViews = new ArrayList<>();
        weatherTabLayout.removeAllViews();

        for (int index = 0; index < tabTypes.size(); index++) {
            WeatherType type = tabTypes.get(index);
            // Inflated without a parent, so the shared weighted layout params are set by hand to
            // give every tab an equal share of the bar.
            View item = getActivity().getLayoutInflater().inflate(R.layout.layout_weather_tab, null);
            item.setLayoutParams(params);
            TextView tabName = item.findViewById(R.id.tv_weather_tab_name);
            View activeBar = item.findViewById(R.id.v_weather_active_bar);
            WeatherTab tab = tabTypes.get(index).tab;

            tabName.setText(type.text);

            // A click resets every tab to the inactive look and highlights this one. Radar and web
            // tabs show content in the frame over the pager; Daily and Hourly bring the pager back
            // and switch the adapter between daily and hourly pages. forceAdChange makes the next
            // ad change a forced refresh.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    forceAdChange = true;
                    if (viewPager != null) {
                        if (type != null) {
                            if (mAdapter != null) {
                                for (View v : tabViews) {
                                    v.findViewById(R.id.v_weather_active_bar).setVisibility(View.INVISIBLE);
                                    ((TextView) v.findViewById(R.id.tv_weather_tab_name)).setTextColor(getResources().getColor(R.color.weather_tab_text));
                                }

                                activeBar.setVisibility(View.VISIBLE);

                                if (type.type != StoryAdapter.FRAGMENT_TYPE.RADAR) {
                                    // Every tab other than Radar posts InjectableViewEvent(false).
                                    EventBus.getDefault().post(new InjectableViewEvent(false));
                                }

                                if (type.type == StoryAdapter.FRAGMENT_TYPE.RADAR || type.type == StoryAdapter.FRAGMENT_TYPE.WEB) {
                                    if (type.type == StoryAdapter.FRAGMENT_TYPE.RADAR) {
                                        tabName.setTextColor(getResources().getColor(R.color.weather_tab_text_active));
                                        openRadar();
                                    } else if (type.type == StoryAdapter.FRAGMENT_TYPE.WEB) {
                                        tabName.setTextColor(getResources().getColor(R.color.weather_tab_text_active));
                                        openCustomTab(tab);
                                    }
                                } else {
                                    showNoWeatherMessage(weatherManager.hasBadWeatherData());
                                    EventBus.getDefault().post(new AdChangeEvent(false));
                                    // Sets the pager up now when init_Feeds skipped it or the
                                    // pager has no adapter.
                                    if (!hasWeatherBeenSetup || viewPager.getAdapter() == null) {
                                        setupCurrentWeather();
                                    }

                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    titleIndicator.setVisibility(View.VISIBLE);
                                    // The frame is only hidden; radar or web fragments already
                                    // added stay in it.
                                    fragmentView.setVisibility(View.GONE);
                                    tabName.setTextColor(getResources().getColor(R.color.weather_tab_text_active));

                                    // One adapter serves both Daily and Hourly; changing its type
                                    // and notifying swaps the pages.
                                    mAdapter.setFragmentType(type.type);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            });

            // The start tab is highlighted and opened while the bar is still being built. Indices
            // 0 and 1 open nothing here because the pager content comes from init_Feeds; 2 opens
            // radar and anything higher opens the configured tab.
            if (index == startIndex) {
                activeBar.setVisibility(View.VISIBLE);
                tabName.setTextColor(getResources().getColor(R.color.weather_tab_text_active));

                if (startIndex == 2) {
                    openRadar();
                } else if (startIndex > 2) {
                    openCustomTab(tab);
                }
            }

            tabViews.add(item);
            weatherTabLayout.addView(item);
        }

        //Used for swipping in between alerts.
        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            // Each fling over the alert banner sends a pagination analytics event with the current
            // alert count; returning false leaves the touch unconsumed.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                NewsEvent<HashMap<String, String>> newsAnalyticEvent = new NewsEvent<HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> getCdValues() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_weather_pagination");
                        map.put("&cm9", "1");
                        map.put("&ec", "app: interaction");
                        map.put("&ea", "weather pagination");
                        map.put("&el", "" + weatherAlertsCount);
                        return map;
                    }
                };

                AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(newsAnalyticEvent, true);
                return false;
            }
        });
        // Marks alerts as seen on the weather page, then requests them; the result arrives through
        // the WeatherAlertEvent handler.
        WeatherManager.seenWeatherAlertsOnWeatherPage = true;
        WeatherManager.INSTANCE.getWeatherAlerts();

    }

    /**
     * Ignored when the fragment is detached or all five alert lists are null. On the UI thread,
     * the banner is shown when any list has entries, or with fake data in test mode; otherwise its
     * visibility is left unchanged.
     */
    @Subscribe
    public void onEvent(final WeatherAlertEvent weatherAlertEvent) {
        if (getActivity() == null) {
            return;
        }

        WeatherAlerts alert = weatherAlertEvent.getAlert();
        if (alert.getWarning() == null && alert.getWatch() == null && alert.getAdvisory() == null
                && alert.getOther() == null && alert.getStatement() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The banner exists only in the weather layout.
                if (weatherBannerLayout == null) {
                    return;
                }

                WeatherAlerts alert = weatherAlertEvent.getAlert();
                if ((alert.getWarning() != null && alert.getWarning().size() > 0) ||
                        (alert.getWatch() != null && alert.getWatch().size() > 0) ||
                        (alert.getAdvisory() != null && alert.getAdvisory().size() > 0) ||
                        (alert.getStatement() != null && alert.getStatement().size() > 0) ||
                        (alert.getOther() != null && alert.getOther().size() > 0)) {
                    weatherBannerLayout.setVisibility(View.VISIBLE);
                    setupWeatherAlertBanner(alert);

                } else if (UserPreference.INSTANCE.isInTestMode()) {
                    weatherBannerLayout.setVisibility(View.VISIBLE);
                    WeatherAlerts fake = WeatherManager.INSTANCE.getFakeWeatherAlertData();
                    setupWeatherAlertBanner(fake);
                }

            }
        });

    }

    /**
     * Flattens the five alert categories into three parallel lists in the fixed order warning,
     * watch, advisory, statement, other, so one index gives a message, its type string and its
     * icon. Example: 1 warning and 2 watches give 3 entries and the counter "1/3".
     */
    private void setupWeatherAlertBanner(WeatherAlerts alert) {

        ArrayList<String> alertMessages = new ArrayList<>();
        ArrayList<Integer> alertDrawables = new ArrayList<>();
        ArrayList<String> alertType = new ArrayList<>();


        if (alert.getWarning() != null && alert.getWarning().size() > 0) {
            for (int i = 0; i < alert.getWarning().size(); i++) {
                alertMessages.add(alert.getWarning().get(i).getEvent());
                alertType.add("warning");
                alertDrawables.add(R.drawable.megaphone_icon);
            }
        }

        if (alert.getWatch() != null && alert.getWatch().size() > 0) {
            for (int i = 0; i < alert.getWatch().size(); i++) {
                alertMessages.add(alert.getWatch().get(i).getEvent());
                alertType.add("watch");
                alertDrawables.add(R.drawable.exclamation_icon);
            }
        }

        if (alert.getAdvisory() != null && alert.getAdvisory().size() > 0) {
            for (int i = 0; i < alert.getAdvisory().size(); i++) {
                alertMessages.add(alert.getAdvisory().get(i).getEvent());
                alertType.add("advisory");
                alertDrawables.add(R.drawable.message_icon);
            }
        }

        if (alert.getStatement() != null && alert.getStatement().size() > 0) {
            for (int i = 0; i < alert.getStatement().size(); i++) {
                alertMessages.add(alert.getStatement().get(i).getEvent());
                alertType.add("statement");
                alertDrawables.add(R.drawable.message_icon);
            }
        }

        if (alert.getOther() != null && alert.getOther().size() > 0) {
            for (int i = 0; i < alert.getOther().size(); i++) {
                alertMessages.add(alert.getOther().get(i).getEvent());
                alertType.add("other");
                alertDrawables.add(R.drawable.exclamation_icon);
            }
        }

        WeatherAlertsAdapter weatherBannerAdapter = new WeatherAlertsAdapter(getActivity(), alertMessages, alertDrawables, alertType);
        weatherBannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch goes to the gesture detector for fling analytics and false is returned
                // so the banner pager still scrolls.
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });

        weatherBannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        weatherBannerPager.setAdapter(weatherBannerAdapter);
        // The adapter's count becomes the label of the pagination analytics events.
        weatherAlertsCount = weatherBannerAdapter.getItemCount();


        // Several alerts enable paging, auto-scroll every 4000 ms and show the counter and next
        // arrow; a single alert stays fixed with both hidden.
        if (alertMessages.size() > 1) {
            weatherBannerPager.setPagingEnabled(true);
            weatherBannerPager.setAutoScrollTime(4000);
            weatherBannerPager.startAutoScroll();
            weatherAlertCounter.setVisibility(View.VISIBLE);
            nextArrow.setVisibility(View.VISIBLE);
            // The counter is 1-based: item 0 of 3 reads "1/3".
            weatherAlertCounter.setText(String.valueOf(weatherBannerPager.getCurrentItem() + 1) + "/" + String.valueOf(weatherBannerAdapter.getItemCount()));
            nextArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weatherBannerPager.setItemToNext();
                    NewsEvent<HashMap<String, String>> newsAnalyticEvent = new NewsEvent<HashMap<String, String>>() {
                        @Override
                        public HashMap<String, String> getCdValues() {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_weather_pagination");
                            map.put("&cm9", "1");
                            map.put("&ec", "app: interaction");
                            map.put("&ea", "weather pagination");
                            map.put("&el", "" + weatherAlertsCount);
                            return map;
                        }
                    };
                    AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(newsAnalyticEvent, true);
                }
            });
        } else {
            weatherBannerPager.setPagingEnabled(false);
            weatherAlertCounter.setVisibility(View.INVISIBLE);
            nextArrow.setVisibility(View.INVISIBLE);
        }

        weatherBannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the counter in step with each page the banner lands on, whether swiped,
                // auto-scrolled or advanced by the arrow.
                weatherAlertCounter.setText(String.valueOf(weatherBannerPager.getCurrentItem() + 1) + "/" + String.valueOf(weatherBannerAdapter.getItemCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Subscribe
    public void onEvent(WeatherTabsRefreshed weatherTabsRefreshed) {
        // Rebuilds the bar only when the reported count differs from the number of tab views.
        if (tabViews != null && weatherTabsRefreshed.getCount() != tabViews.size()) {
            createWeatherTabs();
        }
    }

    /**
     * With EventBus's default event inheritance this receives every posted event and does nothing
     * with it.
     */
    @Subscribe
    public void onEvent(Object not_used) {
    }

    @Subscribe
    public void onEvent(OrientationChange change) {
        // Paging is frozen while an orientation change is under way and restored by
        // OrientationChangeBack.
        viewPager.setPagingEnabled(false);
    }

    @Subscribe
    public void onEvent(OrientationChangeBack back) {
        viewPager.setPagingEnabled(true);
    }

    /**
     * After unregistering itself, the tapped story's fragment is unregistered too: immediately, or
     * after 3 seconds while picture-in-picture is active on Android Q or lower, so that a resume
     * in between can cancel it.
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        if (mAdapter != null && clickMap != null && clickMap.get(index) != null) {
            Fragment fragment = (Fragment) mAdapter.instantiateItem(viewPager, clickMap.get(index));
            if (fragment != null && fragment instanceof SuperStoryFragment) {
                if (NavigationPresenter.isPipActive && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    Handler handler = new Handler();
                    proceedInPausing = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // False when onResume ran before the delay ended, which keeps the
                            // story fragment registered.
                            if (proceedInPausing) {
                                ((SuperStoryFragment) fragment).unregisterFromEventBus(false);
                            }
                        }
                    }, 3000);
                } else {
                    ((SuperStoryFragment) fragment).unregisterFromEventBus(false);
                }
            }
        }
    }

    /**
     * Cancels any pending delayed unregister, registers the tapped story fragment again, disables
     * rotation and, outside weather mode, wires the share icon to onClick; the fragment
     * re-registers itself when onPause had removed it.
     */
    @Override
    public void onResume() {
        proceedInPausing = false;

        if (mAdapter != null && clickMap != null && clickMap.get(index) != null) {
            Fragment fragment = (Fragment) mAdapter.instantiateItem(viewPager, clickMap.get(index));
            if (fragment != null && fragment instanceof SuperStoryFragment) {
                ((SuperStoryFragment) fragment).registerToEventBus();
            }
        }

        super.onResume();
        Utils.allowRotation(getActivity(), false);

        boolean isaWeatherPager = dataSource != null;
        if (!isaWeatherPager) {
            ActionBarDecoratorIfc decorator = ActionBarDecoratorFactory.getDecorator(CMGApplication.context, ((AppCompatActivity) getActivity()).findViewById(android.R.id.content));
            decorator.getShareImageView().setOnClickListener(this);
            decorator.showShareIcon();
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Tears down the tapped story: stops Chartbeat tracking, clears the current zip code, blanks
     * its web view and detaches the share listener. Any failure on that path, such as no adapter,
     * no clickMap entry or a page that is not a SuperStoryFragment, jumps to the catch, so the
     * share listener is cleared only for story pages.
     */
    @Override
    public void onDestroy() {
        SuperStoryFragment.untrackLastChartbeat();
        try {
            EventBus.getDefault().post(new CurrentZipCodeEvent(""));

            Fragment item = (Fragment) mAdapter.instantiateItem(viewPager, clickMap.get(index));
            SuperStoryFragment fragment = (SuperStoryFragment) item;
            StoryItem storyItem = fragment.findStoryItem();
            WebView youTubeEmbedOrWebView = storyItem.GetWebView();
            storyItem.unregister();

            // History and cache are cleared and the page replaced with a blank one, so the view no
            // longer shows the story's page or embed.
            if (youTubeEmbedOrWebView != null) {
                youTubeEmbedOrWebView.clearHistory();
                youTubeEmbedOrWebView.clearCache(true);
                youTubeEmbedOrWebView.loadUrl("about:blank");
            }
            ActionBarDecoratorFactory.getDecorator(getActivity(), ((AppCompatActivity) getActivity()).findViewById(android.R.id.content)).getShareImageView().setOnClickListener(null);
        } catch (Exception e) {
            // Not a story item, no webview to destroy.
            Log.i("WEBVIEW DESTROY", "Not a story. No webview to destroy");
        }

        // Posted whether or not the story teardown above succeeded.
        EventBus.getDefault().post(new UnregisterStoryItems());

        if (mAdapter != null && mAdapter.weatherDailyHolder != null) {
            mAdapter.weatherDailyHolder = null;
        }
        if (mAdapter != null && mAdapter.weatherHourlyHolder != null) {
            mAdapter.weatherHourlyHolder = null;
        }
        mAdapter = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();

        // Unsubscribing stops delivery of a pending result to callbacks that would touch the views
        // and adapter.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        mAdapter = null;
        viewPager = null;
        subscription = null;
        coreItems = null;
        filteredCoreItems = null;
        clickMap = null;
    }

    /**
     * Adds the fragment on top of whatever is already in the frame without removing it; commit is
     * asynchronous, so findFragmentById may not see it right away.
     */
    private void openCustomFragment(Fragment fragment) {
        getChildFragmentManager().beginTransaction().add(R.id.frame_fragment, fragment).commit();
    }

    /**
     * Hides the pager and shows the frame. With a cached radar ad tag the ad change is posted at
     * once; otherwise the radar data source is fetched, its tag cached and the ad change posted on
     * completion. An existing map fragment in the frame is reused, otherwise a new one is added.
     */
    private void openRadar() {
        showNoWeatherMessage(false);
        hideWeatherViews();

        if (radarAdTag != null && !radarAdTag.isEmpty()) {
            AdChangeEvent adChangeEvent = new AdChangeEvent();
            adChangeEvent.setShowAd(true);
            // The ad is force-refreshed only when a tab click asked for it; the flag is then
            // cleared.
            adChangeEvent.setForceRefresh(forceAdChange);
            adChangeEvent.setAdTag(radarAdTag);
            EventBus.getDefault().post(adChangeEvent);
            forceAdChange = false;
        } else {
            MappingManager.getInstance().getDataSource(RADAR_DATASOURCE)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<DataSourceModel.DataSource>() {
                        @Override
                        public void onCompleted() {
                            if (radarAdTag != null && !radarAdTag.isEmpty()) {
                                AdChangeEvent adChangeEvent = new AdChangeEvent();
                                adChangeEvent.setShowAd(true);
                                adChangeEvent.setForceRefresh(forceAdChange);
                                adChangeEvent.setAdTag(radarAdTag);
                                adChangeEvent.setFragment(TAG);
                                adChangeEvent.setFragmentSimpleName(TAG);
                                EventBus.getDefault().post(adChangeEvent);
                                forceAdChange = false;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(DataSourceModel.DataSource dataSource) {
                            // A missing or empty ad tag leaves the cached tag unchanged, so no ad
                            // change is posted on completion.
                            if (dataSource != null && dataSource.getAdTag() != null && !dataSource.getAdTag().isEmpty()) {
                                radarAdTag = dataSource.getAdTag();
                                radarAdTag = dataSource.getAdTag();
                            }
                        }
                    });
        }
        Fragment radar = getChildFragmentManager().findFragmentById(R.id.frame_fragment);

        // Reusing the map re-sends its analytics and turns its overlay back on.
        if (radar instanceof WeatherAndTrafficMapFragment) {
            WeatherAndTrafficMapFragment mapFragment = (WeatherAndTrafficMapFragment) radar;
            mapFragment.trackAnalytics();
            mapFragment.setVisibilityOverlay(true);
        } else {
            radar = WeatherAndTrafficMapFragment.newInstance(MapOverlay.WEATHER_RADAR, "weather");
            getChildFragmentManager().beginTransaction().add(R.id.frame_fragment, radar).commit();
        }
    }

    /**
     * Fetches page "1" of the tab's feed and stores its first item and that item's class on the
     * tab; when a tab is waiting to open, it is opened on completion. The thread only subscribes:
     * the request runs on the io scheduler and results arrive on the main thread.
     */
    private void getTabCoreItem(final WeatherTab tab) {

        if (gettingWeatherCoreItem) {
            return;
        }

        gettingWeatherCoreItem = true;
        //Get the tab's core items
        new Thread(new Runnable() {
            @Override
            public void run() {
                MappingManager.getInstance().getCoreItems(tab.getDataSource(), "1")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<List<CoreItem>>() {
                            // Collects the items of every emission so onCompleted can look at the
                            // first one.
                            final LinkedList<CoreItem> coreItems = new LinkedList<>();

                            @Override
                            public void onCompleted() {
                                gettingWeatherCoreItem = false;
                                if (coreItems.size() > 0) {
                                    if (coreItems.get(0) != null) {
                                        String itemClass = coreItems.get(0).getItem_class();
                                        tab.setItemClass(coreItems.get(0).getItem_class());
                                        tab.setCoreItem(coreItems.get(0));
                                        if (shouldOpenTab) {
                                            //Open tab
                                            openCustomTab(tab);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                gettingWeatherCoreItem = false;
                            }

                            @Override
                            public void onNext(List<CoreItem> o) {
                                coreItems.addAll(o);
                            }
                        });
            }
        }).start();
    }

    /**
     * Fetches the tab's data source description and stores it on the tab. Story and video feeds
     * then need a core item, so getTabCoreItem runs next; other types open the tab on completion
     * when one is waiting.
     */
    private void getTabDataSource(final WeatherTab tab) {

        if (gettingWeatherDataSource) {
            return;
        }

        gettingWeatherDataSource = true;
        //Get data source
        new Thread(new Runnable() {
            @Override
            public void run() {

                MappingManager.getInstance().getDataSource(tab.getDataSource())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<DataSourceModel.DataSource>() {
                            DataSourceModel.DataSource temp = null;

                            @Override
                            public void onCompleted() {
                                gettingWeatherDataSource = false;
                                if (tab.getDataSourceObject() != null) {
                                    if ("story_json_feed".equals(temp.getType()) || "video_json_feed".equals(temp.getType())) {
                                        getTabCoreItem(tab);
                                    } else {
                                        if (shouldOpenTab) {
                                            //Open tab
                                            openCustomTab(tab);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                gettingWeatherDataSource = false;
                            }

                            @Override
                            public void onNext(DataSourceModel.DataSource dataSource) {
                                tab.setDataSourceObject(dataSource);
                                temp = dataSource;
                            }
                        });
            }
        }).start();
    }


    /**
     * Needs the tab's data source: when it is missing, the tab is marked as waiting, the data
     * source is requested and the call returns; the request's completion opens the tab later.
     * Otherwise the tab's ad is posted, a different web page in the frame is removed, and content
     * is added by type: schedule list, story or video, or web page.
     */
    private void openCustomTab(WeatherTab tab) {

        hideWeatherViews();
        showNoWeatherMessage(false);
        DataSourceModel.DataSource dataSource = tab.getDataSourceObject();

        if (dataSource == null) {
            shouldOpenTab = true;
            getTabDataSource(tab);
            return;
        } else {
            AdChangeEvent adChangeEvent = new AdChangeEvent();
            adChangeEvent.setShowAd(true);
            adChangeEvent.setForceRefresh(forceAdChange);

            adChangeEvent.setAdTag(dataSource.getAdTag());
            EventBus.getDefault().post(adChangeEvent);
            forceAdChange = false;
        }
        Fragment web = getChildFragmentManager().findFragmentById(R.id.frame_fragment);
        // This tab's web page already shown in the frame is left as is; another web page is
        // removed before the tab's content is added.
        if (web instanceof WebFragment && (dataSource.getBaseUrl() + dataSource.getPath()).equals(web.getArguments().getString("url"))) {
            // This tab's web page is already shown in the frame
        } else {
            if (web instanceof WebFragment) {
                getChildFragmentManager().beginTransaction().remove(web).commit();
            }
            String dataSourcetype = tab.getDataSourceObject().getType();
            // Types not listed add nothing to the frame.
            switch (dataSourcetype) {

                case "schedule":
                    openCustomFragment(ScheduleListFragment.newInstance());
                    break;
                case "video_json_feed":
                case "story_json_feed":
                    //need core item data source to get the story/video
                    if (tab.getCoreItem() != null) {
                        // The core item is present, so no request needs to reopen this tab.
                        shouldOpenTab = false;
                        //Open Story based on item_class String value
                        if ("video".equals(tab.getItemClass())) {
                            shouldOpenTab = false;
                            // The feed is fetched again and the first item's guid becomes the
                            // video URL; when the feed is empty the URL stays null.
                            MappingManager.getInstance().getCoreItems(tab.getDataSource())
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new rx.Subscriber<List<CoreItem>>() {
                                        String tabVideoURl = null;
                                        @Override
                                        public void onCompleted() {
                                            final Fragment videoFragment = VideoFragment.newInstance(tabVideoURl,
                                                    false, false, "title", null, false, false, null, "category", null, true, false);
                                            ((VideoFragment) videoFragment).setShouldAllowRotation(false);
                                            openCustomFragment(videoFragment);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(List<CoreItem> o) {
                                            if(o != null && o.size() > 0) {
                                                tabVideoURl = o.get(0).getGuid(); //getting video guid
                                            }
                                        }
                                    });
                        } else {
                            // newInstance is called on a throwaway instance; the fragment it
                            // returns is marked visible before being added.
                            final SuperStoryFragment superStoryFragment = new SuperStoryFragment();
                            final Fragment story = superStoryFragment.newInstance(tab.getCoreItem(), true);

                            ((SuperStoryFragment) story).pageVisible = true;
                            openCustomFragment(story);
                        }
                    } else {
                        // Without a core item the tab waits for getTabCoreItem, which reopens it
                        // on completion.
                        shouldOpenTab = true;
                        getTabCoreItem(tab);
                    }
                    break;
                case "webview":
                    // The URL is built from base URL plus path, the same string compared against
                    // the web page already in the frame.
                    WebFragment webFragment = WebFragment.Companion.newInstance(dataSource.getBaseUrl() + dataSource.getPath(),
                            tab.getTitle(), dataSource.getAdTag());
                    openCustomFragment(webFragment);
                    break;
            }
        }
    }

    /**
     * Uses fragmentView, which is found only in the weather layout.
     */
    private void hideWeatherViews() {
        mSwipeRefreshLayout.setVisibility(View.GONE);
        titleIndicator.setVisibility(View.GONE);
        fragmentView.setVisibility(View.VISIBLE);
    }

    /**
     * Numbers items with showable content consecutively in list order. Example: items [header,
     * storyA, ad marker, storyB] give {1:0, 3:1}. Existing keys are overwritten, not cleared
     * first.
     */
    private void initClickMap() {
        if (clickMap == null) {
            clickMap = new HashMap<>();
        }

        int clickMapCount = 0;
        for (int i = 0; i < coreItems.size(); i++) {
            if (hasValidContentToShow(coreItems.get(i))) {
                clickMap.put(i, clickMapCount);
                clickMapCount++;
            }
        }
    }

    /**
     * The full text must be present and must not be one of the "**HEADER**" or "**AD**" markers.
     */
    private boolean hasValidBodyContent(CoreItem item) {
        return item != null && item.getFull_text() != null && !item.getFull_text().equals("**HEADER**") && !item.getFull_text().equals("**AD**");
    }

    /**
     * Items without full text count only when the description fallback resource is true and they
     * have a description.
     */
    private boolean hasValidContentToShow(CoreItem item) {
        boolean validBody = false;
        if (item != null) {
            if (item.getFull_text() != null) {
                validBody = hasValidBodyContent(item);
            } else {
                if (getResources().getBoolean(R.bool.story_fallback_on_description)) {
                    if (item != null && item.getContentDescription() != null) {
                        validBody = true;
                    }
                }
            }
        }

        return validBody;
    }

    protected void cancelSwipRefresh() {

        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The spinner travels from 200 px above the top to one fifteenth of the display height, for
     * example 128 px on a 1920 px tall display, and starts spinning.
     */
    protected void initSwipeRefresh() {
        Display mdisp = getActivity().getWindowManager().getDefaultDisplay();
        Point mdispSize = new Point();
        mdisp.getSize(mdispSize);
        int maxY = mdispSize.y;
        mSwipeRefreshLayout.setProgressViewOffset(false, -200, maxY / 15);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Runs repeatedly during a scroll. For stories the fragment at the position is told it is in
     * view and isNativoAd is updated; for weather pages a visibility update is posted after 10 ms,
     * but only while the pager is idle.
     */
    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        //Evaluate the type of story, and take appropriate action
        if (mAdapter.pagerAdapterType() == StoryAdapter.FRAGMENT_TYPE.STORY) {
            if (mAdapter.storyHolder[position] != null) {
                mAdapter.storyHolder[position].fragmentInView();
            }
            isNativoAd = filteredCoreItems.get(position).isNativoAd();
        } else if (mAdapter.pagerAdapterType() == StoryAdapter.FRAGMENT_TYPE.WEATHER_DAILY) {
            if (pagerState == ViewPager.SCROLL_STATE_IDLE) {
                Handler weatherFragmentGainFocus = new Handler();
                weatherFragmentGainFocus.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDailyWeatherFragmentVisibility(position);
                    }
                }, 10);
            }
        } else if (mAdapter.pagerAdapterType() == StoryAdapter.FRAGMENT_TYPE.WEATHER_HOURLY) {
            if (pagerState == ViewPager.SCROLL_STATE_IDLE) {
                Handler weatherFragmentGainFocus = new Handler();
                weatherFragmentGainFocus.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHourlyWeatherFragmentVisibility(position);
                    }
                }, 10);
            }
        }

    }


    /**
     * Sends the screen view matching the adapter type; weather pages send nothing here, and any
     * other non-null type throws a RuntimeException.
     */
    private void track() {
        if (mAdapter.pagerAdapterType() != null) {
            switch (mAdapter.pagerAdapterType()) {
                case STORY:
                    sendStoryScreenView();
                    break;
                case PHOTO:
                    EventBus.getDefault().post(new GalleryZoomFragmentSVEvent());
                    break;
                case WEATHER_HOURLY:
                case WEATHER_DAILY:
                    break;
                default:
                    throw new RuntimeException("unhandled case");
            }
        }
    }

    /**
     * Records the page in currentPosition and mAdapter.clickedItem, does the per-type work and
     * then tracks the page.
     */
    @Override
    public void onPageSelected(final int position) {
        currentPosition = position;

        if (mAdapter.pagerAdapterType() != null) {
            switch (mAdapter.pagerAdapterType()) {

                case STORY:
                    CoreItem item = filteredCoreItems.get(position);
                    // Tracking moves from the previous story to the one now on screen.
                    SuperStoryFragment.untrackLastChartbeat();
                    SuperStoryFragment.sendChartbeat(item);
                    currentStoryTitle = item.getTitle();
                    currentStoryAuthor = item.getAuthor();
                    currentStoryCategory = item.getPrimary_category();
                    // A story's own ad tag replaces the current one; a story without one keeps the
                    // previous tag.
                    if (item.getAd_tag() != null) {
                        adTag = item.getAd_tag();
                    }

                    //Unregister and reset the headers of the neighbouring story fragments
                    Fragment prevFragment = null;
                    // Neighbouring story fragments stop listening and reset their headers; the
                    // page on screen is registered again once scrolling goes idle in
                    // onPageScrollStateChanged.
                    if (position - 1 >= 0) {
                        prevFragment = (Fragment)mAdapter.instantiateItem(viewPager, position - 1);
                        if (prevFragment != null && prevFragment instanceof SuperStoryFragment) {
                            ((SuperStoryFragment) prevFragment).unregisterFromEventBus(true);
                            ((SuperStoryFragment) prevFragment).resetHeader();
                        }
                    }
                    Fragment nextFragment = null;
                    if (position + 1 < mAdapter.getCount()) {
                        nextFragment = (Fragment)mAdapter.instantiateItem(viewPager, position + 1);
                        if (nextFragment != null && nextFragment instanceof SuperStoryFragment) {
                            ((SuperStoryFragment) nextFragment).unregisterFromEventBus(true);
                            ((SuperStoryFragment) nextFragment).resetHeader();
                        }
                    }

                    isNativoAd = item.isNativoAd();
                    initStoryValuesMap(item);
                    break;
                case PHOTO:
                    // On the first gallery page the activity updates its share icon state.
                    if (position == 0) {
                        ((HomeActivity) getActivity()).setShareNavigationIconState();
                    }
                    break;
                case WEATHER_DAILY:
                    // Daily weather pages take the ad tag of the weather data source when it has
                    // one.
                    if(dataSource.getAdTag() != null) {
                        adTag = dataSource.getAdTag();
                    }
                    break;
            }
        }
        mAdapter.clickedItem = position;
        track();
    }

    /**
     * Image loads tagged "story" are paused while the pager moves and resumed when it stops. At
     * idle, the page on screen is registered with EventBus again and the weather page visibility
     * is updated.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        EventBus.getDefault().post(new ScrollStateChangeEvent());
        Picasso picasso = Picasso.get();
        pagerState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            picasso.resumeTag("story");
            Fragment prevFragment;
            if (currentPosition != null) {
                if (currentPosition < mAdapter.getCount()) {
                    prevFragment = (Fragment) mAdapter.instantiateItem(viewPager, currentPosition);
                    if(prevFragment instanceof SuperStoryFragment) {
                        ((SuperStoryFragment) prevFragment).registerToEventBus();
                    }
                }
            }

            if (mAdapter.pagerAdapterType() == StoryAdapter.FRAGMENT_TYPE.WEATHER_DAILY) {
                if (pagerState == ViewPager.SCROLL_STATE_IDLE || pagerState == ViewPager.SCROLL_STATE_SETTLING) {
                    setDailyWeatherFragmentVisibility(currentPosition);
                }
            }
            if (mAdapter.pagerAdapterType() == StoryAdapter.FRAGMENT_TYPE.WEATHER_HOURLY) {
                if (pagerState == ViewPager.SCROLL_STATE_IDLE || pagerState == ViewPager.SCROLL_STATE_SETTLING) {
                    setHourlyWeatherFragmentVisibility(currentPosition);
                }
            }
        } else {
            picasso.pauseTag("story");
        }
    }

    /**
     * Tells the daily page at the position it is visible and its neighbours that they are not.
     * Exceptions are swallowed, so a missing adapter or holder array leaves visibility unchanged.
     */
    private void setDailyWeatherFragmentVisibility(final int position) {
        try {
            DailyWeatherFragment fragment = mAdapter.weatherDailyHolder[position];
            if (fragment != null) {
                fragment.onVisible();
            }
            if (position > 0) {
                fragment = mAdapter.weatherDailyHolder[position - 1];
                if (fragment != null) {
                    fragment.setVisible(false);
                }
            }
            if (position < mAdapter.weatherDailyHolder.length) {
                fragment = mAdapter.weatherDailyHolder[position + 1];
                if (fragment != null) {
                    fragment.setVisible(false);
                }
            }

            if (lastDailyAdRefreshPos != position) {
                forceAdChange = true;
            }
            lastDailyAdRefreshPos = currentPosition;
            forceAdChange = false;
        } catch (Exception ignored) {
        }
    }


    /**
     * Hourly counterpart of the daily visibility update, with exceptions swallowed the same way.
     */
    private void setHourlyWeatherFragmentVisibility(final int position) {
        try {
            HourlyWeatherFragment fragment = mAdapter.weatherHourlyHolder[position];
            if (fragment != null) {
                fragment.onVisible();
            }
            if (position > 0) {
                fragment = mAdapter.weatherHourlyHolder[position - 1];
                if (fragment != null) {
                    fragment.setVisible(false);
                }
            }
            if (position < mAdapter.weatherDailyHolder.length) {
                fragment = mAdapter.weatherHourlyHolder[position + 1];
                if (fragment != null) {
                    fragment.setVisible(false);
                }
            }

            if (lastHourlyAdRefreshPos != position) {
                forceAdChange = true;
            }
            lastHourlyAdRefreshPos = position;
            forceAdChange = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Start at -1 so the first position seen always differs from the last one.
     */
    private int lastHourlyAdRefreshPos = -1;
    private int lastDailyAdRefreshPos = -1;

    /**
     * Puts the tab bar back to showing only the start tab as active, used before a weather refresh
     * rebuilds the pages.
     */
    private void resetWeatherTab() {
        if (tabViews != null && !tabViews.isEmpty()) {
            for (View v : tabViews) {
                v.findViewById(R.id.v_weather_active_bar).setVisibility(View.INVISIBLE);
                ((TextView) v.findViewById(R.id.tv_weather_tab_name)).setTextColor(getResources().getColor(R.color.weather_tab_text));
            }
            if (tabViews.get(startIndex) != null) {
                TextView tabName = tabViews.get(startIndex).findViewById(R.id.tv_weather_tab_name);
                View activeBar = tabViews.get(startIndex).findViewById(R.id.v_weather_active_bar);
                if (activeBar != null) {
                    activeBar.setVisibility(View.VISIBLE);
                }
                if (tabName != null) {
                    tabName.setTextColor(getResources().getColor(R.color.weather_tab_text_active));
                }
            }
        }
    }

    /**
     * Starts true so the first ad change after creation is a forced refresh; tab clicks set it and
     * each ad change post clears it.
     */
    private boolean forceAdChange = true;

    /**
     * Returns whether the carousel in the activity's container is currently showing a pager fragment.
     */
    private boolean isForeground() {
        if (getActivity() != null) {
            // False when the fragment is detached or the container holds some other fragment.
            Fragment fragment = getActivity().getFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof CarouselHoldingFragment) {
                if (((CarouselHoldingFragment) fragment).getCurrentFragment() instanceof PagerFragment) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shares the page at mAdapter.clickedItem as plain text through the system chooser, with
     * wording that depends on the fragment type. An app name of one word followed by " News" is
     * shortened: "Metro News" becomes "Metro", while "Big City News" stays as is because the
     * pattern allows a single word only.
     */
    private void shareItem() {
        try {
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");

            Fragment fragment = mAdapter.getItem(mAdapter.clickedItem);
            if (fragment instanceof SuperStoryFragment) {
                CoreItem item = mAdapter.coreItems.get(mAdapter.clickedItem);
                String app_name = getResources().getString(R.string.app_name);
                if (app_name.matches("\\w+ News")) {
                    app_name = app_name.replace(" News", "");
                }
                myIntent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
                // Nativo ads share only a sent-from line with the device name, not the story text.
                if (item.isNativoAd()) {
                    myIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\nSent from my " + Utils.getDeviceName());
                } else {
                    myIntent.putExtra(Intent.EXTRA_TEXT, "I found this on the " + app_name + " App : "
                            + item.getTitle() + "\n\n" + item.canonical_url + "\n\n\n");
                }
            } else if (fragment instanceof GalleryFragment) {
                String app_name = getResources().getString(R.string.app_name);
                String galleryTitle = ((GalleryFragment) fragment).getGalleryTitle();
                if (app_name.matches("\\w+ News")) {
                    app_name = app_name.replace(" News", "");
                }
                myIntent.putExtra(Intent.EXTRA_SUBJECT, galleryTitle);
                // The gallery link comes from the single item this fragment was created with.
                myIntent.putExtra(Intent.EXTRA_TEXT, "I found this on the " + app_name + " App : " + galleryTitle + "\n\n" + coreItem.canonical_url);
            } else if (fragment instanceof VideoFragment) {
                String title = ((VideoFragment) fragment).getTitle();
                String url = ((VideoFragment) fragment).getPageUrl();
                myIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                myIntent.putExtra(Intent.EXTRA_TEXT, url);
            } else {
                // Any other fragment type opens no chooser.
                return;
            }
            startActivity(Intent.createChooser(myIntent, "Share via"));
        } catch (Exception e) {
            if (getActivity() != null && getActivity().getApplication() != null) {
                Utils.displayError(getActivity().getApplication(), "Unable to share");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share icon is handled; other clicks are ignored.
        if (v.getId() == R.id.shareImageView) {
            shareItem();
        }
    }

    /**
     * Builds gallery analytics dimensions from coreItem, starting from the category dimensions
     * that AnalyticsManager sets for the category field; it needs both coreItem and viewPager to
     * be non-null.
     */
    private HashMap<String, String> initValuesMap() {
        valuesMap = new HashMap<>();
        valuesMap = AnalyticsManager.getInstance(viewPager.getContext()).setCategories(category, valuesMap);
        valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), coreItem.getContentId());
        valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "gallery");
        valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), coreItem.getContentId());
        valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(coreItem.getPublishDate()));
        if(coreItem.getAuthor() != null) {
            valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(),coreItem.getAuthor().toLowerCase());
        }
        valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), coreItem.getContentVendor().toLowerCase());
        valuesMap.put("&cd24", coreItem.getDatasource_source());
        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), coreItem.getDatasource_source());
        if (coreItem.getTopics() != null && coreItem.getTopics().size() > 0) {
            valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(coreItem.getTopics().get(0)));
        }
        if (coreItem.getTitle() != null) {
            valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), coreItem.getTitle().toLowerCase());
        }
        return valuesMap;
    }


    /**
     * Rebuilds valuesMap for a story page. A null title is replaced by an empty string on the item
     * itself, so later readers of the item see it too.
     */
    private void initStoryValuesMap(CoreItem item) {
        if (item.getTitle() == null) {
            item.setTitle("");
        }
        valuesMap = new HashMap<>();
        if(item != null && item.getPrimary_category() != null) {
            valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), item.getPrimary_category().toLowerCase());
        }
        if (item.getPrimary_category() != null && !item.getPrimary_category().isEmpty()) {
            String categories = item.getPrimary_category();
            // The first character is dropped before splitting on "/". Example: "/news/local/crime"
            // gives news, local and crime for CD10, CD11 and CD12, overwriting the full lowercase
            // category put above.
            String[] category = categories.substring(1, categories.length()).split("/");
            if (category != null && category.length > 0) {
                valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), category[0].toLowerCase());
                if (category.length >= 2) {
                    valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), category[1].toLowerCase());
                }
                if (category.length >= 3) {
                    valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), category[2].toLowerCase());
                }
            }
        }
        valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "article");
        valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), item.getContentId());
        valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(item.getPub_date()));
        valuesMap.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(item.getUpdateDate()));
        if((item != null ) && (item.getAuthor() != null)) {
            valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(),item.getAuthor().toLowerCase());
        }
        if((item != null ) && (item.getContentVendor() != null)) {
            valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), item.getContentVendor().toLowerCase());
        }
        if((item != null ) && (item.getContentType() != null)) {
            valuesMap.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), item.getContentType());
        }
        valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), item.getContentId());
        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), item.getDatasource_source());
        valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(item.getContentKeywords()));
        valuesMap.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(), item.getDatasource_source());
        valuesMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
        if (item.getTitle() != null) {
            valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), item.getTitle().toLowerCase());
        } else {
            valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "");
        }
        Resources resources = getResources();
        // The page URL is the dev site string resource followed by "/app/news/" and the formatted
        // title; the "&cd" key gets the same path without the prefix.
        valuesMap.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), resources.getString(R.string.gai_cmgdev) + "/app/news/" + AnalyticsHelper.formatAnalyticsTitle(item.getTitle()));
        valuesMap.put("&cd", "/app/news/" + AnalyticsHelper.formatAnalyticsTitle(item.getTitle()));

    }

    /**
     * True only in weather mode, the mode in which onCreate decoded a data source.
     */
    public boolean isDisplayingWeather(){
        return dataSource != null;
    }

}
