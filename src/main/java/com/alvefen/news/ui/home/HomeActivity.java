package com.alvefen.news.ui.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alvefen.news.R;
import com.alvefen.news.config.ActionBarDecoratorFactory;
import com.alvefen.news.config.ActionBarDecoratorIfc;
import com.alvefen.news.config.ActionBarFragmentState;
import com.alvefen.news.config.BaseActionBarDecorator;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.events.AddCarouselItemEvent;
import com.alvefen.news.events.AudioIconUpdateEvent;
import com.alvefen.news.events.ChangePVPStateEvent;
import com.alvefen.news.events.CloseDrawerEvent;
import com.alvefen.news.events.CloseFullScreenVideoEvent;
import com.alvefen.news.events.ClosedPipEvent;
import com.alvefen.news.events.ControlWebviewEvent;
import com.alvefen.news.events.DarkModeChange;
import com.alvefen.news.events.HideNavigationToggleEvent;
import com.alvefen.news.events.NavigateToOnBoardingEvent;
import com.alvefen.news.events.NavigateToSettingsEvent;
import com.alvefen.news.events.PermissionGrantedEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.SendHomepageAnalyticsEvent;
import com.alvefen.news.events.SendSublistSVEvent;
import com.alvefen.news.events.ShowBreakingNewsEvent;
import com.alvefen.news.events.ShowHomePageEvent;
import com.alvefen.news.events.ShowNavigationToggleEvent;
import com.alvefen.news.events.SuperStoryPortraitEvent;
import com.alvefen.news.events.UpdateNavigationIconStateEvent;
import com.alvefen.news.events.UpdatePvpDescriptionEvent;
import com.alvefen.news.events.VideoStreamReady;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.BreakingNewsManager;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.manager.NotificationPermissionManager;
import com.alvefen.news.manager.PVPManager;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.permissions.PermissionsManager;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.navigation.NavigationDrawerFragment;
import com.alvefen.news.ui.pager.PagerFragment;
import com.alvefen.news.utils.Utils;
import com.mivavik.arcvideo.views.ArcVideoFrame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main activity: action bar, navigation drawer and the containers every screen is opened in
 * (by NavigationPresenter), the persistent video player (PVP) over the content, and the live audio
 * player. It opens onboarding on a first run and the home feed otherwise. Most state is static, so
 * PictureInPictureActivity, the managers and the screens share it.
 */
public class HomeActivity extends AppCompatActivity {

    /** True from onCreate to onDestroy. */
    public static boolean isActive;
    /** True while the activity is started (visible). Navigation then closes a PiP activity. */
    public static boolean isStarted;

    // persistent video player
    public static boolean isPVPOpen;
    public static CoreItem pvpLiveItem;
    public static ArcVideoFrame arcVideoFrame;
    /**
     * Starts small. Only goLargePvp changes it here.
     */
    private static PVPManager.PVPTypes pvpSize = PVPManager.PVPTypes.SMALL;

    // live streams (VideoManager) and the action bar's Watch Live / Listen Live
    public static List<CoreItem> coreItems = new ArrayList<>();
    public static CoreItem watchLiveItem;
    public static String watchLiveTitle;
    public static String audioTitle;
    public static MediaPlayer mediaPlayer;

    public static boolean topAdIsSticky;
    public static boolean justShowedPermissionsDialog;
    /** Cleared by a tab bar tap that leaves the home page; the next landing page view is skipped. */
    public static boolean mTrackLandingPage = true;
    /** Set by onboarding before it starts this activity again. */
    public static boolean comingFromOnBoarding;

    public static boolean backButtonPressed;

    public View mainRelativeLayout;
    public int oldMarginTop = -1;
    public ActionBarDecoratorIfc actionBarDecorator;
    public ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private Toolbar toolbar;
    private RelativeLayout rlSetting;
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private boolean shouldResizeActionBar;

    private View pvpRoot;
    private ImageView pvpThumbnail;
    private View pvpDragHandle;
    private TextView pvpTitle;
    private TextView pvpDescription;

    private CoreItem videoBreakingNewsItem;

    // stories whose autoplay banner has been shown, and the story the user tapped last
    private final Set<String> viewedStories = new HashSet<>();
    /**
     * Empty until a NewsSelection names an item with a title.
     */
    private String clickedStoryTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isActive = true;

