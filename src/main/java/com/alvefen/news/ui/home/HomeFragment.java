/*
 * Shows the app's home news list, pulled from configured data sources, behind a pull-to-refresh
 * spinner. Loading starts with the top-stories request, whose first item becomes the list's lead
 * row. When that request ends, one request per home-list section runs in order, and the merged
 * result is numbered into sticky-header groups and handed to a HeaderRecyclerAdapter. Three loaded
 * flags, for top news, breaking news and the home list, keep the spinner up until all three are
 * set. The fragment listens on the EventBus only between onResume and onPause, and turns sticky
 * deep-link events into navigation events. It also runs an animated alert-follow popup that hides
 * itself after a timer.
 */
package com.alvefen.news.ui.home;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chartbeat.androidsdk.Tracker;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.events.ChangePVPStateEvent;
import com.alvefen.news.events.DarkModeChange;
import com.alvefen.news.events.DeepLinkAudioSelection;
import com.alvefen.news.events.DeepLinkStoryEvent;
import com.alvefen.news.events.DeepLinkVideoIDSelection;
import com.alvefen.news.events.DeepLinkVideoSelection;
import com.alvefen.news.events.DeepLinkWebViewSelection;
import com.alvefen.news.events.ElectionPageDeepLinkEvent;
import com.alvefen.news.events.ElectionPageEvent;
import com.alvefen.news.events.HideAdEvent;
import com.alvefen.news.events.LoadTabBarEvent;
import com.alvefen.news.events.NavigateToCurrentConditionsEvent;
import com.alvefen.news.events.NavigateToDeepLinkStoryEvent;
import com.alvefen.news.events.NavigateToImageEvent;
import com.alvefen.news.events.NavigateToLiveTrafficEvent;
import com.alvefen.news.events.NavigateToNotificationsDeepLinkEvent;
import com.alvefen.news.events.NavigateToNotificationsEvent;
import com.alvefen.news.events.NavigateToSettingsEvent;
import com.alvefen.news.events.NavigateToWeatherRadarEvent;
import com.alvefen.news.events.NavigateToWebViewEvent;
import com.alvefen.news.events.RefreshDataEvent;
import com.alvefen.news.events.RefreshListEvent;
import com.alvefen.news.events.SendHomepageAnalyticsEvent;
import com.alvefen.news.events.ShowBreakingNewsEvent;
import com.alvefen.news.events.StartDeepLinkStoryEvent;
import com.alvefen.news.events.TopElectionReadyEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.manager.BreakingNewsManager;
import com.alvefen.news.manager.ElectionWidgetManager;
import com.alvefen.news.manager.PVPManager;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.deeplinking.DeepLinkManager;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.permissions.PermissionsManager;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersDecoration;
import com.alvefen.news.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.urbanairship.automation.InAppAutomation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener, ScreenViewAnalytics {

    static final String TAG = "HomeFragment";

    /**
     * Rebuilt by setting it to null and then calling getRecyclerAdapter, because that method
     * returns the existing adapter whenever this field is non-null.
     */
    HeaderRecyclerAdapter rAdapter;
    protected RecyclerView mListView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Merged home list shown by the adapter. initNewsFeeds replaces it with an empty list before
     * each request, and handleReceivedData fills it only while it is empty.
     */
    private LinkedList<CoreItem> items;
    /**
     * First item of the latest top-stories response. It is swapped into index 0 when the home list
     * starts with a header marker, and prepended to the copy built in onItemClick.
     */
    private CoreItem headerItem;
    private StickyRecyclerHeadersDecoration stickyHeadersDecoration;
    private DataSourceModel dataSourceModel;
    private View view;
    private Subscription topNewsFeedSubscription;
    private View breakingNewsLine;
    /**
     * Set once an adapter has been built with breaking news. After that, ShowBreakingNewsEvent no
     * longer rebuilds the adapter.
     */
    boolean loadedBreakingNews;
    InfiniteViewPager breakingNewsPager;
    private Subscription subscription;
    public static boolean openedFromDeeplink;
    public static boolean carouselClosedByUser;
    private FTLModalCallback callback;
    public boolean alreadyCalledTopNews;
    /**
     * This flag, isHomeListLoaded and isBreakingNewsLoaded feed isLoadingComplete. The spinner is
     * cancelled only once all three are true.
     */
    private boolean isTopNewsLoaded;
    private boolean isHomeListLoaded;
    private TextView popupModalMessage;
    private RelativeLayout popupModal;
    private Animation popAnimationUp;
    private Animation popAnimationDown;
    private TextView popupModalTagText;
    /**
     * Popup text and tag waiting to be shown. showPopupModal stores them while another popup is
     * visible, and the end of the hide animation shows them.
     */
    private String nextPopupMessage;
    private String nextTagName;
    /**
     * When true, the end of the hide animation shows the waiting popup instead of hiding the
     * modal.
     */
    private boolean showPopUp = false;
    /**
     * Timer thread that hides the popup four seconds after its show animation ends. A newer popup
     * interrupts it so the older timer cannot hide the new one early.
     */
    private Thread popupThread;
    public DataSourceModel.DataSource mDataSource;
    private boolean isBreakingNewsLoaded;
    private boolean usesBreakingNewsLiveVideo = false;

    /**
     * Android Fragment
     */
    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onResume makes the same call, so the rotation setting is applied again each time the
        // fragment comes back to the foreground.
        Utils.allowRotation(getActivity(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_item, container, false);
        // Unpauses Airship in-app automation each time the home view is created.
        InAppAutomation.shared().setPaused(false);
        breakingNewsLine = view.findViewById(R.id.bn_layout);
        mListView = view.findViewById(android.R.id.list);
        breakingNewsPager = breakingNewsLine.findViewById(R.id.breaking_news_pager);
        mSwipeRefreshLayout = view.findViewById(R.id.activity_main_swipe_refresh_layout);
        // The three loaded flags are cleared before reloading, so hideLoadingIndicator cannot
        // cancel the spinner until every part reports again. Breaking news sets its flag straight
        // away. Top news sets its own and then chains to the home list.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isBreakingNewsLoaded = false;
                isHomeListLoaded = false;
                isTopNewsLoaded = false;
                initWeather();
                initBreakingNews();
                initTopNewsFeed();
                initElectionFeed();
            }
        });
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);

        // Nothing loads here until the configuration has its data source model. A later
        // RefreshDataEvent runs a similar sequence.
        if (ConfigurationManager.getInstance().getDataSourceModel() != null) {
            initSwipeRefresh();
            initMenu();
            initWeather();
            initBreakingNews();
            alreadyCalledTopNews = true;
            // The home list is not requested here. initTopNewsFeed starts initNewsFeeds once its
            // own request ends, so headerItem is filled before the list is built.
            initTopNewsFeed();
            initElectionFeed();
        }

        popupModalMessage = (TextView) view.findViewById(R.id.modal_text);
        popupModal = (RelativeLayout) view.findViewById(R.id.popup_modal);
        View closePopupModalIcon = view.findViewById(R.id.modal_close_x);
        popupModalTagText = (TextView) view.findViewById(R.id.modal_tag_name);

        popAnimationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_modal_up);
        // When the show animation ends, a four-second hide timer starts. Any earlier timer is
        // interrupted first, so its sleep throws and it never calls hidePopupModal.
        popAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (popupThread != null) {
                    popupThread.interrupt();
                }

                popupThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(4000);
                            // The fragment may have detached during the wait, so the hide is
                            // skipped when there is no activity.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hidePopupModal();
                                    }
                                });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });
                popupThread.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        popAnimationDown = AnimationUtils.loadAnimation(CMGApplication.context, R.anim.popup_modal_down);
        // At the end of the hide animation, a waiting popup gets its texts and is shown again on
        // the same view. With nothing waiting, the modal is set to GONE.
        popAnimationDown.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (showPopUp) {
                    popupModalTagText.setText(nextTagName);
                    popupModalMessage.setText(nextPopupMessage);
                    popupModal.startAnimation(popAnimationUp);
                    // Cleared so that the next hide animation actually hides the modal instead of
                    // showing it again.
                    showPopUp = false;
                } else {
                    popupModal.setVisibility(View.GONE);
                }
            }
        });

        closePopupModalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupModal();

            }
        });

        // Clicks on the modal are consumed here, so they do not reach the list underneath.
        popupModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Reset the flag before checking permissions
        HomeActivity.justShowedPermissionsDialog = false;
        // onResume skips landing-page tracking while HomeActivity.justShowedPermissionsDialog is
        // true, which is why the flag is cleared just above this check.
        PermissionsManager.getInstance(CMGApplication.context).checkPermissions(getActivity());

        return view;
    }

    /**
     * Delivered only while registered, that is between onResume and onPause.
     */
    @Subscribe
    public void onEvent(SendHomepageAnalyticsEvent event) {
        sendScreenView();
    }

    /**
     * This fragment is the ScreenViewAnalytics source, so getCdValues, getPrimaryCategory and
     * pageName supply the analytics data. Chartbeat then gets the domain as subdomain and the
     * domain plus "/" as the view path, titled "homepage".
     */
    private void sendScreenView() {
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(HomeFragment.this);
        Tracker.setSubdomain(CMGApplication.context.getString(R.string.domain_name));
        Tracker.trackView(CMGApplication.context, CMGApplication.context.getString(R.string.domain_name) + "/", "homepage");
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume. Sticky events posted while paused are
        // delivered on the next register.
        EventBus.getDefault().unregister(HomeFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            try {
                // Weather update failures are swallowed so they cannot interrupt the resume.
                WeatherManager.INSTANCE.shouldUpdateWeather();
            } catch (Exception e) {
                // ignored
            }
        }

        // Let PVP know the content feed is on screen
        if (!NavigationPresenter.homeActivityOnVideoList) {
            // Skipped while the home activity shows its video list. Otherwise the PVP state is
            // recomputed for this fragment and posted.
            EventBus.getDefault().post(new ChangePVPStateEvent(PVPManager.INSTANCE.shouldShowPVP(this, true)));
        }

        // Registering delivers any pending sticky events at once, so the deep-link handlers below
        // can run during this call.
        EventBus.getDefault().register(HomeFragment.this);
        Utils.allowRotation(getActivity(), false);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.main_background));
        }

        if (ConfigurationManager.getInstance().getDataSourceModel() != null) {
            // Because shouldTrackLandingPage is the negation of justShowedPermissionsDialog, the
            // outer test below is true for every value. Only the inner test decides: tracking
            // happens when no permission dialog was just shown, the app was not opened by deep
            // link and it did not just return from the background.
            boolean shouldTrackLandingPage = !HomeActivity.justShowedPermissionsDialog;

            if (shouldTrackLandingPage ||
                    NavigationPresenter.currentFragmentStackCount() != 0 ||
                    HomeActivity.justShowedPermissionsDialog) {
                if (!DeepLinkManager.getInstance().isAppOpenViaDeepLink() && shouldTrackLandingPage && !CMGApplication.appWentToBackground) {
                    ((HomeActivity) getActivity()).trackLandingPage();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both Rx requests are cancelled so their callbacks stop touching views after destroy.
        // Each field holds only the most recent request of its kind.
        if (subscription != null)
            subscription.unsubscribe();
        if (topNewsFeedSubscription != null)
            topNewsFeedSubscription.unsubscribe();
    }

    // ----------------------------------------------------------//
    // Region EventBus events
    // ---------------------------------------------------------//
    @Subscribe
    public void onEvent(RefreshListEvent event) {
        // Redraws the rows from the current list without rebuilding the adapter.
        if (rAdapter != null) {
            rAdapter.notifyDataSetChanged();
        }
    }
    // ---------- End EventBus

    private void refreshFeed() {
        if (ConfigurationManager.getInstance().getDataSourceModel() != null) {
            initSwipeRefresh();
            initMenu();
            initWeather();
            initBreakingNews();
            alreadyCalledTopNews = true;
            initTopNewsFeed();
            initElectionFeed();
        }
    }

    /**
     * Requests the stories for each item of the first home-list section. concatMap subscribes to
     * them one after another, so the results keep section order; for items A then B, all of A's
     * lists arrive before B's. The work runs on an io thread and the results arrive on the main
     * thread.
     */
    private void initNewsFeeds() {
        final LinkedList<CoreItem> localItems = new LinkedList<>();

        // Starting from an empty list lets handleReceivedData's size check pass and copy this
        // request's results.
        items = new LinkedList<>();
        subscription = Observable.from(ConfigurationManager.getInstance().getHomeListNavigationModel().getSections().get(0).getItems())
                .concatMap(new Func1<NavigationModel.Item, Observable<? extends List<CoreItem>>>() {
                    @Override
                    public Observable<? extends List<CoreItem>> call(NavigationModel.Item item) {
                        return MappingManager.getInstance().getStoriesWithHeadersByDatasource(item);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CoreItem>>() {
                    @Override
                    public void onCompleted() {
                        handleReceivedData(localItems);
                        isHomeListLoaded = true;
                        hideLoadingIndicator();
                        initTabs();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors take the same path as completion, so any sections already
                        // collected are still shown and the spinner and tab bar still go ahead.
                        handleReceivedData(localItems);
                        isHomeListLoaded = true;
                        hideLoadingIndicator();
                        initTabs();
                        FirebaseCrashlytics.getInstance().recordException(e);

                        // Only show the error while attached to an activity
                        if (HomeFragment.this.isAdded() && getActivity() != null) {
                            Utils.displayError(HomeFragment.this.getActivity(), getResources().getString(R.string.data_error));
                        }
                    }

                    @Override
                    public void onNext(List<CoreItem> localItemsList) {
                        // Lists are only collected here. The merged list is handled once the
                        // stream ends.
                        localItems.addAll(localItemsList);
                    }
                });
    }

    protected void handleReceivedData(LinkedList<CoreItem> localItems) {
        // Returns without touching the list when the fragment is detached, for example after a
        // late network callback.
        if (getActivity() == null)
            return;

        // There can be multiple sources returned in this data... loop through and determine the location of the first
        // item, then add a header to that first item so that it groups throughout.  We do this because
        // each item (when the list is processed) is grouped/sorted by the headerID value
        int headerCount = 0;
        // Each kept header starts a new group number, and the items that follow inherit it. For
        // example, [H, a1, H, H, b1] gets ids 1, 1, (skipped), 2, 2. A header that is last or
        // followed by another header keeps its previous id.
        for (int x = 0; x < localItems.size(); x++) {

            if (localItems.get(x).getFull_text() != null && localItems.get(x).getFull_text().equals("**HEADER**")) {

                // skip a header that is last or directly followed by another header
                if (x == localItems.size() - 1 || (x + 1) < localItems.size() && localItems.get(x + 1).getFull_text() != null && localItems.get(x + 1).getFull_text().equals("**HEADER**")) {
                    continue;
                } else {
                    headerCount++;
                    localItems.get(x).setHeaderID(headerCount);
                }
            } else {
                localItems.get(x).setHeaderID(headerCount);
            }
        }

        // making sure were not appending items to list
        if (items.size() < 1) {
            // The copy drops only a header that is directly followed by another header. [H1, a1,
            // H, H2, b1] becomes [H1, a1, H2, b1].
            for (int x = 0; x < localItems.size(); x++) {

                if ((x + 1) < localItems.size() && "**HEADER**".equals(localItems.get(x).getFull_text()) && "**HEADER**".equals(localItems.get(x + 1).getFull_text())) {
                    // drop a header directly followed by another header
                } else {
                    items.add(localItems.get(x));
                }
            }
        }

        // A new callback is made on each call and handed to the rebuilt adapter. It lets rows open
        // the alert-follow popup or the activity's dialog modal.
        callback = new FTLModalCallback() {
            @Override
            public void showPopupModalCallback(String text, boolean addedTag) {
                showPopupModal(text, addedTag);
            }

            @Override
            public void showDialogModal() {
                ((HomeActivity) getActivity()).showFTLDialogModal();
            }
        };

        // check if the adapter has been initialized, or is created in a previous state
        if (rAdapter != null && mListView.getAdapter() != null) {
            if (items != null && !items.isEmpty()) {
                // The swap puts the top story first. The original header overwrites index 1, and
                // that slot is replaced, not shifted: [H1, a1, a2] becomes [headerItem, H1, a2].
                if (items.get(0) != null && "**HEADER**".equals(items.get(0).getFull_text())) {
                    items.set(1, items.get(0));
                    items.set(0, headerItem);
                }

                // rAdapter is cleared so getRecyclerAdapter builds a new adapter over the refreshed
                // list, which then replaces the one on the list along with its header decoration.
                rAdapter = null;
                rAdapter = getRecyclerAdapter();
                if (mListView != null) {
                    mListView.setAdapter(rAdapter);
                    mListView.removeItemDecoration(stickyHeadersDecoration);
                    stickyHeadersDecoration = new StickyRecyclerHeadersDecoration(rAdapter);
                    mListView.addItemDecoration(stickyHeadersDecoration);
                }
            }
            // Runs in this branch even when the list came back empty, redrawing the existing
            // adapter.
            rAdapter.notifyDataSetChanged();
        } else {
            // initialize for the first time
            try {
                // Same swap as in the rebuild path. The catch below silently drops an
                // IndexOutOfBoundsException, for example when the list holds a single header and
                // index 1 does not exist; in that case the list is left without an adapter.
                if (items != null && !items.isEmpty() && "**HEADER**".equals(items.get(0).getFull_text())) {
                    items.set(1, items.get(0));
                    items.set(0, headerItem);
                }
                rAdapter = getRecyclerAdapter();

                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                // The layout manager is set only here, on the first build. Later rebuilds keep it.
                mListView.setLayoutManager(mLayoutManager);
                mListView.setAdapter(rAdapter);
                stickyHeadersDecoration = new StickyRecyclerHeadersDecoration(rAdapter);
                mListView.addItemDecoration(stickyHeadersDecoration);
            } catch (IndexOutOfBoundsException e) {
                // ignored
            }
        }
    }

    private HeaderRecyclerAdapter getRecyclerAdapter() {
        // only init the recycler once with items
        if (rAdapter == null && items != null && !items.isEmpty()) {
            ArrayList<CoreItem> breakingNewsResults = BreakingNewsManager.INSTANCE.getBreakingNewsResults();
            // With breaking news present, the same item object at index 0 gets headerID 1 and is
            // inserted again at index 2. For example, [headerItem, H1, x] becomes [headerItem, H1,
            // headerItem, x]. This needs at least two items, or add throws.
            if (breakingNewsResults != null
                    && breakingNewsResults.size() > 0
                    && items != null) {
                CoreItem headers = items.get(0);
                headers.setHeaderID(1);
                items.add(2, headers);
                loadedBreakingNews = true;
                rAdapter = new HeaderRecyclerAdapter(items, getActivity(), callback, true);
            } else {
                rAdapter = new HeaderRecyclerAdapter(items, getActivity(), callback, false);
            }
        }

        return rAdapter;
    }

    private void initTopNewsFeed() {
        // Returns without loading when there is no top-stories model. In that case the home list
        // is not loaded either, since only this request's callbacks start it.
        NavigationModel homeNatigationModel = ConfigurationManager.getInstance().getHomeTopStoriesNavigationModel();
        if (homeNatigationModel == null)
            return;

        List<NavigationModel.Section> sections = ConfigurationManager.getInstance().getHomeTopStoriesNavigationModel().getSections();
        // Uses only the first item of the first section. onNext keeps the first element of each
        // emitted list, so the last emission decides headerItem.
        topNewsFeedSubscription = MappingManager.getInstance()
                .getCoreItems(sections.get(0).getItems().get(0).getDataSourceIdentifier())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CoreItem>>() {
                    @Override
                    public void onCompleted() {
                        isTopNewsLoaded = true;
                        hideLoadingIndicator();
                        // The home list starts only after top stories finish, whether or not they
                        // succeed.
                        initNewsFeeds();

                        int[] point = new int[2];
                        breakingNewsLine.getLocationOnScreen(point);

                        if (getActivity() == null)
                            return;

                        if (getResources() != null && getResources().getString(R.string.notification_title).contains("STATION_A")) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isTopNewsLoaded = true;
                        hideLoadingIndicator();
                        // Starts the home list even after a failure. headerItem then keeps
                        // whatever value it had before.
                        initNewsFeeds();

                        FirebaseCrashlytics.getInstance().recordException(e);
                        if (getActivity() != null) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Utils.displayError(getActivity(), getResources().getString(R.string.data_error));
                        }
                    }

                    @Override
                    public void onNext(List<CoreItem> localItemsList) {
                        headerItem = localItemsList.get(0);
                    }
                });
    }

    private void initWeather() {
        // Accessing the instance makes sure the WeatherManager is initialized
        WeatherManager manager = WeatherManager.INSTANCE;
    }

    /**
     * Based on the datasource... display / extract the data to display tabs on the Homepage
     */
    private void initTabs() {
        if (getActivity() == null) {
            return;
        }

        // Falls back to an empty list, so LoadTabBarEvent is still posted when the tab-bar model
        // has no sections.
        List<NavigationModel.Item> items = new ArrayList<>();
        if (ConfigurationManager.getInstance().getHomeTabBarNavigationModel().getSections().size() > 0) {
            items = (ConfigurationManager.getInstance().getHomeTabBarNavigationModel().getSections().get(0)).getItems();
        }
        EventBus.getDefault().post(new LoadTabBarEvent(items, getActivity()));
    }

    public void initSwipeRefresh() {
        // Needs an attached activity, because getActivity is used without a null check.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        // The spinner travels from 200 px above the top down to one fifteenth of the screen
        // height. On a 1920 px tall display, that end point is 128 px after integer division.
        mSwipeRefreshLayout.setProgressViewOffset(false, -200, height / 15);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void cancelSwipRefresh() {
        // Does nothing unless the spinner is currently showing.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    public void initElectionFeed() {
        // Check if the Elections Widget is enabled
        if (ConfigurationManager.getInstance() != null
                && ConfigurationManager.getInstance().getConfigurationModel() != null
                && ConfigurationManager.getInstance().getConfigurationModel().showElectionWidget()) {
            MappingManager.getInstance().getElectionResults();
        }
    }

    public void initBreakingNews() {
        // Breaking news is started by HomeActivity, and this fragment reads the results in its
        // ShowBreakingNewsEvent handler.
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).initBreakingNews();

        }

        // The flag is set straight away, even when the activity is not a HomeActivity, so breaking
        // news never holds back the spinner.
        isBreakingNewsLoaded = true;

        // hides the loading spinner once everything has loaded
        hideLoadingIndicator();
    }

    protected void initMenu() {
        // Posts the REFRESH_MENU constant on the default bus.
        EventBus.getDefault().post(Events.REFRESH_MENU);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored. The list has one extra row before the items, so position p shows
        // items[p-1].
        if (position > 0 && items.size() != 0) {

            // The copy gets headerItem at index 0, so mItems[p] is the same object as items[p-1].
            // For p = 3, both name items[2]. Its menu_name extra is used for the analytics title.
            LinkedList<CoreItem> mItems = new LinkedList<>();
            mItems.addAll(items);

            mItems.add(0, headerItem);
            CoreItem selectedItem = items.get(position - 1); // headers... so we offset this

            // skip headers and ads
            if (!selectedItem.getFull_text().equals("**HEADER**") && !selectedItem.getFull_text().equals("**AD**")) {

                String itemClass = selectedItem.getItem_class();
                // feed-story rows are routed as story. Both gallery types post a PhotoSelection,
                // and every other class, including video, posts the same NewsSelection.
                if (selectedItem.getItem_class().equals("feed-story")) {
                    itemClass = "story";
                }

                switch (itemClass) {
                    case "gallery":
                    case "photo_gallery":
                        EventBus.getDefault().post(PhotoSelection.newInstance(selectedItem, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(mItems.get(position).getExtra().get("menu_name"))), selectedItem.getAd_tag()));
                        break;
                    case "video":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, mItems, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(mItems.get(position).getExtra().get("menu_name"))), selectedItem.getAd_tag()));
                        break;
                    case "story":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, mItems, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(mItems.get(position).getExtra().get("menu_name"))), selectedItem.getAd_tag()));
                        break;
                    default:
                        EventBus.getDefault().post(NewsSelection.newInstance(position, mItems, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(mItems.get(position).getExtra().get("menu_name"))), selectedItem.getAd_tag()));
                }
            }
        }
    }

    private void hidePopupModal() {
        // Only acts on a visible modal. Both animations are stopped and the show animation is
        // reset so the hide animation runs cleanly. Its end listener then hides the modal or shows
        // a waiting popup.
        if (popupModal.getVisibility() == View.VISIBLE) {
            popAnimationUp.cancel();
            popAnimationDown.cancel();
            popAnimationUp.reset();
            popupModal.startAnimation(popAnimationDown);
        }
    }

    private void showPopupModal(String text, boolean addedTag) {

        //If another FTL modal is being displayed, force it to close and show this instead.
        if (popupModal.getVisibility() == View.VISIBLE) {
            popAnimationUp.cancel();
            popAnimationDown.cancel();
            showPopUp = true;
            // addedTag false gives the "won't receive" text, and true gives "will receive".
            if (!addedTag) {
                nextPopupMessage = "You won't receive alerts for ";
                nextTagName = text;
            } else {
                nextPopupMessage = "You will receive alerts for ";
                nextTagName = text;
            }
            hidePopupModal();
        } else {

            // The modal is made visible before the animation starts, and the tag text is clipped
            // by Utils.clipFTLName before display.
            popupModal.setVisibility(View.VISIBLE);
            popAnimationUp.reset();
            if (!addedTag) {
                popupModalMessage.setText("You won't receive alerts for ");
            } else {
                popupModalMessage.setText("You will receive alerts for ");
            }

            popupModal.startAnimation(popAnimationUp);

            text = Utils.clipFTLName(text);
            popupModalTagText.setText(text);
        }
    }

    ////////////////////////////////////////////
    ///        EventBus Event Methods
    ///////////////////////////////////////////

    private String getDeepLinkQueryParameter(Intent intent, String queryParameter) {
        // Returns null when the intent or its data is missing, or when the query has no such
        // parameter. A data URI whose query has storyID=123 yields "123".
        String storyId = null;
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            storyId = uri.getQueryParameter(queryParameter);
        }
        return storyId;
    }

    private void hideLoadingIndicator() {
        // Each of the three loaders calls this when done. Only the last one to finish cancels the
        // spinner.
        if (isLoadingComplete()) {
            cancelSwipRefresh();
        }
    }

    @Subscribe
    public void onEvent(ShowBreakingNewsEvent event) {
        List<CoreItem> breakingNewsResults = BreakingNewsManager.INSTANCE.getBreakingNewsResults();
        // Rebuilds only the first time breaking news is present. Any exception, such as a list too
        // short for the insert, is swallowed. If the list is still empty the adapter becomes null,
        // loadedBreakingNews stays false, and a later event can retry.
        if (breakingNewsResults != null &&
                !breakingNewsResults.isEmpty() &&
                !loadedBreakingNews) {
            // Rebuild the adapter with the breaking news items
            try {
                rAdapter = null;
                rAdapter = getRecyclerAdapter();
                mListView.setAdapter(rAdapter);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Subscribe
    public void onEvent(RefreshDataEvent event) {
        // Unlike swipe refresh, this does not clear the loaded flags or request election results.
        // Tabs are posted here and again after the home list finishes.
        initSwipeRefresh();
        initTopNewsFeed();
        initWeather();
        initTabs();
        initMenu();
        initBreakingNews();
    }

    @Subscribe
    public void onEvent(DarkModeChange event) {
        // getRecyclerAdapter returns the current adapter here. Setting it again makes the
        // RecyclerView drop and rebind its rows, with colours for the new mode. The decoration
        // must already exist, so the list must have been built first.
        rAdapter = getRecyclerAdapter();
        stickyHeadersDecoration.invalidateHeaders();
        mListView.setAdapter(rAdapter);
        mSwipeRefreshLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.main_background));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(DeepLinkWebViewSelection event) {

        // Sticky handlers remove their event first so each deep link is acted on once. A sticky
        // subscriber also receives normal posts, so a re-post of the same type comes back here,
        // finds no sticky event and stops.
        DeepLinkWebViewSelection stickyEvent = EventBus.getDefault().removeStickyEvent(DeepLinkWebViewSelection.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {

            // The web view target is built from the URL alone, with an empty ad tag and path. Its
            // name is never set here.
            DataSourceModel dataSourceModel = new DataSourceModel();
            DataSourceModel.DataSource ds = dataSourceModel.new DataSource();
            ds.setBaseUrl(event.getUrl());
            ds.setAdTag("");
            ds.setPath("");

            EventBus.getDefault().post(new NavigateToWebViewEvent(ds, "", ds.getName(), ds.getAdTag()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToLiveTrafficEvent event) {

        NavigateToLiveTrafficEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToLiveTrafficEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // The re-posted live-traffic event returns to this handler, and the null sticky check
            // ends it there.
            EventBus.getDefault().post(new NavigateToLiveTrafficEvent(event.getNavigationSource(), "", event.getDataSourceName()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToCurrentConditionsEvent event) {

        NavigateToCurrentConditionsEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToCurrentConditionsEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            NavigateToCurrentConditionsEvent conditionsEvent = new NavigateToCurrentConditionsEvent(event.getNavigationSource(), "", event.getDataSourceName());
            // The sub data source name is carried over from the removed sticky event to the new
            // one.
            conditionsEvent.setSubDataSourceName(stickyEvent.getSubDataSourceName());
            EventBus.getDefault().post(conditionsEvent);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToWeatherRadarEvent event) {

        NavigateToWeatherRadarEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToWeatherRadarEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().post(new NavigateToWeatherRadarEvent(event.getNavigationSource(), "", event.getDataSourceName()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(ElectionPageDeepLinkEvent event) {

        ElectionPageDeepLinkEvent stickyEvent = EventBus.getDefault().removeStickyEvent(ElectionPageDeepLinkEvent.class);
        // Opens the election page only when a sticky event was present and elections are ready.
        // Every other case, including a call with no sticky event left, asks the manager to
        // navigate once elections are ready.
        if (stickyEvent != null && ElectionWidgetManager.INSTANCE.getElectionsReady()) {
            EventBus.getDefault().post(new ElectionPageEvent(event.getDataSource()));
        } else {
            ElectionWidgetManager.INSTANCE.setNavigateToElectionsWhenReady(true);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToNotificationsEvent event) {

        NavigateToNotificationsEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToNotificationsEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().post(new NavigateToNotificationsEvent());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToNotificationsDeepLinkEvent event) {

        NavigateToNotificationsDeepLinkEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToNotificationsDeepLinkEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().post(new NavigateToNotificationsDeepLinkEvent());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToImageEvent event) {

        NavigateToImageEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToImageEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().post(new NavigateToImageEvent(event.getNavigationSource(), event.getAdTag(), event.getExtraString()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(DeepLinkVideoSelection event) {

        DeepLinkVideoSelection stickyEvent = EventBus.getDefault().removeStickyEvent(DeepLinkVideoSelection.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // Both the URL and the ID video deep links become a VideoListSelection with true.
            EventBus.getDefault().post(new VideoListSelection(event.getUrl(), true));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(NavigateToSettingsEvent event) {

        NavigateToSettingsEvent stickyEvent = EventBus.getDefault().removeStickyEvent(NavigateToSettingsEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().post(new NavigateToSettingsEvent());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(DeepLinkVideoIDSelection event) {

        DeepLinkVideoIDSelection stickyEvent = EventBus.getDefault().removeStickyEvent(DeepLinkVideoIDSelection.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            EventBus.getDefault().post(new VideoListSelection(event.getID(), true));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(StartDeepLinkStoryEvent event) {

        StartDeepLinkStoryEvent stickyEvent = EventBus.getDefault().removeStickyEvent(StartDeepLinkStoryEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            // grab the story ID
            String itemId = getDeepLinkQueryParameter(event.getIntent(), "storyID");
            // The story ID comes from the storyID query parameter of the launching intent. It may
            // be null when the parameter is missing.
            DeepLinkManager.getInstance().getDeepLinkStory(itemId, true);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(DeepLinkStoryEvent event) {

        DeepLinkStoryEvent stickyEvent = EventBus.getDefault().removeStickyEvent(DeepLinkStoryEvent.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {

            // The auto-play choice is stored before navigation, so the story screen can read it.
            UserPreference.INSTANCE.setCameFromDeepLink(event.shouldShowAutoPlay);
            EventBus.getDefault().post(new NavigateToDeepLinkStoryEvent(event.getCoreItems()));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(DeepLinkAudioSelection event) {

        DeepLinkAudioSelection stickyEvent = EventBus.getDefault().removeStickyEvent(DeepLinkAudioSelection.class);
        // Better check that an event was actually posted before
        if (stickyEvent != null) {
            ((HomeActivity) getActivity()).playAudio(event.getAudioUrl());
        }
    }

    @Subscribe
    public void onEvent(TopElectionReadyEvent event) {
        // One-shot: the flag is cleared before posting, so one pending election deep link gives
        // one navigation.
        if (ElectionWidgetManager.INSTANCE.getNavigateToElectionsWhenReady()) {
            ElectionWidgetManager.INSTANCE.setNavigateToElectionsWhenReady(false);

            EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        }
    }

    private void enableDisableSwipeRefresh(boolean enable) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public HashMap<String, String> getCdValues() {
        // Returns null, not an empty map, when no data source model is loaded. Content CMS comes
        // from the first configured data source.
        HashMap<String, String> params = null;
        // load base params
        if (ConfigurationManager.getInstance().getDataSourceModel() != null) {
            DataSourceModel.DataSource dataSource = (DataSourceModel.DataSource) ConfigurationManager.getInstance().getDataSourceModel().getDataSource().get(0);
            params = new HashMap<>();
            params.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "homepage");
            params.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(), dataSource.getContentCms());
            params.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "");
            params.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "landing page");

        }
        return params;
    }

    /**
     * Checks loading tracker members for loading state.
     *
     * @return true once top news, breaking news and the home list have loaded
     */
    private boolean isLoadingComplete() {
        return isTopNewsLoaded && isBreakingNewsLoaded && isHomeListLoaded;
    }


    @Override
    public String getPrimaryCategory() {
        // The primary category is "homepage", while pageName reports "landing-page" to the same
        // analytics interface.
        return "homepage";
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideAdEvent event) {
    }

    @Override
    public String pageName() {
        return "landing-page";
    }

}
