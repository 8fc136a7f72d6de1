/*
 * Hosts one content fragment inside a frame and builds the shared screen chrome around it: a
 * footer banner ad, a bottom tab bar, a breaking-news pager, a weather-alerts tooltip and badge,
 * an election-results widget that slides up from the bottom, and a live-stream carousel on the
 * home screen. Most state changes arrive as EventBus events. The fragment registers on attach,
 * registers again in onCreateView if needed, and unregisters in onDestroyView, which also drops
 * most view references. createTabBar rebuilds the footer from FooterBarManager items on the UI
 * thread, and temperature and weather icons are read on single-thread executors and posted back
 * through a main-looper handler. Ads pass through loadAd and loadAdView into adViewHolder, while
 * peekElectionWidget fills the election widget once and translateElectionWidget toggles it open or
 * closed.
 */
package com.alvefen.news.ui.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.transition.ChangeBounds;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.TrackTabbarButtonDataProvider;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.election.Candidate;
import com.alvefen.news.events.AdChangeEvent;
import com.alvefen.news.events.AdLayoutSizeChangeEvent;
import com.alvefen.news.events.AdTagLoaded;
import com.alvefen.news.events.AddCarouselItemEvent;
import com.alvefen.news.events.ChangePVPStateEvent;
import com.alvefen.news.events.CloseElectionWidgetEvent;
import com.alvefen.news.events.CurrentZipCodeEvent;
import com.alvefen.news.events.DarkModeChange;
import com.alvefen.news.events.ElectionPageEvent;
import com.alvefen.news.events.HighlightNavDrawerSelectionEvent;
import com.alvefen.news.events.InjectableViewEvent;
import com.alvefen.news.events.KillActivityEvent;
import com.alvefen.news.events.LoadAdBannerEvent;
import com.alvefen.news.events.LoadTabBarEvent;
import com.alvefen.news.events.OrientationChange;
import com.alvefen.news.events.OrientationChangeBack;
import com.alvefen.news.events.PipEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.RemoveTestingTagEvent;
import com.alvefen.news.events.ResetAdLoadBoolEvent;
import com.alvefen.news.events.SendHomepageAnalyticsEvent;
import com.alvefen.news.events.ShowBreakingNewsEvent;
import com.alvefen.news.events.TemperatureSettingChangeEvent;
import com.alvefen.news.events.TopElectionReadyEvent;
import com.alvefen.news.events.UpdateDevTagEvent;
import com.alvefen.news.events.UpdateNavigationIconStateEvent;
import com.alvefen.news.events.UpdatePvpDescriptionEvent;
import com.alvefen.news.events.WeatherAlertsReady;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.BreakingNewsManager;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.manager.ElectionWidgetManager;
import com.alvefen.news.manager.PVPManager;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.navigation.NavigationManager;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.config.NavigationModel.Item;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.weather.WeatherModel;
import com.alvefen.news.ui.ElectionRaceModel;
import com.alvefen.news.ui.election.ElectionWidgetUtil;
import com.alvefen.news.ui.notifications.NotificationControlsFragment;
import com.alvefen.news.ui.pager.PagerFragment;
import com.alvefen.news.ui.settings.SettingsPreferencesFragment;
import com.alvefen.news.ui.video.VideoListFragment;
import com.alvefen.news.ui.weather.WebFragmentHolder;
import com.alvefen.news.ui.web.WebFragment;
import com.alvefen.news.utils.CMGFont;
import com.alvefen.news.utils.FontUtil;
import com.alvefen.news.utils.GraphicsUtils;
import com.alvefen.news.utils.Utils;
import com.alvefen.news.views.CustomCirclePageIndicator;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarouselHoldingFragment extends Fragment {

    private final String TAG = "CarouselHoldingFragment";
    /**
     * Data source identifier of the tab that shows the current temperature and the weather-alerts
     * badge instead of a plain icon. createTabBar and the tab click handler compare it with
     * equals.
     */
    public static final String WEATHER_TAB_BAR = "current_weather";

    private FrameLayout frame;
    /**
     * Holder that CarouselFragment is placed into. It stays INVISIBLE until the runnable posted in
     * onCreateView moves it down by carouselHeight and shows it.
     */
    private FrameLayout carouselFragmentView;
    private LinearLayout tabLayout;
    private LinearLayout adViewHolder;
    /**
     * Toggled by InjectableViewEvent and handed out by getInjectableView.
     */
    private FrameLayout injectableView;
    /**
     * getFooterHeight reads this view's measured height. The field is not cleared in
     * onDestroyView.
     */
    private ConstraintLayout footerRoot;

    /**
     * Tooltip above the weather tab. setupWeatherAlerts shows it and positions it, and many
     * handlers hide it.
     */
    private LinearLayout llWeatherAlerts;
    /**
     * Root layout that the ChangeBounds transition animates when the breaking-news banner is
     * closed, so that the views below slide into the freed space.
     */
    private LinearLayout test;
    TextView tvWeatherAlertToolTipSubTitle;

    /**
     * Button view of the weather tab from the latest tab-bar build. setupWeatherAlerts and the
     * tooltip positioning read its badge and its screen location.
     */
    private LinearLayout weatherTabRootView;

    private RelativeLayout devTag;

    private RelativeLayout electionWidgetLayout;

    private LinearLayout candidateListLayout;
    private RelativeLayout rlSeeMoreCandidates;
    private TextView tvElectionHeaderName;
    private RelativeLayout rlElectionHeader;
    private ImageView ivTopButtonArrow;
    private ImageView ivArrowMore;
    private ImageView ivCircleMore;

    private RelativeLayout totalVotesParent;
    private RelativeLayout totalVotesSeekbarParent;

    private InfiniteViewPager breakingNewsPager;
    private LinearLayout breakingNewsRootView;
    private RelativeLayout ivCloseBanner;
    private CustomCirclePageIndicator breakingNewsIndicator;

    /**
     * The field is static, so every instance shares the value last written by any of them.
     * onCreateView writes it from the carousel_height dimension once the first layout pass has
     * run.
     */
    public static int carouselHeight = 0; // 0 by default.  Once we render, it will be accurate

    /**
     * Spacer below the frame. peekElectionWidget sets its height to the election header's height.
     * That height appears in every translationY the widget gets, both in translateElectionWidget
     * and in the frame's layout-change listener.
     */
    private FrameLayout flElectionSpacer;

    private TextView devText;
    /**
     * Identifier of the tab to draw highlighted. createTabBar compares it with each item, and
     * RefreshToolBarEvent replaces it only with a non-empty name.
     */
    private String dataSource;
    /**
     * Set by setupWeatherAlerts. The tooltip-click and weather-nav analytics events send it as
     * their label.
     */
    private int weatherAlertCount;

    private String adTag = null;
    private boolean displayFooterAd = false;
    /**
     * Set by PipEvent. While it is true, AdChangeEvent hides the ad, AdTagLoaded and
     * LoadTabBarEvent are ignored, and OrientationChangeBack restores nothing.
     */
    private boolean isInPipMode = false;
    /**
     * Records which position the widget is in, so translateElectionWidget knows which way to
     * slide. It also tells the frame's layout-change listener whether the whole widget or only the
     * header stays visible.
     */
    private boolean electionWidgetUp = false;
    /**
     * Set when an election race becomes ready before the widget can be shown. onCreateView or the
     * last tab of createTabBar then shows it, and peekElectionWidget clears the flag.
     */
    private boolean needsElectionWidget = false;
    /**
     * True while the first-time tooltip is on screen during its five-second window. It keeps
     * setupWeatherAlerts from starting the tooltip again.
     */
    private boolean weatherAlertsVisible;
    /**
     * When true, the temperature text in the weather tab is not shown (unless alerts were already
     * seen on the weather page). Tab clicks then also send an extra weather-nav analytics event.
     */
    private boolean isWeatherAlertsBadgeVisible;
    /**
     * Set once the weather button has a non-zero width. setupWeatherAlerts returns early until
     * then, because it needs the button's size and position.
     */
    private boolean weatherTabDisplayed;
    /**
     * Once the header has been tapped, the delayed close in timeCloseElectionWidget returns
     * without moving the widget.
     */
    private boolean userClickedElectionWidget = false;
    /**
     * Makes the body of peekElectionWidget run at most once per instance, including when it
     * returns early because no race model exists.
     */
    private boolean hasCalledElectionWidget;
    private boolean showBreakingNews;
    private boolean hasTabBar;
    /**
     * Tells OrientationChangeBack whether to show the breaking-news banner again. Closing the
     * banner clears it.
     */
    private boolean hasBreakingNewsOnScreen;
    private boolean displayPvp = false;

    /**
     * Static caches shared by all instances. The first holds the grayscale weather icon filled by
     * changeStateButton; the second holds the coloured icon filled by updateWeatherIcon. A new
     * WeatherModel clears both, so the next tab-bar build loads icons for the current conditions.
     */
    private static Drawable bwWeatherIcon;
    private static Drawable colorWeatherDrawable;

    /**
     * Only one task runs at a time, so weather temperature reads and icon loads run in the order
     * they are queued. This executor is stopped with shutdownNow in onDestroy, and any execute
     * call after that point throws RejectedExecutionException.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Separate single-thread executor for the coloured weather icon. onDestroy stops it with
     * shutdown rather than shutdownNow, so a queued load still runs. updateWeatherIcon checks
     * isShutdown before it submits work.
     */
    private final ExecutorService weatherIconExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main-looper handler that carries executor results back to the UI thread, where the views may
     * be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Content fragment added to container_frame. Its class decides which features appear:
     * HomeFragment enables weather alerts, the election widget and the carousel; VideoListFragment
     * keeps breaking news visible while PVP is open; a StoryLoaderFragment never gets a banner. Ad
     * and toolbar events are matched against its simple class name.
     */
    private Fragment loadingFragment;

    /**
     * One-shot ad-height listener kept in a field so that onDestroyView can remove it if the ad
     * never reached a non-zero height.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Page URL sent with ad requests. It is set through setAdUrl, replaced when the home tab is
     * clicked, and compared in AdChangeEvent to skip loading the same ad twice.
     */
    private String adUrl;

    /**
     * Last zip code from CurrentZipCodeEvent. Tab-click analytics send it as the content-version
     * dimension when it is non-empty.
     */
    private String currentZipCode;
    /**
     * Temperature label inside the weather tab, non-null after a tab bar with a weather tab has
     * been built. TemperatureSettingChangeEvent updates this label directly when it exists and
     * rebuilds the tab bar otherwise.
     */
    private TextView weatherTextView;


    /**
     * Delegates to the six-argument factory, then sets displayFooterAd, which only this overload
     * sets. setupAdBanner reads that flag in onCreateView, so every value must be set before the
     * view is created.
     */
    public static CarouselHoldingFragment newInstance(Fragment startingFragment, String adTag, boolean displayTabBar, String dataSource, boolean displayFooterAd, boolean showBreakingNews, boolean displayPVP) {


        CarouselHoldingFragment fragment;
        fragment = newInstance(startingFragment, adTag, displayTabBar, dataSource, showBreakingNews, displayPVP);
        fragment.showBreakingNews = showBreakingNews;
        fragment.displayFooterAd = displayFooterAd;
        fragment.displayPvp = displayPVP;

        return fragment;

    }

    /**
     * Stores the arguments straight into fields. startingFragment becomes the child added to
     * container_frame in onCreateView.
     */
    public static CarouselHoldingFragment newInstance(Fragment startingFragment, String adTag, boolean displayTabBar, String dataSource, boolean showBreakingNews, boolean displayPVP) {


        CarouselHoldingFragment fragment = new CarouselHoldingFragment();
        fragment.loadingFragment = startingFragment;
        fragment.adTag = adTag;
        fragment.showBreakingNews = showBreakingNews;
        fragment.hasTabBar = displayTabBar;
        fragment.dataSource = dataSource;
        fragment.displayPvp = displayPVP;

        return fragment;

    }

    @Override

    public void onAttach(Activity activity) {
        // Registering at attach time lets events posted before the view exists reach this
        // fragment, including the sticky WeatherModel, which EventBus delivers on register.
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        // shutdownNow interrupts a running temperature or icon read and discards queued ones.
        // Runnables already posted to the handler can still run afterwards.
        if (executor != null) executor.shutdownNow();
        if (weatherIconExecutor != null) weatherIconExecutor.shutdown();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        if (adViewHolder != null) {
            int childCount = adViewHolder.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = adViewHolder.getChildAt(i);

                if (view instanceof AdManagerAdView) {

                    AdManagerAdView adView = (AdManagerAdView) view;

                    adView.setAdListener(null);
                    adView.setAppEventListener(null);
                    adView.destroy();
                }
            }

            // Must run before adViewHolder is cleared, because the listener is registered on that
            // view's tree observer.
            if (layoutListener != null && adViewHolder.getViewTreeObserver() != null) {
                adViewHolder.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutListener = null;
            }

            adViewHolder.removeAllViews();
            adViewHolder = null;
        }

        loadingFragment = null;
        frame = null;
        carouselFragmentView = null;
        tabLayout = null;
        devTag = null;

        // Guarded so that tearing down a fragment that is no longer registered does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.carousel_fragment_holder_layout, container, false);

        frame = view.findViewById(R.id.container_frame);
        carouselFragmentView = view.findViewById(R.id.carousel_fragment_holder);
        // Kept invisible until the posted runnable below has moved it to its offset, so it does
        // not first appear at its layout position.
        carouselFragmentView.setVisibility(View.INVISIBLE);
        tabLayout = view.findViewById(R.id.callToAction);
        adViewHolder = view.findViewById(R.id.adview_holder);
        devTag = view.findViewById(R.id.rr_testing_tag);
        injectableView = view.findViewById(R.id.fl_insert);
        footerRoot = view.findViewById(R.id.ll_footer);
        llWeatherAlerts = view.findViewById(R.id.ll_weather_alerts_tool_tip);
        tvWeatherAlertToolTipSubTitle = view.findViewById(R.id.tv_tooltip_text);
        electionWidgetLayout = view.findViewById(R.id.rl_election_widget);
        candidateListLayout = view.findViewById(R.id.ll_candidate_list_layout);
        flElectionSpacer = view.findViewById(R.id.election_spacer);
        // The banner and the carousel take their room from the frame as they show: the election
        // widget goes on peeking from (or opening to) the frame's bottom, once more after a slide
        // that was under way has ended.
        frame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // oldBottom > oldTop skips the very first layout, when the old bounds are all zero.
            // Only a change in height counts. Example: the frame shrinks from 1800 to 1650 px with
            // the widget down, header 120 and spacer 120, giving translationY 1650 + 120 - 120 =
            // 1650.
            if (oldBottom > oldTop && bottom - top != oldBottom - oldTop) {
                Runnable place = () -> electionWidgetLayout.setTranslationY(v.getHeight() + flElectionSpacer.getHeight()
                        - (electionWidgetUp ? electionWidgetLayout.getHeight() : rlElectionHeader.getHeight()));
                place.run();
                // The 1000 ms delay matches the slide duration set in translateElectionWidget.
                v.postDelayed(place, 1000);
            }
        });
        SeekBar totalVotesSeekBar = view.findViewById(R.id.sb_total_votes);
        rlElectionHeader = view.findViewById(R.id.rl_election_header);
        rlSeeMoreCandidates = view.findViewById(R.id.rl_see_more);
        totalVotesParent = view.findViewById(R.id.rl_total_votes_layout);
        totalVotesSeekbarParent = view.findViewById(R.id.rl_total_votes_seekbar_parent);
        ivTopButtonArrow = view.findViewById(R.id.iv_button_arrow);
        tvElectionHeaderName = view.findViewById(R.id.tv_election_header);
        ivCircleMore = view.findViewById(R.id.iv_circle_more);
        ivArrowMore = view.findViewById(R.id.iv_election_arrow_right);
        breakingNewsPager = view.findViewById(R.id.breaking_news_pager);
        breakingNewsRootView = view.findViewById(R.id.bn_layout);
        ivCloseBanner = view.findViewById(R.id.iv_close_banner);
        test = view.findViewById(R.id.ll_root);

        breakingNewsIndicator = view.findViewById(R.id.indicator);

        // Display-only bar: fixed progress, disabled so touches cannot move it. peekElectionWidget
        // later sets the real precinct percentage.
        totalVotesSeekBar.setProgress(90);
        totalVotesSeekBar.setEnabled(false);

        rlElectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set before the toggle, so the delayed thread in timeCloseElectionWidget sees the
                // tap and leaves the widget where the user put it.
                userClickedElectionWidget = true;

                translateElectionWidget();
            }
        });

        // devText is bound only in this branch. UpdateDevTagEvent writes to it.
        if (UserPreference.INSTANCE.isInTestMode()) {
            devTag.setVisibility(View.VISIBLE);
            devText = view.findViewById(R.id.tv_debug_text);
            devText.setText(UserPreference.INSTANCE.testModeString());
        }
        // Does nothing unless the instance was built with displayFooterAd.
        setupAdBanner();
        // Settings and notification-control screens also set the shared flag
        // NavigationPresenter.homeActivityOnVideoList. A home-tab click in createTabBar clears it
        // again.
        if ((getChildFragmentManager() != null) && (loadingFragment != null)) {
            getChildFragmentManager().beginTransaction().add(R.id.container_frame, loadingFragment).commit();

            if (loadingFragment instanceof SettingsPreferencesFragment
                    || loadingFragment instanceof NotificationControlsFragment) {
                NavigationPresenter.homeActivityOnVideoList = true;
            }
        }

        llWeatherAlerts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The click can arrive after detach, when there is no activity to start from.
                if (getActivity() == null) return;

                Intent intent = new Intent(getActivity(), WebFragmentHolder.class);
                Bundle bundle = new Bundle();

                // The alerts URL is the domain_name string resource followed by a fixed
                // weather-alerts path.
                bundle.putString("weatherAlertsURL", getActivity().getString(R.string.domain_name) + "/weather/alerts/?&wrap=false");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

                NewsEvent newsEvent = new NewsEvent() {
                    @Override
                    public HashMap<String, String> getCdValues() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_weather-tooltip");
                        map.put("&cm9", "1");
                        map.put("&ec", "app: interaction");
                        map.put("&ea", "app: weather tool tip");
                        map.put("&el", "" + weatherAlertCount);

                        return map;
                    }
                };

                AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(newsEvent, true);
            }
        });

        // Posted so that it runs after the first layout pass. The check stops it from touching
        // resources once the fragment has left its activity.
        view.post(new Runnable() {
            @Override
            public void run() {
                // in case the activity is destroyed/finishing before this callback executes
                if (getActivity() == null || !isAdded()) return;

                carouselHeight = (int) getResources().getDimension(R.dimen.carousel_height);
                // The carousel holder is pushed down by its own configured height,
                // carousel_height.
                carouselFragmentView.setY(carouselHeight);
                carouselFragmentView.setVisibility(View.VISIBLE);
            }
        });

        // With a tab bar, createTabBar shows a pending widget on its last tab and starts the
        // ten-second auto-close. Without one, the widget is filled and then opened here.
        // peekElectionWidget does nothing unless the content is a HomeFragment.
        if (hasTabBar) {
            createTabBar(false);
        } else if (needsElectionWidget) {
            peekElectionWidget();
            translateElectionWidget();
        }


        setupBreakingNewsBanner();
        // Posts the PVP show state every time the view is created, true or false, as decided by
        // hasPVP.
        boolean showPVP = hasPVP();
        boolean isPVPOpen = HomeActivity.isPVPOpen;
        //Send show PVP event
        EventBus.getDefault().post(new ChangePVPStateEvent(showPVP));

        // The header text is set and autoplay attempted only when this screen asked for PVP, PVP
        // is not already open, and a live item exists.
        if (displayPvp && !isPVPOpen && HomeActivity.pvpLiveItem != null) {
            //Set header text
            EventBus.getDefault().post(new UpdatePvpDescriptionEvent(HomeActivity.pvpLiveItem.getTitle(), null, false));

            if (Utils.shouldAutoPlay(CMGApplication.context)) {
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).playPvpVideo();
                }
            }
        }

        // After onDestroyView unregistered the fragment, a recreated view registers again. The
        // check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }


    /**
     * The banner is shown only when this instance was built with showBreakingNews, the user has
     * not closed breaking news (a flag kept by BreakingNewsManager for all screens), PVP is closed
     * or the content is the video list, and the manager holds at least one story.
     */
    private void setupBreakingNewsBanner() {

        ArrayList<CoreItem> newsResponses = BreakingNewsManager.INSTANCE.getBreakingNewsResults();

        if (showBreakingNews && !BreakingNewsManager.INSTANCE.getUserClosedBreakingNews()) {

            //Breaking news stays hidden while the PVP is open, except on the video list
            if (HomeActivity.isPVPOpen && !(loadingFragment instanceof VideoListFragment)) {
                breakingNewsRootView.setVisibility(View.GONE);
            } else {

                if (newsResponses != null && !newsResponses.isEmpty()) {

                    breakingNewsRootView.setVisibility(View.VISIBLE);

                    completeBreakingNewsBanner(newsResponses);

                } else {
                    breakingNewsRootView.setVisibility(View.GONE);
                }
            }
        } else {
            breakingNewsRootView.setVisibility(View.GONE);
        }
    }

    /**
     * Also reached from ShowBreakingNewsEvent, so the list and the showBreakingNews flag are
     * checked again here.
     */
    private void completeBreakingNewsBanner(ArrayList<CoreItem> newsResponses) {

        if (newsResponses == null || newsResponses.isEmpty() || !showBreakingNews) {
            breakingNewsRootView.setVisibility(View.GONE);
            return;
        }

        breakingNewsRootView.setVisibility(View.VISIBLE);
        ivCloseBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                breakingNewsRootView.setVisibility(View.GONE);
            }
        });

        BreakingNewsAdapter adapter = new BreakingNewsAdapter(CMGApplication.getAppContext(), newsResponses);

        breakingNewsPager.setAdapter(adapter);

        // A single story cannot be swiped and does not auto-scroll. With two or more, the pager
        // advances every 4000 ms.
        if (adapter.getItemCount() <= 1) {
            breakingNewsPager.setPagingEnabled(false);
        } else {
            breakingNewsPager.setPagingEnabled(true);
            breakingNewsPager.setAutoScrollTime(4000);
            breakingNewsPager.startAutoScroll();
        }

        breakingNewsIndicator.setViewPager(breakingNewsPager);
        breakingNewsIndicator.setNewOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

                // When the selected index equals the story count (for example 3 with three
                // stories), the pager is sent back to page 0.
                if (i == newsResponses.size()) {
                    breakingNewsPager.setCurrentItem(0);

                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // One dot per story. Inactive dots use a 2 dp radius and the active dot 3 dp, converted to
        // pixels; the spacing of 10 is passed as is.
        breakingNewsIndicator.setLimitCount(newsResponses.size());
        breakingNewsIndicator.setRadius(Utils.calculateDpToPixel(2, getActivity()));
        breakingNewsIndicator.setRadiusActive(Utils.calculateDpToPixel(3, getActivity()));
        breakingNewsIndicator.setSpacing(10);

        // A single story shows no dots.
        if (newsResponses.size() > 1)
            breakingNewsIndicator.setVisibility(View.VISIBLE);
        else
            breakingNewsIndicator.setVisibility(View.GONE);


        breakingNewsIndicator.setFillColor(getResources().getColor(R.color.breaking_news_dot_color));
        breakingNewsIndicator.setStrokeColor(getResources().getColor(R.color.breaking_news_dot_ring));

        breakingNewsIndicator.fillNonActiveCircle(false);

        if (ivCloseBanner != null) {
            // Closing records the choice in BreakingNewsManager, so setupBreakingNewsBanner keeps
            // the banner hidden on this and later screens. Clearing hasBreakingNewsOnScreen stops
            // OrientationChangeBack from bringing it back.
            ivCloseBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BreakingNewsManager.INSTANCE.setUserClosedBreakingNews(true);
                    TransitionManager.beginDelayedTransition(test, new ChangeBounds());

                    breakingNewsRootView.setVisibility(View.GONE);
                    hasBreakingNewsOnScreen = false;
                }
            });
        }
        // Read by OrientationChangeBack to decide whether to show the banner again after rotation.
        hasBreakingNewsOnScreen = true;
    }

    /**
     * Uses the tag given to newInstance, or the default banner_ad_unit_id resource when that tag
     * is null. It goes through loadAd like an AdTagLoaded event, so the PIP check applies here
     * too.
     */
    private void setupAdBanner() {
        // Setup ad banner
        if (displayFooterAd) {
            if (adTag != null) {
                AdManagerAdView adView = AdsManager.createAdView(adTag, getActivity(), adViewHolder);
                final AdTagLoaded adTagLoaded = new AdTagLoaded(adView);
                adTagLoaded.url = adUrl;
                loadAd(adTagLoaded);
            } else {
                AdManagerAdView adView = AdsManager.createAdView(getString(R.string.banner_ad_unit_id), getActivity(), adViewHolder);
                final AdTagLoaded adTagLoaded = new AdTagLoaded(adView);
                adTagLoaded.url = adUrl;
                loadAd(adTagLoaded);
            }
        }
    }

    /**
     * Call the ElectionWidget
     *
     * @param event: TopElectionReadyEvent
     */
    @Subscribe
    public void onEvent(TopElectionReadyEvent event) {

        // The navigate-when-ready flag is cleared before posting, so one ready event leads to at
        // most one navigation to the elections hub.
        if (ElectionWidgetManager.INSTANCE.getNavigateToElectionsWhenReady()) {
            ElectionWidgetManager.INSTANCE.setNavigateToElectionsWhenReady(false);
            EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        } else {
            // The widget is shown now only if the frame already has height and there is no tab
            // bar. Otherwise needsElectionWidget defers it to onCreateView or to createTabBar.
            if (frame != null && frame.getHeight() > 0 && !hasTabBar) {
                peekElectionWidget();
                translateElectionWidget();
            } else {
                //The tab bar or the view creation will peek the election widget later
                needsElectionWidget = true;
            }
        }
    }

    private void setupAdBanner(String tag) {
        // Setup ad banner
        adTag = tag;

        AdManagerAdView adView = AdsManager.createAdView(tag, getActivity(), adViewHolder);
        AdTagLoaded adTagLoaded = new AdTagLoaded(adView);
        adTagLoaded.url = adUrl;
        loadAd(adTagLoaded);
    }

    /**
     * Shows the weather alerts on the home page, or hides the tooltip when there are none
     *
     * @param event: WeatherAlertReady
     */
    @Subscribe
    public void onEvent(WeatherAlertsReady event) {
        //If the fragment is the home fragment
        if (loadingFragment instanceof HomeFragment) {
            event.getAlert();

            if (UserPreference.INSTANCE.isInTestMode()) {
                WeatherManager.INSTANCE.getFakeWeatherAlertData();
            }

            // A missing alert, or a weather tab that has not been built yet, clears the badge
            // flag, which lets the temperature text show again.
            if ((event.getAlert() == null) || !(loadingFragment instanceof HomeFragment) || (weatherTabRootView == null)) {
                //We have no alerts to display
                isWeatherAlertsBadgeVisible = false;

                if ((llWeatherAlerts == null) || (getActivity() == null)) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llWeatherAlerts.setVisibility(View.GONE);
                    }
                });

            } else {
                // setupWeatherAlerts itself waits until the weather tab has been laid out and
                // returns early before then.
                setupWeatherAlerts();
            }
        }
    }

    /**
     * This is how additional pages start adding their adview into the list
     * @param event: LoadAdBannerEvent
     */
    @Subscribe
    public void onEvent(LoadAdBannerEvent event) {
        // Replaces whatever banner the holder shows, even when the footer ad was off at creation,
        // because loadAdView removes all child views first.
        setupAdBanner(event.getAdTag());
    }

    @Subscribe
    public void onEvent(TemperatureSettingChangeEvent event) {

        if (weatherTextView != null) {

            // Reads the temperature on the thread that posted the event, unlike the tab-bar build,
            // which reads it on the executor.
            String temp = WeatherManager.INSTANCE.getCurrentTemp() + "°";
            weatherTextView.setText(temp);

        } else {

            // No temperature label exists yet, so the whole tab bar is rebuilt, which reads the
            // temperature itself.
            createTabBar(true);
        }
    }

    /**
     * One-shot listener: the first global layout in which the holder has a non-zero height posts
     * AdLayoutSizeChangeEvent, then the listener removes itself. It is installed again after each
     * ad view is inserted.
     */
    private void listenForAdLayoutChange() {
        if (adViewHolder == null) return;

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (adViewHolder != null && adViewHolder.getHeight() > 0) {
                    EventBus.getDefault().post(new AdLayoutSizeChangeEvent());
                    adViewHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutListener = null;
                }
            }
        };

        adViewHolder.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }


    /**
     * Precondition: loadingFragment is a PagerFragment. Any other type throws ClassCastException,
     * and a null fragment throws NullPointerException.
     */
    public boolean isDisplayingWeather() {
        return ((PagerFragment) loadingFragment).isDisplayingWeather();
    }

    /**
     * Like the next method, this expects loadingFragment to be a WebFragment and forwards to it.
     */
    public boolean canGoBack() {
        return ((WebFragment) loadingFragment).canGoBack();
    }

    public void goBack() {
        ((WebFragment) loadingFragment).goBack();
    }

    public Fragment getCurrentFragment() {
        // Returns a new, unattached Fragment instead of null, so callers always get an object to
        // test with instanceof.
        if (loadingFragment == null) return new Fragment();
        else return loadingFragment;
    }

    public int getFooterHeight() {
        // Returns 0 before the view exists and before the first layout.
        if (footerRoot == null) return 0;

        return footerRoot.getHeight();
    }

    @Subscribe
    public void onEvent(InjectableViewEvent injectableViewEvent) {

        if (injectableView == null) return;

        // The event's visibility flag maps true to VISIBLE and false to GONE.
        if (injectableViewEvent.isVisibility())
            injectableView.setVisibility(View.VISIBLE);
        else
            injectableView.setVisibility(View.GONE);

    }

    @Subscribe
    public void onEvent(AddCarouselItemEvent addCarouselItemEvent) {
        // The home page's live-stream carousel opens for the item; a later item replaces it.
        if (!(loadingFragment instanceof HomeFragment)) return;
        // replace rather than add, so only one carousel exists at a time. commit runs
        // asynchronously.
        getChildFragmentManager().beginTransaction().replace(R.id.carousel_fragment_holder,
                CarouselFragment.newInstance(addCarouselItemEvent.getCoreItem())).commit();
    }

    @Subscribe
    public void onEvent(CurrentZipCodeEvent currentZipCodeEvent) {

        currentZipCode = currentZipCodeEvent.getZipcode();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(WeatherModel event) {

        // Delivered on the main thread. Because the event is sticky, the last model posted before
        // registration arrives as soon as this fragment registers. Both cached icons are dropped
        // so the rebuilt tab loads icons for the new conditions.
        if (hasTabBar) {
            colorWeatherDrawable = null;
            bwWeatherIcon = null;
            createTabBar(true);
        }
    }

    /*
     * Developer Testing Tag
     *
     */
    @Subscribe
    public void onEvent(UpdateDevTagEvent updateDevTagEvent) {
        // devText is bound in onCreateView only in test mode.
        devText.setText(updateDevTagEvent.newDevText);

    }

    @Subscribe
    public void onEvent(AdChangeEvent event) {

        // In PIP the banner is hidden and nothing is loaded.
        if (isInPipMode) {
            adViewHolder.setVisibility(View.GONE);
            return;
        }

        if (event.isShowAd()) {
            if (event.getAdTag() != null) {

                // A forced refresh skips the duplicate check. Otherwise the same tag plus the same
                // or an absent URL returns early. Example: adTag "a" and adUrl "u"; an event with
                // tag "a" and URL null returns. When adUrl is null, this check never matches.
                if (!event.isForceRefresh()) {
                    // If we are already showing that ad, don't display it again
                    if ((adTag != null) && adTag.equals(event.getAdTag())) {
                        if ((adUrl != null) && ((adUrl.equals(event.getUrl())) || (event.getUrl() == null))) {
                            return;
                        }
                    }
                }

                // An event aimed at another screen, named by its simple class name, is ignored.
                if ((event.getFragmentSimpleName() != null) && (loadingFragment != null) && (!event.getFragmentSimpleName().equals(loadingFragment.getClass().getSimpleName())))
                    return;

                // The new tag is stored before loading, so the next event with this tag counts as
                // a duplicate.
                adTag = event.getAdTag();
                AdManagerAdView adView = AdsManager.createAdView(event.getAdTag(), getActivity(), adViewHolder);
                loadAdView(adView, null, event.getUrl());
            }
        } else {
            // Hiding also posts ResetAdLoadBoolEvent to whoever tracks whether an ad load is
            // pending.
            adViewHolder.setVisibility(View.GONE);
            EventBus.getDefault().post(new ResetAdLoadBoolEvent());
        }
    }

    /*
     * Orientation Change
     *
     */
    @Subscribe
    public void onEvent(OrientationChange onOrientationChange) {
        // Rotation hides the chrome. The breaking-news banner is hidden only if this instance
        // shows breaking news at all.
        if (adViewHolder != null)
            adViewHolder.setVisibility(View.GONE);

        if (tabLayout != null)
            tabLayout.setVisibility(View.GONE);

        if (llWeatherAlerts != null)
            llWeatherAlerts.setVisibility(View.GONE);

        if (showBreakingNews)
            breakingNewsRootView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(OrientationChangeBack onOrientationChangeBack) {

        // Nothing comes back while in PIP. The weather tooltip is not restored here, and breaking
        // news returns only if it is still on screen.
        if (isInPipMode) return;

        if (adViewHolder != null)
            adViewHolder.setVisibility(View.VISIBLE);

        if (tabLayout != null)
            tabLayout.setVisibility(View.VISIBLE);

        if (hasBreakingNewsOnScreen)
            breakingNewsRootView.setVisibility(View.VISIBLE);
    }


    /* Picture in Picture
     */
    @Subscribe
    public void onEvent(PipEvent pipEvent) {

        isInPipMode = pipEvent.isInPipMode;
    }

    private void loadAdView(AdManagerAdView adView, String routeFragment, String url) {

        // A route that names a different screen drops the ad. A null route passes this check.
        if ((loadingFragment != null) && (routeFragment != null) && (!routeFragment.equals(loadingFragment.getClass().getSimpleName())))
            return;

        // A StoryLoaderFragment screen never gets a banner.
        if ((loadingFragment != null) && loadingFragment.getClass().getSimpleName().equals("StoryLoaderFragment"))
            return;

        if (adViewHolder == null) return;

        adViewHolder.setVisibility(View.VISIBLE);

        // Both branches clear the holder and add the new view. The second also swallows any
        // exception from addView, such as the IllegalStateException thrown when the view already
        // has a parent.
        if ((loadingFragment != null) && (routeFragment != null) && (routeFragment.equals(loadingFragment.getClass().getSimpleName()))) {
            adViewHolder.removeAllViews();
            adViewHolder.addView(adView);
        } else {

            try {

                adViewHolder.removeAllViews();
                adViewHolder.addView(adView);
            } catch (Exception ignored) {

            }
        }
        // Installed after insertion, so the first non-zero height of the new ad is the one
        // reported.
        listenForAdLayoutChange();
        int adBackgroundColor = 0;
        // The value passed on is 0 or the resource id R.color.black, not a resolved colour.
        if (getResources() != null) adBackgroundColor = R.color.black;

        AdsManager.getInstance(CMGApplication.getAppContext()).loadBannerAd(AdSize.BANNER, adView, adViewHolder, url, adBackgroundColor);
    }

    @Subscribe
    public void loadAd(AdTagLoaded event) {
        // Used both as an event handler and as a direct call from setupAdBanner. PIP mode or a
        // missing view skips the load.
        if (!isInPipMode && event.getAdView() != null) {
            AdManagerAdView adView = event.getAdView();
            adView.getAdUnitId();
            String fragmentRouteName = event.getCallingFragment();

            loadAdView(adView, fragmentRouteName, event.url);
        }
    }


    /*
     * Navigation Related
     *
     */

    @Subscribe
    public void onEvent(final LoadTabBarEvent loadTabBarEvent) {

        // Don't refresh the tab bar if we aren't showing it
        // This happens while in pip mode
        if (isInPipMode) return;

        // An empty or missing item list leaves the current tab bar as it is.
        final List<Item> items = loadTabBarEvent.getItems();
        if (items == null || items.isEmpty()) {
            return;
        }
        boolean hasHome = false;
        // The home entry is matched without regard to case.
        for (Item tabItem : items) {
            if ((tabItem != null) && tabItem.getDataSourceIdentifier().toLowerCase().equals("home")) {
                hasHome = true;
            }
        }

        // A missing home entry is put first in the event's own list. Example: [weather, video]
        // becomes [home, weather, video].
        if (!hasHome) {
            Item tabItem = new NavigationModel().new Item();
            tabItem.setDataSourceIdentifier("home");
            tabItem.setIcon("home");
            tabItem.setTitle(getActivity().getResources().getString(R.string.footer_home_title));
            items.add(0, tabItem);
        }

        // Stored in FooterBarManager because createTabBar and every click handler read the items
        // from there, the click handlers by index.
        FooterBarManager.getInstance().setItems(items);

        createTabBar(false);
    }

    @Subscribe
    public void onEvent(RefreshToolBarEvent refreshToolBarEvent) {

        // Events naming a different screen are ignored; events that name no screen apply here.
        if ((loadingFragment != null) && (refreshToolBarEvent.getCallingFragment() != null) && (!refreshToolBarEvent.getCallingFragment().equals(loadingFragment.getClass().getSimpleName())))
            return;

        // An empty data-source name keeps the current highlight.
        if ((refreshToolBarEvent.getDataSourceName() != null) && (!refreshToolBarEvent.getDataSourceName().isEmpty()))
            dataSource = refreshToolBarEvent.getDataSourceName();

        // refresh tab bar if we display one
        if (hasTabBar && !refreshToolBarEvent.isHideFooterBar())
            createTabBar(false);

        // hide tab bar if necessary
        if (refreshToolBarEvent.isHideFooterBar() && (tabLayout != null))
            tabLayout.setVisibility(View.GONE);

        //hide the weather alerts bar if necessary
        if (refreshToolBarEvent.isHideWeatherAlertsBar() && (llWeatherAlerts != null))
            llWeatherAlerts.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(DarkModeChange darkModeChange) {
        // A rebuild resolves the tab colours from resources again, which picks up the new theme.
        if (hasTabBar) {
            createTabBar(false);
        }
    }

    @Subscribe
    public void onEvent(ShowBreakingNewsEvent event) {
        completeBreakingNewsBanner(event.newsResponses);
    }

    @Subscribe
    public void onEvent(RemoveTestingTagEvent event) {
        if (event.isRemoveBar()) {
            // devTag is cleared in onDestroyView, so this handler expects a live view.
            devTag.setVisibility(View.GONE);
        } else {
            devTag.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onEvent(final CloseElectionWidgetEvent closeElectionWidgetEvent) {
        // translateElectionWidget toggles, so a close request while the widget is already down
        // must be ignored or it would open the widget.
        if (!electionWidgetUp) {
            return;
        }

        translateElectionWidget();
    }

    /**
     * Toggles the widget between open and closed. Positions use measured heights: closed = frame +
     * spacer - header, leaving only the header visible; open = frame + spacer - whole widget.
     * Example: frame 1600, spacer 120, header 120, widget 600 give 1600 closed and 1120 open. The
     * flag flips as soon as the slide starts, so a second tap during the 1000 ms slide sends the
     * widget back.
     */
    private void translateElectionWidget() {
        int oldTop;

        int electionHeaderHeight = 0;
        int electionWidgetLayoutHeight = 0;
        int spacerLayoutHeight = 0;

        oldTop = frame.getMeasuredHeight();

        electionHeaderHeight = rlElectionHeader.getMeasuredHeight();
        electionWidgetLayoutHeight = electionWidgetLayout.getMeasuredHeight();
        spacerLayoutHeight = flElectionSpacer.getMeasuredHeight();

        //Check whether the widget is up or down, then flip the arrow and slide it

        if (electionWidgetUp) {

            //Vertical flip Graphics Utility
            GraphicsUtils.flipVertically(ivTopButtonArrow);

            ObjectAnimator closeBannerAnimation = ObjectAnimator.ofFloat(electionWidgetLayout, "translationY", oldTop + spacerLayoutHeight - electionHeaderHeight);
            closeBannerAnimation.setDuration(1000); // duration of animation
            closeBannerAnimation.start();

            electionWidgetUp = false;

        } else {

            //Vertical flip Graphics Utility
            GraphicsUtils.flipVertically(ivTopButtonArrow);

            ObjectAnimator openBannerAnimation =
                    ObjectAnimator.ofFloat(electionWidgetLayout, "translationY", oldTop + spacerLayoutHeight - electionWidgetLayoutHeight);
            openBannerAnimation.setDuration(1000); // duration of animation
            openBannerAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            openBannerAnimation.start();

            electionWidgetUp = true;
        }
    }

    /**
     * A plain thread sleeps 10 s, then toggles the widget on the UI thread unless the header was
     * tapped. peekElectionWidget's layout listener marks the widget up, so when no other toggle
     * happened in between, this call closes it.
     */
    public void timeCloseElectionWidget() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                SystemClock.sleep(10000);

                if (userClickedElectionWidget) {
                    return;
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null frame means the view was destroyed while the thread slept.
                            if (frame != null) translateElectionWidget();

                        }
                    });
                }
            }
        }).start();


    }

    @SuppressLint("ResourceType")
    public void peekElectionWidget() {

        if ((getActivity() == null) || hasCalledElectionWidget) return;

        if (!(loadingFragment instanceof HomeFragment)) return;

        hasCalledElectionWidget = true;
        needsElectionWidget = false;
        ivCircleMore.setColorFilter(android.R.color.white, PorterDuff.Mode.SCREEN);
        ivArrowMore.setColorFilter(android.R.color.white, PorterDuff.Mode.SCREEN);

        // Dark mode uses the blue header background and different multiply tints for the "more"
        // icons.
        if (DarkModeManager.INSTANCE.isDarkMode(getActivity())) {
            rlElectionHeader.setBackgroundResource(R.drawable.rounded_rectangle_top_blue);

            ivCircleMore.setColorFilter(Color.rgb(158, 158, 158), PorterDuff.Mode.MULTIPLY);
            ivArrowMore.setColorFilter(Color.rgb(33, 43, 74), PorterDuff.Mode.MULTIPLY);
        } else {
            rlElectionHeader.setBackgroundResource(R.drawable.rounded_rectangle_top);
            ivCircleMore.setColorFilter(Color.rgb(82, 82, 82), PorterDuff.Mode.MULTIPLY);
            ivArrowMore.setColorFilter(Color.rgb(239, 239, 239), PorterDuff.Mode.MULTIPLY);
        }

        electionWidgetLayout.setVisibility(View.INVISIBLE);

        ElectionRaceModel model = ElectionWidgetManager.INSTANCE.getTopRace();

        if ((model == null) || (model.getRace() == null)) return;

        List<Candidate> candidates = model.getRace().getCandidates();

        // Only three rows are built, so the "see more" row appears only when there are more than
        // three candidates.
        if (candidates.size() > 3) {
            rlSeeMoreCandidates.setVisibility(View.VISIBLE);
        }

        float fontSize = ElectionWidgetUtil.getSmartHeaderFontSize(getActivity());
        tvElectionHeaderName.setTextSize(fontSize);
        tvElectionHeaderName.setText(model.getRace().getRaceName());

        candidateListLayout.removeAllViews();

        //Check candidates list first for valid image...

        boolean allBlankImages = true;
        for (int i = 0; i < candidates.size(); i++) {
            if (candidates.get(i).getCandidateImage() != null) {
                allBlankImages = false;
                break;
            }
        }
        //Setup candidate widget, showing at most three candidates
        for (int i = 0; i < candidates.size(); i++) {
            if (i == 3) break;

            View sliceView = getActivity().getLayoutInflater().inflate(R.layout.election_candidate_item, null);

            ImageView ivCandidateImage = sliceView.findViewById(R.id.iv_candidate_image);
            TextView tvPercent = sliceView.findViewById(R.id.tv_percent_number);
            TextView tvCandidateName = sliceView.findViewById(R.id.tv_candidate_name);
            TextView tvCandidateParty = sliceView.findViewById(R.id.tv_candidate_party);
            TextView tvVoteCount = sliceView.findViewById(R.id.tv_vote_count);
            TextView tvIncumbent = sliceView.findViewById(R.id.tv_incumbent);

            String candidateName = candidates.get(i).getCandidateName();
            String candidateParty = candidates.get(i).getCandidateParty();

            String imgUrl = candidates.get(i).getCandidateImage();
            int votes = candidates.get(i).getCandidateVotes();

            tvCandidateName.setText(candidateName);
            if (candidates.get(i).isIncumbent()) {
                tvIncumbent.setVisibility(View.VISIBLE);
            }
            // "%,d" inserts grouping separators for the default locale: 12345 becomes "12,345
            // votes" in an English locale.
            tvVoteCount.setText(String.format("%,d", votes) + " votes");

            SeekBar liveResultSeek = null;

            // The party chooses which of the three bars shows and the colour of the percentage.
            // "rep" and "dem" match without regard to case; other parties are shown upper-cased; a
            // null party gets the "other" bar and an empty label.
            if (candidateParty != null) {
                if (candidateParty.toLowerCase().equals("rep")) {
                    liveResultSeek = sliceView.findViewById(R.id.sb_seekbar_gop);
                    tvCandidateParty.setText("REP");
                    tvPercent.setTextColor(getActivity().getResources().getColor(R.color.gop_red));
                } else if (candidateParty.toLowerCase().equals("dem")) {
                    tvCandidateParty.setText("DEM");
                    liveResultSeek = sliceView.findViewById(R.id.sb_seekbar_dem);
                    tvPercent.setTextColor(getActivity().getResources().getColor(R.color.dem_blue));
                } else {
                    tvCandidateParty.setText(candidateParty.toUpperCase());
                    liveResultSeek = sliceView.findViewById(R.id.sb_seekbar_other);
                    tvPercent.setTextColor(getActivity().getResources().getColor(R.color.independent_color));
                }
            } else {
                liveResultSeek = sliceView.findViewById(R.id.sb_seekbar_other);
                tvCandidateParty.setText("");
                tvPercent.setTextColor(getActivity().getResources().getColor(R.color.independent_color));
            }

            float number = candidates.get(i).getCandidatePercentage();

            liveResultSeek.setVisibility(View.VISIBLE);
            // The bar takes the percentage truncated to int, while the text shows the float: 48.7
            // gives progress 48 and "48.7%".
            liveResultSeek.setProgress((int) number);
            liveResultSeek.setEnabled(false);

            tvPercent.setText(number + "%");

            if (allBlankImages) {
                ivCandidateImage.setVisibility(View.GONE);
            } else {
                if ((imgUrl != null) && !imgUrl.isEmpty()) {
                    loadCandidateImage(ivCandidateImage, imgUrl);
                }
            }

            candidateListLayout.addView(sliceView);
        }

        int totalVotes = model.getRace().getVotes();
        int precinctTotal = model.getRace().getPrecinctsTotal();
        float precinctsPercent = model.getRace().getPrecinctsPercent();
        int precinctsReporting = model.getRace().getPrecinctsReporting();

        TextView raceTotalPercent = electionWidgetLayout.findViewById(R.id.tv_total_percent);
        TextView raceTotalvotes = electionWidgetLayout.findViewById(R.id.tv_total_votes);
        TextView raceTotalreporting = electionWidgetLayout.findViewById(R.id.tv_total_reported);
        SeekBar totalRaceVotesSeek = electionWidgetLayout.findViewById(R.id.sb_total_votes);

        totalRaceVotesSeek.setProgress((int) precinctsPercent);
        totalRaceVotesSeek.setEnabled(false);
        // Example text: "85 of 120 Precincts Reporting".
        raceTotalreporting.setText(precinctsReporting + " of " + precinctTotal + " Precincts Reporting");
        raceTotalvotes.setText(String.format("%,d", totalVotes) + " votes");
        raceTotalPercent.setText(precinctsPercent + "%");

        electionWidgetLayout.setVisibility(View.VISIBLE);


        //Now force the layout to act like the beginning state, so the height can be correctly calculated
        final ViewTreeObserver.OnGlobalLayoutListener[] layoutListener = new ViewTreeObserver.OnGlobalLayoutListener[1];

        layoutListener[0] = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener[0]);

                int oldTop = 0;

                oldTop = frame.getMeasuredHeight();
                int electionHeaderHeight;
                int electionWidgetLayoutHeight;

                // The widget starts fully open, so the flag is set to match. Without that, the
                // next toggle would slide the widget the wrong way.
                electionWidgetUp = true;

                electionHeaderHeight = rlElectionHeader.getMeasuredHeight();
                electionWidgetLayoutHeight = electionWidgetLayout.getMeasuredHeight();

                // Places the widget's bottom at the frame's bottom. Example: frame 1600 and widget
                // 600 give Y 1000.
                electionWidgetLayout.setY(oldTop - electionWidgetLayoutHeight);
                electionWidgetLayout.setVisibility(View.VISIBLE);

                try {
                    // The spacer stays invisible but takes the header's height, reserving room
                    // that every later position calculation adds back.
                    flElectionSpacer.setVisibility(View.INVISIBLE);
                    ViewGroup.LayoutParams spacerLayoutParams = flElectionSpacer.getLayoutParams();
                    spacerLayoutParams.height = electionHeaderHeight;
                    flElectionSpacer.setLayoutParams(spacerLayoutParams);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener[0]);

        //Tapping anywhere on the widget opens the elections landing page
        totalVotesSeekbarParent.setOnClickListener(view -> {
            NewsEvent event = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> cdValues = new HashMap<>();
                    cdValues.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_election_widget_tap");
                    cdValues.put("&cm9", "1");
                    cdValues.put("&ea", "ElectionWidgetClick");
                    cdValues.put("&el", "election-campaign-landing");
                    cdValues.put("&ec", "app: interaction");
                    return cdValues;
                }
            };

            AnalyticsManager.getInstance(getActivity()).sendAnalyticEvent(event, true);

            EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        });

        totalVotesParent.setOnClickListener(view -> {
            NewsEvent event = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> cdValues = new HashMap<>();
                    cdValues.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_election_widget_tap");
                    cdValues.put("&cm9", "1");
                    cdValues.put("&ea", "ElectionWidgetClick");
                    cdValues.put("&el", "election-campaign-landing");
                    cdValues.put("&ec", "app: interaction");
                    return cdValues;
                }
            };

            AnalyticsManager.getInstance(getActivity()).sendAnalyticEvent(event, true);

            EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        });


        rlSeeMoreCandidates.setOnClickListener(view -> {
            NewsEvent event = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> cdValues = new HashMap<>();
                    cdValues.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_election_widget_tap");
                    cdValues.put("&cm9", "1");
                    cdValues.put("&ea", "ElectionWidgetClick");
                    cdValues.put("&el", "election-campaign-landing");
                    cdValues.put("&ec", "app: interaction");
                    return cdValues;
                }
            };

            AnalyticsManager.getInstance(getActivity()).sendAnalyticEvent(event, true);

            EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        });

        candidateListLayout.setOnClickListener(view -> {
            NewsEvent event = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> cdValues = new HashMap<>();
                    cdValues.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_election_widget_tap");
                    cdValues.put("&cm9", "1");
                    cdValues.put("&ea", "ElectionWidgetClick");
                    cdValues.put("&el", "election-campaign-landing");
                    cdValues.put("&ec", "app: interaction");
                    return cdValues;
                }
            };

            AnalyticsManager.getInstance(getActivity()).sendAnalyticEvent(event, true);

            EventBus.getDefault().post(new ElectionPageEvent("elections_hub"));
        });
    }

    /**
     * Loads the image with Picasso, then makes it round. A square with the short side's length is
     * cut out: from the top-left corner for portrait images and centred horizontally otherwise.
     * Example: 300x200 gives a 200 square starting at x 50.
     */
    private void loadCandidateImage(final ImageView imgView, String url) {
        Picasso.get().load(url).into(imgView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {

                if (getActivity() == null) return;

                Bitmap bmp = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                // Works on a mutable ARGB_8888 copy, leaving the bitmap in the loaded drawable
                // untouched.
                Bitmap originalBitmap = bmp.copy(Bitmap.Config.ARGB_8888, true);
                int minVal = Math.min(originalBitmap.getHeight(), originalBitmap.getWidth());
                int radius = minVal / 2;
                int diameter = radius * 2;

                Bitmap bmap = null;

                if (originalBitmap.getWidth() < originalBitmap.getHeight())
                    bmap = Bitmap.createBitmap(originalBitmap, 0, 0, diameter, diameter);
                else
                    bmap = Bitmap.createBitmap(originalBitmap, (originalBitmap.getWidth() - diameter) / 2, 0, diameter, diameter);

                Paint p = new Paint();
                p.setColor(Color.WHITE);

                Canvas canvas = new Canvas(bmap);
                canvas.drawBitmap(bmap, 0, 0, new Paint());

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                // A stroke as wide as the diameter, drawn on a circle of radius r + r, covers the
                // band from r to 3r around the centre. This paints every pixel outside the inner
                // circle in the background colour. Example: r = 100 covers 100 to 300 px from the
                // centre.
                paint.setStrokeWidth(diameter);
                paint.setColor(getResources().getColor(R.color.main_background));


                canvas.drawCircle(radius, radius, radius + (diameter / 2), paint);

                // Stroke width 0 draws a one-pixel hairline, giving the avatar a grey outline.
                paint.setStrokeWidth(0);
                paint.setColor(getResources().getColor(R.color.meteorologist_gray));
                canvas.drawCircle(radius, radius, radius, paint);

                imgView.setImageBitmap(bmap);
            }

            @Override
            public void onError(Exception e) {

                e.printStackTrace();

                if (getActivity() == null) return;

                Drawable placeholder = imgView.getDrawable();

                // On failure, a blank 80x80 image gets the same mask. Its radius is 40, and a
                // stroke of 40 centred at 60 covers 40 to 80 px from the centre, which reaches the
                // corners about 57 px away.
                Bitmap bmp = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);


                int minVal = Math.min(bmp.getHeight(), bmp.getWidth());
                int radius = minVal / 2;


                Paint p = new Paint();
                p.setColor(Color.WHITE);

                Canvas canvas = new Canvas(bmp);
                canvas.drawBitmap(bmp, 0, 0, new Paint());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(radius);
                paint.setColor(getResources().getColor(R.color.main_background));

                canvas.drawCircle(radius, radius, radius + radius / 2, paint);

                paint.setStrokeWidth(0);
                paint.setColor(getResources().getColor(R.color.meteorologist_gray));
                canvas.drawCircle(radius, radius, radius, paint);

                imgView.setImageBitmap(bmp);
            }
        });
    }

    public void showBreakingNews(boolean shouldShow) {
        // Only toggles visibility. hasBreakingNewsOnScreen is left as it is.
        if (shouldShow) breakingNewsRootView.setVisibility(View.VISIBLE);
        else breakingNewsRootView.setVisibility(View.GONE);
    }

    public void showTabBar(boolean displayTabBar) {

        // Does nothing before the view exists or after it is destroyed.
        if (tabLayout == null) return;

        if (displayTabBar) {
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

    }


    /**
     * Per-button state for one tab. isColored selects the coloured icon when highlighted. isPNG is
     * set for the weather tab and for icons loaded from a URL, and makes the deselected tint leave
     * the image unchanged. isWeatherIcon sends the button through the weather-icon path.
     */
    class FooterButton {

        View callToActionView;
        boolean isColored;
        boolean isPNG = false;
        boolean isWeatherIcon;

        public FooterButton(View callToActionView) {
            this.callToActionView = callToActionView;
        }
    }

    /**
     * Create the Tab Bar
     */
    private void createTabBar(final boolean isWeatherRefresh) {

        final List<Item> items = FooterBarManager.getInstance().getItems();

        if ((items == null) || items.isEmpty()) {
            return;
        }

        // Returns when detached. The context is captured for the ad-tag lookup in the home click
        // handler.
        final Context context = getActivity();
        if (context == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (tabLayout == null) return;

                // Old buttons are removed so that repeated rebuilds (weather, theme, toolbar
                // refresh) do not stack new buttons after old ones.
                if (tabLayout.getChildCount() > 0) {
                    tabLayout.removeAllViews();
                }
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                param.weight = 1;
                int size;
                // Phones show at most five buttons: seven items give five buttons, and items 5 and
                // 6 are not shown. Tablets show every item.
                if (!Utils.isTablet(getActivity())) {
                    size = items.size();
                    if (size > 5) {
                        size = 5;
                    }
                } else {
                    size = items.size();
                }

                final int textColor = ContextCompat.getColor(getActivity(), R.color.tabbar_inactive);
                final int textBackgroundColor = ContextCompat.getColor(getActivity(), R.color.main_background);
                int textHighlightColor = ContextCompat.getColor(getActivity(), R.color.tabbar_active);
                int backgroundHighlightColor = ContextCompat.getColor(getActivity(), R.color.main_background);
                for (int i = 0; i < size; i++) {

                    final Item item = items.get(i);


                    View callToActionView = getActivity().getLayoutInflater().inflate(R.layout.call_to_action_button, null);

                    final FooterButton footerButton = new FooterButton(callToActionView);
                    callToActionView.setLayoutParams(param);
                    footerButton.isColored = item.isColorIcon();

                    final ImageView icon = callToActionView.findViewById(R.id.iv_icon);

                    final TextView callToActionTextView = callToActionView.findViewById(R.id.tv_call_action);
                    final String itemTitle = item.getTitle();
                    callToActionTextView.setText(itemTitle);

                    final int finalI = i;

                    //The weather button shows the current temperature instead of a plain icon
                    if (item.getDataSourceIdentifier().equals(WEATHER_TAB_BAR)) {

                        footerButton.isWeatherIcon = true;
                        // Overwritten on every build, so the weather fields always refer to the
                        // newest weather button.
                        weatherTabRootView = (LinearLayout) callToActionView;

                        ImageView iconColored = callToActionView.findViewById(R.id.iv_weather_icon);

                        weatherTextView = callToActionView.findViewById(R.id.tv_weather_temp);

                        View llWeatherButton = callToActionView.findViewById(R.id.ll_weather_button);

                        // The temperature is read on the executor and applied on the main thread.
                        // It is shown only when it is non-null and the alerts badge is not up, or
                        // alerts were seen on the weather page. This matches setupWeatherAlerts,
                        // which hides the temperature when it shows the badge.
                        executor.execute(() -> {
                            Integer temp = WeatherManager.INSTANCE.getCurrentTemp();
                            String newtemp = temp + "°";

                            handler.post(() -> {
                                if ((temp != null) && (!isWeatherAlertsBadgeVisible || WeatherManager.seenWeatherAlertsOnWeatherPage)) {
                                    weatherTextView.setText(newtemp);

                                    if (weatherTextView.getVisibility() != View.VISIBLE) {
                                        weatherTextView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        });

                        //Wait until the button is laid out before placing the weather alerts
                        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                // A non-zero width marks the first real layout. The listener then
                                // removes itself and sets weatherTabDisplayed, which
                                // setupWeatherAlerts needs.
                                if ((callToActionView != null) && (callToActionView.getWidth() > 0)) {

                                    weatherTabDisplayed = true;
                                    callToActionView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    if (llWeatherAlerts != null) {
                                        setupWeatherAlerts();
                                    } else {
                                        if (llWeatherAlerts != null) {
                                            llWeatherAlerts.setVisibility(View.GONE);
                                        }
                                        isWeatherAlertsBadgeVisible = false;
                                    }
                                }
                            }
                        };

                        callToActionView.getViewTreeObserver().addOnGlobalLayoutListener(listener);
                        llWeatherButton.setVisibility(View.VISIBLE);
                        icon.setVisibility(View.GONE);

                        // Marks the weather button so its deselected state keeps the icon's own
                        // colours.
                        footerButton.isPNG = true;
                    } else {
                        // A valid icon URL is loaded remotely and tinted with the inactive colour
                        // once loaded. Anything else uses the bundled drawable from IconManager.
                        if ((URLUtil.isValidUrl(item.getIcon())) && (item.getIcon() != null) && !item.getIcon().isEmpty()) {
                            Picasso.get().load(item.getIcon()).into(icon, new Callback() {
                                @Override
                                public void onSuccess() {
                                    Drawable placeholder = icon.getDrawable();

                                    if (placeholder != null) {
                                        placeholder.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                                        icon.setImageDrawable(placeholder);
                                        footerButton.isPNG = true;
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    Log.d(TAG, "Error loading weather icon");
                                }
                            });

                        } else {
                            Drawable placeholder = IconManager.getInstance().getDrawable(getActivity(), item, false);
                            icon.setImageDrawable(placeholder);
                        }

                        // This check sits only in the non-weather branch, so a pending election
                        // widget is shown here when the last visible item is not the weather tab.
                        // The widget is then closed automatically after 10 s.
                        if ((i == size - 1) && needsElectionWidget) {
                            peekElectionWidget();
                            timeCloseElectionWidget();
                        }
                    }

                    // Pressing highlights the button. CANCEL, or UP after the finger left the
                    // button, removes the highlight. A MOVE outside the button marks the press as
                    // cancelled. Returning false lets the click listener still receive the tap.
                    callToActionView.setOnTouchListener(new View.OnTouchListener() {
                        Rect viewRectangle;
                        boolean buttonCanceled;


                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {

                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                changeStateButton(footerButton, true, item);

                                viewRectangle = new Rect(view.getLeft(),
                                        view.getTop(),
                                        view.getRight(),
                                        view.getBottom());

                            } else if ((motionEvent.getAction() == MotionEvent.ACTION_CANCEL) ||
                                    ((motionEvent.getAction() == MotionEvent.ACTION_UP) && buttonCanceled)) {
                                changeStateButton(footerButton, false, item);
                            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                                // viewRectangle is in parent coordinates, so the touch's local x
                                // and y are shifted by the view's left and top first. Example: a
                                // button at left 200 with the touch at x 50 tests 250.
                                if (!viewRectangle.contains(view.getLeft() + (int) motionEvent.getX(),
                                        view.getTop() + (int) motionEvent.getY())) {
                                    buttonCanceled = true;
                                }

                                callToActionTextView.setTextColor(textHighlightColor);
                                callToActionView.setBackgroundColor(backgroundHighlightColor);

                            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                //The home button doesn't change to an active state
                                if ("home".equals(item.getDataSourceIdentifier().toLowerCase()))
                                    return false;


                                Drawable placeholder = icon.getDrawable();
                                if ((placeholder != null) && !footerButton.isColored) {
                                    placeholder.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                                    icon.setImageDrawable(placeholder);
                                } else if (footerButton.isColored) {
                                    Drawable coloredIcon = IconManager.getInstance().getDrawable(getActivity(), item, true);
                                    icon.setImageDrawable(coloredIcon);
                                }

                                callToActionTextView.setTextColor(textColor);
                                callToActionView.setBackgroundColor(textBackgroundColor);
                            }

                            return false;
                        }
                    });

                    NavigationModel.Item navItem = item;


                    callToActionView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            NavigationManager.lastItemClicked = null;
                            Item navigationItem;

                            try {
                                // The item is looked up by index at click time, so a list replaced
                                // by a later rebuild is used. Any exception here, such as an index
                                // out of range, drops the click.
                                navigationItem = (Item) FooterBarManager.getInstance().getItems().get(finalI);
                                EventBus.getDefault().post(new HighlightNavDrawerSelectionEvent(navigationItem));
                            } catch (Exception e) {
                                return;
                            }

                            // Read before navigating: the Home tab pops this screen at once and
                            // detaches it.
                            int backStackCount = getFragmentManager().getBackStackEntryCount();
                            NavigationManager.getInstance().navigateTo(navigationItem, 3);
                            // A home click reopens PVP if it is closed (playing it when autoplay
                            // is on or it was playing before), refreshes weather, hides the share
                            // icon, re-runs breaking news on the fragment tagged "HomeFragment"
                            // (ignoring any failure), posts KillActivityEvent unless PIP is
                            // active, resets the home flags and picks a new contextual ad URL.
                            if(navigationItem.getDatasourceIdentifier().equals("home")){
                                //If the Home Button is pressed,
                                if((!HomeActivity.isPVPOpen)&&(getActivity() instanceof  HomeActivity)) {
                                    //Check if then open the PVP the screen
                                    EventBus.getDefault().post(new ChangePVPStateEvent(PVPManager.INSTANCE.shouldShowPVP(null, true)));
                                    //and if needed, start playing the Video
                                    if (Utils.shouldAutoPlay(CMGApplication.context) || PVPManager.INSTANCE.getPvpWasPlayingBeforeClosing()) {
                                        if (getActivity() instanceof HomeActivity) {
                                            ((HomeActivity) getActivity()).playPvpVideo();
                                        }
                                    }
                                }
                                //Also do this for the homepage calls.
                                WeatherManager.INSTANCE.shouldUpdateWeather();
                                UpdateNavigationIconStateEvent updateNavigationIconStateEvent = new UpdateNavigationIconStateEvent();
                                updateNavigationIconStateEvent.setHideShareIcon(true);
                                EventBus.getDefault().post(updateNavigationIconStateEvent);

                                try {
                                    ((CarouselHoldingFragment) (getFragmentManager().findFragmentByTag("HomeFragment"))).initBreakingNews();

                                } catch (Exception ignored) {

                                }

                                if (!NavigationPresenter.isPipActive) {
                                    EventBus.getDefault().post(new KillActivityEvent());
                                }

                                HomeFragment.openedFromDeeplink = false;
                                NavigationPresenter.homeActivityOnVideoList = false;
                                adUrl = AdsManager.getContextualAdTag(context, "");

                            }

                            // Gives a 1-based position: the first button yields "1".
                            TrackTabbarButtonDataProvider trackTabbarButtonDataProvider = new TrackTabbarButtonDataProvider() {
                                @Override
                                public String getTabbarButtonIndex() {
                                    return String.format("%d", finalI + 1);
                                }
                            };

                            NewsEvent newsEvent = new NewsEvent() {
                                @Override
                                public HashMap<String, String> getCdValues() {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), "standalone page");

                                    String buttonIndexString = "button ";

                                    if (trackTabbarButtonDataProvider != null) {
                                        buttonIndexString += "" + trackTabbarButtonDataProvider.getTabbarButtonIndex();
                                    }

                                    if (navItem != null) {
                                        String datasourceTitle = navItem.getDatasourceTitle();

                                        // Spaces become hyphens. A title "Local News", when
                                        // DimensionOrEmpty returns it unchanged, gives
                                        // "app_bottom-nav_button_Local-News".
                                        map.put("&cd56", ("app_bottom-nav_button_" + AnalyticsHelper.DimensionOrEmpty(datasourceTitle)).replace(" ", "-"));
                                    }
                                    map.put("&cm9", "1");
                                    map.put("&ea", "button: " + AnalyticsHelper.DimensionOrEmpty(itemTitle));
                                    map.put("&el", "app: navigation: bottom");
                                    map.put("&ec", "app: interaction");

                                    if ((currentZipCode != null) && !currentZipCode.isEmpty())
                                        map.put(GaiDimensionKey.CD21_CONTENT_VERSION.getMapKey(), currentZipCode);

                                    map.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");

                                    return map;
                                }
                            };

                            // The extra weather-nav event goes out only when the weather tab is
                            // clicked while its alerts badge is showing.
                            if ((item != null) && item.getDataSourceIdentifier().equals(WEATHER_TAB_BAR) && (isWeatherAlertsBadgeVisible)) {
                                // send the weather nav event here
                                NewsEvent weatherNav = new NewsEvent() {
                                    @Override
                                    public HashMap<String, String> getCdValues() {
                                        HashMap<String, String> map = new HashMap<>();
                                        map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_weather_nav");
                                        map.put("&cm9", "1");
                                        map.put("&ec", "app: interaction");
                                        map.put("&ea", "app: weather nav");
                                        map.put("&el", "" + weatherAlertCount);

                                        return map;
                                    }
                                };

                                AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(weatherNav, true);
                            }

                            AnalyticsManager.getInstance(getActivity()).sendAnalyticEvent(newsEvent, true);

                            //Send page view
                            if (backStackCount > 0) {
                                if (finalI > 0) {
                                    HomeActivity.mTrackLandingPage = false;
                                } else if (finalI == 0) {
                                    EventBus.getDefault().post(new SendHomepageAnalyticsEvent());
                                }
                            }
                        }
                    });

                    // The tab whose identifier equals dataSource starts highlighted, and every
                    // other tab starts plain.
                    if (dataSource != null && dataSource.equals(item.getDataSourceIdentifier()))
                        changeStateButton(footerButton, true, item);
                    else
                        changeStateButton(footerButton, false, item);

                    tabLayout.addView(callToActionView);
                }
            }


        });
    }

    /**
     * Sets one button to its highlighted or plain look. Colours are resolved from resources on
     * every call so they follow the current theme. The weather button's icon goes through the
     * cached grayscale drawable or a load on the executor; the shared text and background styling
     * follows for every button.
     */
    private void changeStateButton(FooterButton footerButton, boolean isHighlight, NavigationModel.Item item) {

        ImageView icon = footerButton.callToActionView.findViewById(R.id.iv_icon);
        TextView weatherTextViewLocal = footerButton.callToActionView.findViewById(R.id.tv_weather_temp);
        TextView callToActionTextView = footerButton.callToActionView.findViewById(R.id.tv_call_action);
        int textColor = ContextCompat.getColor(getActivity(), R.color.tabbar_inactive);
        int textBackgroundColor = ContextCompat.getColor(getActivity(), R.color.main_background);
        int textHighlightColor = ContextCompat.getColor(getActivity(), R.color.tabbar_active);
        int backgroundHighlightColor = ContextCompat.getColor(getActivity(), R.color.main_background);
        Drawable placeholder = icon.getDrawable();

        if (footerButton.isWeatherIcon) {

            ImageView weatherIcon = footerButton.callToActionView.findViewById(R.id.iv_weather_icon);

            if (weatherIcon == null) return;

            // updateWeatherIcon's first parameter receives the highlight state: true shows the
            // coloured icon at full alpha, false shows the grayscale icon at 0.65 alpha or the
            // no-data icon.
            if ((bwWeatherIcon != null) && weatherIcon.getDrawable() != null)

                updateWeatherIcon(isHighlight, weatherIcon.getDrawable(), weatherIcon);

            else {

                executor.execute(() -> {

                    int weatherIconIndex = WeatherManager.INSTANCE.getCurrentIcon();
                    bwWeatherIcon = null;
                    // Fills the static grayscale cache from the executor thread, so later calls
                    // reuse the icon instead of loading it again.
                    Drawable grayscaleIcon = bwWeatherIcon = WeatherManager.INSTANCE.getGrayscaleWeatherIcon(getActivity(), weatherIconIndex);

                    handler.post(() -> {

                        if (grayscaleIcon != null) {
                            updateWeatherIcon(isHighlight, grayscaleIcon, weatherIcon);
                        }
                    });
                });
            }


        }
        if (isHighlight) {
            // When highlighted, a plain icon is tinted with the active colour. A coloured item
            // gets its colour icon from the URL when valid, and otherwise from IconManager's
            // coloured variant.
            if ((placeholder != null) && !footerButton.isColored) {
                placeholder.setColorFilter(textHighlightColor, PorterDuff.Mode.MULTIPLY);
                icon.setImageDrawable(placeholder);
            } else if (footerButton.isColored) {

                if ((item != null) && URLUtil.isValidUrl(item.getColorIconUrl()) && (item.getIcon() != null) && !item.getColorIconUrl().isEmpty()) {
                    Picasso.get().load(item.getColorIconUrl()).into(icon, new Callback() {
                        @Override
                        public void onSuccess() {
                            Drawable placeholder = icon.getDrawable();

                            if (placeholder != null) {
                                icon.setImageDrawable(placeholder);
                                footerButton.isPNG = true;
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.d(TAG, "Error loading weather icon");
                        }
                    });
                } else {
                    Drawable icon2 = IconManager.getInstance().getDrawable(getActivity(), item, true);
                    icon.setImageDrawable(icon2);
                }
            }


            callToActionTextView.setTextColor(textHighlightColor);
            FontUtil.setTextViewFont(callToActionTextView, CMGFont.SOURCESANSPRO_BOLD);
            weatherTextViewLocal.setTextColor(textHighlightColor);
            FontUtil.setTextViewFont(weatherTextViewLocal, CMGFont.SOURCESANSPRO_BOLD);

            footerButton.callToActionView.setBackgroundColor(backgroundHighlightColor);
        } else {

            // DST keeps the existing pixels and ignores the filter colour, so PNG and remote icons
            // keep their own colours. MULTIPLY tints bundled icons with the inactive colour.
            if (placeholder != null) {
                if (footerButton.isPNG) {
                    placeholder.setColorFilter(textColor, PorterDuff.Mode.DST);
                } else {
                    placeholder.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
                }
                icon.setImageDrawable(placeholder);
            }

            callToActionTextView.setTextColor(textColor);
            FontUtil.setTextViewFont(callToActionTextView, CMGFont.SOURCESANSPRO_REGULAR);
            weatherTextViewLocal.setTextColor(textColor);
            FontUtil.setTextViewFont(weatherTextViewLocal, CMGFont.SOURCESANSPRO_REGULAR);


            footerButton.callToActionView.setBackgroundColor(textBackgroundColor);
        }

    }

    /**
     * The first parameter is true for the highlighted state. Bad weather data replaces the plain
     * icon with the no-data image tinted inactive.
     */
    private void updateWeatherIcon(boolean isNormalState, Drawable drawable, ImageView weatherIcon) {

        boolean hasBadWeatherData = WeatherManager.INSTANCE.hasBadWeatherData();

        // If the icon is NOT in the clicked state (less brightness)
        if (!isNormalState) {

            if (hasBadWeatherData) {
                if (getActivity() == null || getResources() == null) {
                    return;
                }
                weatherIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data));
                weatherIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.tabbar_inactive), PorterDuff.Mode.MULTIPLY);

            } else {
                weatherIcon.setImageDrawable(drawable);
                weatherIcon.setAlpha(0.65f);
            }

        } else {
            // if the item is in the clicked state, and we don't have the colorful image saved to this class field, we get it now and save to the class field
            if ((colorWeatherDrawable == null) && !weatherIconExecutor.isShutdown()) {

                weatherIconExecutor.execute(() -> {

                    colorWeatherDrawable = WeatherManager.INSTANCE.getCurrentColoredIconDrawable(getActivity());

                    handler.post(() -> {

                        if (colorWeatherDrawable != null)
                            weatherIcon.setImageDrawable(colorWeatherDrawable);
                        else
                            if (isAdded()) {
                            weatherIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_no_data));
                            weatherIcon.setColorFilter(ContextCompat.getColor(getActivity(), R.color.tabbar_active), PorterDuff.Mode.MULTIPLY);
                        }
                    });
                });
                return;
            }

            weatherIcon.setImageDrawable(colorWeatherDrawable);
            weatherIcon.setAlpha(1.0f);
        }
    }

    public void initBreakingNews() {

        // Forwards only when the content is a HomeFragment; otherwise nothing happens.
        if ((loadingFragment == null) || (!(loadingFragment instanceof HomeFragment))) return;

        ((HomeFragment) loadingFragment).initBreakingNews();
    }

    /**
     * Shows the alert count on the weather tab. The first time in the app's run, it shows a
     * tooltip centred above the tab for five seconds and then switches to the badge. Once the
     * tooltip has been seen, it shows the badge at once and hides the temperature. The seen flags
     * live as statics in WeatherManager, so they apply to every instance.
     */
    private void setupWeatherAlerts() {

        // Reset first, so any early return below leaves the badge flag false and the temperature
        // visible.
        isWeatherAlertsBadgeVisible = false;

        if ((llWeatherAlerts == null) || (weatherTabRootView == null) || weatherAlertsVisible || !weatherTabDisplayed
                || (getActivity() == null) || WeatherManager.seenWeatherAlertsOnWeatherPage) return;

        weatherAlertCount = 0;

        if (CMGApplication.getAppContext() != null)
            weatherAlertCount = WeatherManager.INSTANCE.getWeatherAlertsCount();

        final int finalCount = weatherAlertCount;

        // Zero alerts leave the tab unchanged.
        if (finalCount == 0) return;

        final ConstraintLayout weatherAlertsBadge = weatherTabRootView.findViewById(R.id.cl_weather_alerts_badge);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (weatherAlertsBadge != null) {
                    TextView tvCount = weatherAlertsBadge.findViewById(R.id.tv_weather_alerts_count);
                    if (tvCount != null) tvCount.setText(Integer.toString(finalCount));
                }

                //showing the tooltip so send an attribute event
                if (!WeatherManager.seenWeatherAlertsToolTip) {

                    tvWeatherAlertToolTipSubTitle.setText("You have " + finalCount + " alerts");
                    weatherAlertsVisible = true;

                    llWeatherAlerts.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            llWeatherAlerts.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                            int[] location = new int[2];
                            weatherTabRootView.getLocationOnScreen(location);
                            // The tooltip's centre goes over the tab's centre. Example: tab at
                            // screen x 600 and 200 wide, tooltip 300 wide, gives x = 600 + 100 -
                            // 150 = 550.
                            int xCoorCenterOfWeatherTab = weatherTabRootView.getWidth() / 2;
                            int centerTooltip = llWeatherAlerts.getMeasuredWidth() / 2;
                            int xStart = location[0];
                            int yStart = location[1];

                            llWeatherAlerts.setX(xStart + xCoorCenterOfWeatherTab - centerTooltip);

                        }
                    });

                    llWeatherAlerts.setVisibility(View.VISIBLE);

                    // The visibility analytics event is sent at most once per process, guarded by
                    // a static flag in AnalyticsManager.
                    if (!AnalyticsManager.sentToolsTipAlert) {
                        NewsEvent newsEvent = new NewsEvent() {
                            @Override
                            public HashMap<String, String> getCdValues() {
                                HashMap<String, String> map = new HashMap<>();
                                map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_weather_tooltip_visibility");
                                map.put("&cm9", "1");
                                map.put("&ec", "app: interaction");
                                map.put("&ea", "app: weather tool tip visibility");
                                map.put("&el", "" + finalCount);

                                return map;
                            }
                        };

                        AnalyticsManager.sentToolsTipAlert = true;
                        AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(newsEvent, true);
                    }

                } else {

                    weatherAlertsBadge.setVisibility(View.VISIBLE);

                    isWeatherAlertsBadgeVisible = true;
                    if (llWeatherAlerts != null) llWeatherAlerts.setVisibility(View.GONE);
                    weatherTextView.setVisibility(View.GONE);
                }
            }

        });

        if (!WeatherManager.seenWeatherAlertsToolTip) {

            // Posted to the main looper because CountDownTimer delivers its callbacks on the
            // looper of the thread that creates it. The timer runs for 5000 ms; its one-second
            // ticks do nothing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {

                            if (getActivity() == null) return;

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Marks the tooltip as seen for the whole app, so later calls
                                    // go straight to the badge.
                                    WeatherManager.seenWeatherAlertsToolTip = true;

                                    ConstraintLayout weatherAlertsBadge = weatherTabRootView.findViewById(R.id.cl_weather_alerts_badge);
                                    weatherAlertsBadge.setVisibility(View.VISIBLE);

                                    TextView tvCount = weatherAlertsBadge.findViewById(R.id.tv_weather_alerts_count);
                                    if (tvCount != null) tvCount.setText(Integer.toString(finalCount));

                                    isWeatherAlertsBadgeVisible = true;
                                    if (llWeatherAlerts != null) llWeatherAlerts.setVisibility(View.GONE);
                                    weatherTextView.setVisibility(View.GONE);
                                }
                            });
                            // Cleared after the switch to the badge, so a later call can run
                            // setupWeatherAlerts again.
                            weatherAlertsVisible = false;
                        }
                    }.start();
                }
            });
        }
    }

    public boolean hasPVP() {

        // PVPManager decides from the content fragment and the displayPvp flag given to
        // newInstance.
        return PVPManager.INSTANCE.shouldShowPVP(loadingFragment, displayPvp);
    }

    public FrameLayout getInjectableView() {
        return injectableView;
    }

    public void setAdUrl(String adUrl) {
        // Read by the next ad load through AdTagLoaded, and by the duplicate check in
        // AdChangeEvent.
        this.adUrl = adUrl;
    }
}