        rlSetting = findViewById(R.id.rl_root);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); //Prevent double back button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true); //To enable you to set a custom title view.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setCustomView(R.layout.actionbar_view);

        actionBarDecorator = ActionBarDecoratorFactory.getDecorator(this, findViewById(android.R.id.content));
        actionBarDecorator.getLogoImage().setImageResource(R.drawable.station_logo);
        audioTitle = getString(R.string.station_name);

        LinearLayout llSettings = findViewById(R.id.ll_setting);
        // Settings opens through the event, like every other screen.
        llSettings.setOnClickListener(v -> EventBus.getDefault().post(new NavigateToSettingsEvent()));

        final FrameLayout containerFrame = findViewById(R.id.container);
        mainRelativeLayout = findViewById(R.id.full_screen_without_actionbar);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                // Everything moves by the settings panel width times the slide fraction.
                if (llSettings.getWidth() > 0) {
                    // The settings panel width times the slide fraction. A 300 px panel at 0.5
                    // moves everything 150 px.
                    float moveFactor = llSettings.getWidth() * slideOffset;
                    toolbar.setTranslationX(moveFactor);
                    actionBarDecorator.getLogoImage().setTranslationX(moveFactor);
                    containerFrame.setTranslationX(moveFactor);
                }
            }
        });

        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mDrawerToggle = navigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout, actionBarDecorator.getLogoImage());
        findViewById(R.id.hamburgerClickArea).setOnClickListener(v -> {
            // With the drawer indicator on, the area toggles the drawer; with the back arrow
            // shown, it acts as Back.
            if (mDrawerToggle.isDrawerIndicatorEnabled()) {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            } else {
                onBackPressed();
            }
        });

        // Must run after mainRelativeLayout is found. The player is added to its parent, and
        // layoutPvp reads its top margin.
        setupPvp();

        // Nothing else registers navigation: every screen is opened through these managers.
        NavigationPresenter.getInstance(getFragmentManager(), getSupportFragmentManager());
        // Runs on every framework back stack change, so the toolbar follows pushes as well as
        // pops.
        getFragmentManager().addOnBackStackChangedListener(this::setNavigationIconState);

        // onResume registers too; registering the same subscriber twice makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The live streams fill coreItems, Watch Live and the PVP; a list already loaded is used at
        // once, otherwise VideoStreamReady brings it.
        setLiveStreams(VideoManager.getInstance(getApplicationContext()).getVideoStreams());

        // Only on a fresh start. After a recreate or restore, the restored fragments stay and
        // neither onboarding nor the home page is opened again.
        if (savedInstanceState == null) {
            if (!UserPreference.INSTANCE.onBoardingSeen()) {
                EventBus.getDefault().post(new NavigateToOnBoardingEvent());
            } else {
                EventBus.getDefault().post(new ShowHomePageEvent());
                // Right after onboarding the user has just chosen the alerts, so no prompt.
                if (!comingFromOnBoarding) {
                    NotificationPermissionManager.getInstance().tryNotificationsManager(this);
                }
            }
            // Cleared in both branches, so the next fresh start may prompt for notifications
            // again.
            comingFromOnBoarding = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the newest intent, not the one that created the activity.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // PictureInPictureActivity may have taken the presenter over; it works on this activity's
        // fragment managers again.
        NavigationPresenter.getInstance(getFragmentManager(), getSupportFragmentManager());
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Leaving the app while a video plays on the video list goes on in picture-in-picture: the
     * list, at its row, moves to PictureInPictureActivity (VideoListFragment.onEvent(ClosedPipEvent)).
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        VideoManager videoManager = VideoManager.getInstance(getApplicationContext());
        if (NavigationPresenter.homeActivityOnVideoList && videoManager.isPlaying() && videoManager.canEnterPiPMode(this)) {
            EventBus.getDefault().post(new ClosedPipEvent());
        }
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so anything reacting to the stop already sees the activity
        // as not started.
        isStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Audio stops only when the activity really ends, not when it is destroyed for a recreate.
        if (isFinishing() && actionBarDecorator != null) {
            actionBarDecorator.stopAudio();
        }
        // A newer instance (the one onboarding starts) may already hold the shared state.
        if (arcVideoFrame == pvpRoot.findViewById(R.id.pvp_video_frame)) {
            // An older instance destroyed after a newer onCreate leaves isActive, VideoManager's
            // frame and isPVPOpen as the newer one set them.
            isActive = false;
            VideoManager.getInstance(getApplicationContext()).setPvpArcVideoFrame(null);
            arcVideoFrame = null;
            isPVPOpen = false;
        }
        // setNavigationIconState and the event handlers return early on these nulls.
        actionBarDecorator = null;
        mDrawerToggle = null;
        mDrawerLayout = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The home page resumes behind the dialog; it must not count as a new landing page view.
        justShowedPermissionsDialog = true;
        PermissionsManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result decides. An empty result array, from an interrupted request, posts
        // nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            EventBus.getDefault().post(new PermissionGrantedEvent(requestCode));
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed instead of going back.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            return;
        }

        FragmentManager fragmentManager = getFragmentManager();
        // Taken before the pop. The name of the screen uncovered by the pop is read again below.
        String backStackName = topBackStackName();

        // The home page is the root, with no entry; back from it leaves the app. Onboarding
        // (androidx manager) is handled by super.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && fragmentManager.getBackStackEntryCount() == 0) {
            finish();
            return;
        }

        // Backing out of a story while in landscape only forces portrait.
        if (backStackName.contains("PagerFragment") && Utils.isLandscape(this)) {
            EventBus.getDefault().post(new SuperStoryPortraitEvent());
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Returns without popping. The story stays, now in portrait.
            return;
        }

        // A full-screen video in landscape leaves full screen first.
        if ((backStackName.equals("VideoFragment") || backStackName.equals("VideoSelection")) && Utils.isLandscape(this)) {
            EventBus.getDefault().post(new CloseFullScreenVideoEvent());
            return;
        }

        // The web view's own history is used up before the fragment is left.
        if (backStackName.equals("WebFragment")) {
            Fragment web = fragmentManager.findFragmentByTag("WebFragment");
            if (web instanceof CarouselHoldingFragment && ((CarouselHoldingFragment) web).canGoBack()) {
                ((CarouselHoldingFragment) web).goBack();
                return;
            }
            // Reached only once the web view has no history left. The web fragment is then popped
            // below.
            ControlWebviewEvent controlWebviewEvent = new ControlWebviewEvent();
            controlWebviewEvent.setControlAction(0);
            EventBus.getDefault().post(controlWebviewEvent);
        }

        // The framework back stack is popped here, as Activity.onBackPressed does on a device, so
        // Back works the same under a host whose Activity.onBackPressed only finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            // Immediate, so topBackStackName below already sees the uncovered screen.
            fragmentManager.popBackStackImmediate();
        }
        // Set on every pop. This method never clears it.
        backButtonPressed = true;

        // Screen views of the screen that is uncovered.
        String uncovered = topBackStackName();
        // An empty framework stack after the pop means the home page is uncovered. Its breaking
        // news is set up again and its screen view sent.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            Fragment home = fragmentManager.findFragmentByTag("HomeFragment");
            if (home instanceof CarouselHoldingFragment) {
                ((CarouselHoldingFragment) home).initBreakingNews();
            }
            EventBus.getDefault().post(new SendHomepageAnalyticsEvent());
        } else if (uncovered.contains("PagerFragment")) {
            Fragment f = fragmentManager.findFragmentById(R.id.container);
            if (f instanceof CarouselHoldingFragment && ((CarouselHoldingFragment) f).getCurrentFragment() instanceof PagerFragment) {
                ((PagerFragment) ((CarouselHoldingFragment) f).getCurrentFragment()).sendStoryScreenView(true);
            }
        } else if (uncovered.contains("SubCategoryListFragment")) {
            EventBus.getDefault().post(new SendSublistSVEvent());
        }

        // Posted after every back press that pops a screen. Presses consumed above return before
        // this.
        EventBus.getDefault().post(new RefreshToolBarEvent(""));
    }

    private String topBackStackName() {
        FragmentManager fragmentManager = getFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        // Returns "" for an empty stack or an unnamed entry, so callers can use contains and
        // equals without null checks.
        if (count == 0 || fragmentManager.getBackStackEntryAt(count - 1).getName() == null) {
            return "";
        }
        return fragmentManager.getBackStackEntryAt(count - 1).getName();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The field starts as portrait, so the first landscape configuration triggers this block.
        // The later changes that matter are real orientation flips.
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((BaseActionBarDecorator) actionBarDecorator).getLiveVideoIcon().setVisibility(View.INVISIBLE);
                if (rlSetting != null) rlSetting.setVisibility(View.GONE);
            } else {
                if (rlSetting != null) rlSetting.setVisibility(View.VISIBLE);
                if (!getResources().getBoolean(R.bool.newspaper_presentation) && getResources().getBoolean(R.bool.live_icon)
                        && !getResources().getBoolean(R.bool.live_audio_icon)) {
                    ((BaseActionBarDecorator) actionBarDecorator).getLiveVideoIcon().setVisibility(View.VISIBLE);
                } else if (getResources().getBoolean(R.bool.live_audio_icon)) {
                    ((BaseActionBarDecorator) actionBarDecorator).getLiveAudioButton().setVisibility(View.VISIBLE);
                }
                // Only the first portrait change after showActionBar resets the content margin.
                if (shouldResizeActionBar) updateActionBarSize();
            }
            layoutPvp();
        }

        // Dark mode changes: the night mode is applied and the screens told.
        boolean isDarkMode = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (DarkModeManager.getInstance().isPreviousDarkMode() != isDarkMode) {
            // The night mode is set and the activity recreated only above API 28. The flag and
            // event below go out on every version.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                AppCompatDelegate.setDefaultNightMode(isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                recreate();
            }
            // recreate() returns at once, so this instance still records the mode and posts the
            // event.
            DarkModeManager.getInstance().setPreviousDarkMode(isDarkMode);
            EventBus.getDefault().post(new DarkModeChange());
        }
    }

    ////////////////////////////////////////////
    ///        Action bar
    ///////////////////////////////////////////

    public void showActionBar(boolean setIconState) {
        // The action bar margin is reset on the next portrait change. See onConfigurationChanged.
        shouldResizeActionBar = true;
        // Leaving full screen so the status bar and the toolbar show again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EventBus.getDefault().post(Events.SHOW_ACTION_BAR);
        findViewById(R.id.my_awesome_toolbar).setVisibility(View.VISIBLE);

        // Newspaper apps are locked to portrait
        setRequestedOrientation(!Utils.isNewspaperApp(getApplicationContext()) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (setIconState) setNavigationIconState();
    }

    /** The first page of a gallery shows the story action bar with its share icon. */
    public void setShareNavigationIconState() {
        actionBarDecorator.changeForState(ActionBarFragmentState.PAGER_FRAGMENT);
        actionBarDecorator.showShareIcon();
    }

    /**
     * The toolbar follows the screen on top: the drawer's hamburger on the home page, the back
     * arrow on the screens above it, and the action bar state of each kind of screen.
     */
    private void setNavigationIconState() {
        // Returns early once onDestroy has cleared these.
        if (mDrawerToggle == null || actionBarDecorator == null) return;

        String name = topBackStackName();
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            // On the home page, the hamburger opens the drawer and the logo is clickable.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDecorator.getLogoImage().setClickable(true);
            actionBarDecorator.hideShareIcon();
            actionBarDecorator.togglePosition();
            return;
        }

        mDrawerToggle.setDrawerIndicatorEnabled(false);
        if (name.contains("PagerFragment")) {
            actionBarDecorator.changeForState(ActionBarFragmentState.PAGER_FRAGMENT);
        } else if (name.equals("WebFragment")) {
            actionBarDecorator.changeForState(ActionBarFragmentState.WEB_FRAGMENT);
        } else if (name.contains("SubCategoryListFragment")) {
            actionBarDecorator.getLogoImage().setClickable(false);
            actionBarDecorator.changeForState(ActionBarFragmentState.SUBCATEGORY_FRAGMENT);
        } else if (name.contains("VideoFragment")) {
            // The video screen keeps the hamburger rather than the back arrow.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDecorator.changeForState(ActionBarFragmentState.VIDEO_FRAGMENT);
        } else if (name.contains("ImageFragment")) {
            actionBarDecorator.changeForState(ActionBarFragmentState.IMAGE_FRAGMENT);
        } else if (name.contains("PushSettingFragment")) {
            actionBarDecorator.changeForState(ActionBarFragmentState.PUSH_SETTING_FRAGMENT);
        }

        // Outside newspaper presentation, the back icon replaces the drawer toggle's up indicator.
        if (!getResources().getBoolean(R.bool.newspaper_presentation)) {
            Drawable backIcon = getResources().getDrawable(R.drawable.ic_back_icon);
            mDrawerToggle.setHomeAsUpIndicator(backIcon);
        }
    }

    private void updateActionBarSize() { //to reset back the ActionBar Height
        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // The theme's actionBarSize, in pixels, becomes the content's top margin.
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mainRelativeLayout.getLayoutParams();
        layoutParams.setMargins(0, actionBarHeight, 0, 0);
        mainRelativeLayout.setLayoutParams(layoutParams);
        shouldResizeActionBar = false;
    }

    ////////////////////////////////////////////
    ///        Live audio
    ///////////////////////////////////////////

    public void playAudio(String url) {
        ((BaseActionBarDecorator) actionBarDecorator).playAudio(url);
    }

    public void stopAudio() {
        if (actionBarDecorator != null) {
            actionBarDecorator.stopAudio();
        }
    }

    ////////////////////////////////////////////
    ///        Persistent video player
    ///////////////////////////////////////////

    /**
     * The PVP lies over the content, below the action bar. Its video frame is handed to
     * VideoManager, which plays every PVP and video-list video in it.
     */
    private void setupPvp() {
        ViewGroup contentRoot = (ViewGroup) mainRelativeLayout.getParent();
        pvpRoot = LayoutInflater.from(this).inflate(R.layout.pvp_view, contentRoot, false);
        // Above the content and the action bar, below the full-screen container.
        contentRoot.addView(pvpRoot, contentRoot.indexOfChild(findViewById(R.id.full_screen_container)));

        arcVideoFrame = pvpRoot.findViewById(R.id.pvp_video_frame);
        pvpThumbnail = pvpRoot.findViewById(R.id.pvp_thumbnail);
        pvpDragHandle = pvpRoot.findViewById(R.id.pvp_drag_handle);
        pvpTitle = pvpRoot.findViewById(R.id.pvp_title);
        pvpDescription = pvpRoot.findViewById(R.id.pvp_description);
        pvpRoot.findViewById(R.id.pvp_close).setOnClickListener(v -> closePvp());
        // A tap on the small player enlarges it.
        arcVideoFrame.setOnClickListener(v -> goLargePvp());

        VideoManager.getInstance(getApplicationContext()).setPvpArcVideoFrame(arcVideoFrame);
        pvpRoot.setVisibility(isPVPOpen ? View.VISIBLE : View.GONE);
        layoutPvp();
    }

    /**
     * Large: the full width, 16:9, at the top. Small: half the width at the bottom right (in
     * landscape always large).
     */
    private void layoutPvp() {
        if (pvpRoot == null) return;
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Landscape forces the large layout but leaves pvpSize unchanged, so back in portrait the
        // chosen size returns.
        boolean large = pvpSize == PVPManager.PVPTypes.LARGE || Utils.isLandscape(this);
        // On a 1080 px wide screen, small is 540 px wide.
        int width = large ? screenWidth : screenWidth / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = large ? Gravity.TOP : Gravity.BOTTOM | Gravity.END;
        // A large player sits below the action bar by taking the content's top margin. A small one
        // sits at the bottom with no margin.
        params.topMargin = large ? ((ViewGroup.MarginLayoutParams) mainRelativeLayout.getLayoutParams()).topMargin : 0;
        pvpRoot.setLayoutParams(params);
        ViewGroup.LayoutParams frameParams = arcVideoFrame.getLayoutParams();
        // Keeps 16:9 with integer division. On a 1080 px wide screen, large gives 1080 * 9 / 16 =
        // 607 and small gives 540 * 9 / 16 = 303.
        frameParams.height = width * 9 / 16;
        arcVideoFrame.setLayoutParams(frameParams);
        pvpDescription.setVisibility(large ? View.VISIBLE : View.GONE);
    }

    private void openPvp() {
        isPVPOpen = true;
        if (pvpRoot != null) pvpRoot.setVisibility(View.VISIBLE);
    }

    /** Closing remembers whether it was playing, so the home tab can resume it. */
    private void closePvp() {
        // A second close does nothing, so it cannot overwrite the remembered playing state with
        // false.
        if (!isPVPOpen) return;
        VideoManager videoManager = VideoManager.getInstance(getApplicationContext());
        // Read before the pause below, or the flag would always record false.
        PVPManager.INSTANCE.setPvpWasPlayingBeforeClosing(videoManager.isPlaying());
        if (videoManager.isPlaying()) {
            videoManager.pause();
        }
        isPVPOpen = false;
        if (pvpRoot != null) pvpRoot.setVisibility(View.GONE);
    }

    public static void setPvpLiveItem(CoreItem item) {
        setPvpLiveItem(item, true);
    }

    /**
     * The live item the PVP plays; with updateDescription its title goes into the PVP header.
     */
    public static void setPvpLiveItem(CoreItem item, boolean updateDescription) {
        pvpLiveItem = item;
        // A null item clears the live item without touching the header.
        if (updateDescription && item != null) {
            EventBus.getDefault().post(new UpdatePvpDescriptionEvent(item.getTitle(), null, false));
        }
    }

    /** The first live stream, or null while none has loaded. */
    public static CoreItem getDefaultPVPLiveItem() {
        // Null while no stream list has loaded or it is empty.
        return coreItems != null && !coreItems.isEmpty() ? coreItems.get(0) : null;
    }

    public static PVPManager.PVPTypes getPvpSize() {
        return pvpSize;
    }

    /**
     * Opens the PVP and plays its live item (the default live stream when none is set) in it.
     */
    public void playPvpVideo() {
        // The fallback is stored, so later calls keep playing the same stream.
        if (pvpLiveItem == null) {
            pvpLiveItem = getDefaultPVPLiveItem();
        }
        if (pvpLiveItem == null || arcVideoFrame == null) return;

        // The DAI URL is preferred; an empty one counts as absent.
        String url = pvpLiveItem.getDaiUrl() != null && !pvpLiveItem.getDaiUrl().isEmpty()
                ? pvpLiveItem.getDaiUrl() : pvpLiveItem.getVideoLink();
        // Without a URL the player is not opened and stays as it was.
        if (url == null || url.isEmpty()) return;

        // Opened before playback starts, so the frame is visible when the video attaches.
        openPvp();
        pvpTitle.setText(pvpLiveItem.getTitle());

        VideoManager videoManager = VideoManager.getInstance(getApplicationContext());
        videoManager.setupAnalytics("", pvpLiveItem);
        // Marked live before playing, so VideoManager treats the stream as live from its first
        // frame.
        videoManager.setLiveVideo(true);
        videoManager.playVideoByURL(this, url, arcVideoFrame,
                AdsManager.getVideoPreRollAdTag(getApplicationContext(), url, true), true, true, pvpLiveItem.getTitle());
    }

    public void goLargePvp() {
        pvpSize = PVPManager.PVPTypes.LARGE;
        openPvp();
        layoutPvp();
        // Shows the player controls on the enlarged player.
        VideoManager.getInstance(getApplicationContext()).hideControls(false);
    }

    /** The drag handle shows while no sticky ad covers the top of the story. */
    public void showPVPDrag(boolean show) {
        if (pvpDragHandle != null) {
            pvpDragHandle.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void hidePVPThumbnail() {
        if (pvpThumbnail != null) {
            pvpThumbnail.setVisibility(View.GONE);
        }
    }

    private void setLiveStreams(List<CoreItem> streams) {
        // A null or empty list keeps the streams already loaded.
        if (streams == null || streams.isEmpty()) return;
        // A copy, so later changes to the caller's list do not reach coreItems.
        coreItems = new ArrayList<>(streams);
        watchLiveItem = coreItems.get(0);
        watchLiveTitle = watchLiveItem.getTitle();
        // A live item already chosen is kept; only the first load sets the default and posts its
        // title.
        if (pvpLiveItem == null) {
            setPvpLiveItem(watchLiveItem);
        }
    }

    ////////////////////////////////////////////
    ///        Home page
    ///////////////////////////////////////////

    public void initBreakingNews() {
        BreakingNewsManager.INSTANCE.initBreakingNews();
    }

    /** The breaking news story that carries a video, or null. */
    public CoreItem getVideoBreakingNewsItem() {
        return videoBreakingNewsItem;
    }

    /**
     * The home page's screen view, unless a tab bar tap just left the home page; the flag is
     * then set again for the next time.
     */
    public void trackLandingPage() {
        if (mTrackLandingPage) {
            EventBus.getDefault().post(new SendHomepageAnalyticsEvent());
        }
        // Set again every time, so a tab bar tap skips only one screen view.
        mTrackLandingPage = true;
    }

    /**
     * Following a topic needs notifications: the dialog leads to the app's notification settings.
     */
    public void showFTLDialogModal() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.ftl_dialog_title)
                .setMessage(R.string.ftl_dialog_message)
                .setPositiveButton(R.string.ftl_dialog_settings, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                    startActivity(intent);
                })
                .setNegativeButton(R.string.ftl_dialog_cancel, null)
                .show();
    }

    ////////////////////////////////////////////
    ///        Viewed stories (autoplay banner)
    ///////////////////////////////////////////

    public boolean hasStoryBeenViewed(String title) {
        // Stories are keyed by title: two stories with the same title count as one.
        return viewedStories.contains(title);
    }

    public void setStoryViewed(String title) {
        viewedStories.add(title);
    }

    public void clearViewedStories() {
        viewedStories.clear();
    }

    public String getClickedStoryTitle() {
        return clickedStoryTitle;
    }

    ////////////////////////////////////////////
    ///        EventBus Event Methods
    ///////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NewsSelection event) {
        // Out-of-range indexes and items without a title leave the last tapped title in place.
        if (event.getNewsItems() != null && event.getIndex() >= 0 && event.getIndex() < event.getNewsItems().size()
                && event.getNewsItems().get(event.getIndex()).getTitle() != null) {
            clickedStoryTitle = event.getNewsItems().get(event.getIndex()).getTitle();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateNavigationIconStateEvent event) {
        if (actionBarDecorator == null) return;
        if (event.isHideShareIcon()) {
            actionBarDecorator.hideShareIcon();
        } else {
            actionBarDecorator.showShareIcon();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideNavigationToggleEvent event) {
        if (mDrawerToggle != null) mDrawerToggle.setDrawerIndicatorEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowNavigationToggleEvent event) {
        if (mDrawerToggle != null) mDrawerToggle.setDrawerIndicatorEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseDrawerEvent event) {
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChangePVPStateEvent event) {
        // While the video list is in PictureInPictureActivity, its video goes on in this player.
        if (PictureInPictureActivity.isActive) return;
        if (event.isShowPVP()) {
            // Only a player that has played comes back; playPvpVideo opens it for a first video.
            if (VideoManager.getInstance(getApplicationContext()).isHasPlayedInPvp()) {
                // Opening only shows the player; it does not start playback.
                openPvp();
            }
        } else {
            closePvp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdatePvpDescriptionEvent event) {
        if (pvpTitle == null) return;
        // A null title keeps the current header.
        if (event.getTitle() != null) {
            pvpTitle.setText(event.getTitle());
        }
        // A null description clears the text.
        pvpDescription.setText(event.getDescription() != null ? event.getDescription() : "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Events event) {
        switch (event) {
            case SHOW_ACTION_BAR:
                getSupportActionBar().show();
                if (actionBarDecorator != null) actionBarDecorator.show();
                toolbar.setVisibility(View.VISIBLE);
                break;
            case PAUSE_AUDIO:
                if (actionBarDecorator != null) actionBarDecorator.pauseAudio();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioIconUpdateEvent event) {
        if (actionBarDecorator == null || actionBarDecorator.getLiveAudioImage() == null) return;
        // The icon follows the shared media player: pause while it plays, play otherwise.
        actionBarDecorator.getLiveAudioImage().setImageResource(mediaPlayer != null && mediaPlayer.isPlaying()
                ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoStreamReady event) {
        setLiveStreams(event.getVideoStreams());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowBreakingNewsEvent event) {
        // Reset first, so a result with no video story leaves it null.
        videoBreakingNewsItem = null;
        List<CoreItem> results = BreakingNewsManager.INSTANCE.getBreakingNewsResults();
        // With no results the item stays null and no carousel item is posted.
        if (results == null) return;
        for (CoreItem item : results) {
            if (item.getVideos() != null && !item.getVideos().isEmpty()) {
                videoBreakingNewsItem = item;
                // The live-stream carousel opens for it (CarouselHoldingFragment).
                EventBus.getDefault().post(new AddCarouselItemEvent(item));
                // Only the first story with a video is used.
                break;
            }
        }
    }
}
