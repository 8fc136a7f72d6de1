/*
 * Keeps a video playing in a picture-in-picture (PiP) window while reusing the app's main layout,
 * with its toolbar, navigation drawer and fragment back stack. onCreate builds the action bar and
 * drawer and registers on the EventBus. A sticky VideoListSelection event then places a video list
 * inside a CarouselHoldingFragment and asks to enter PiP, as does onUserLeaveHint. While in PiP
 * the window goes full screen, a receiver turns the play/pause RemoteAction into pause or resume,
 * and analytics events report entering, restoring and closing. Public static flags and
 * NavigationPresenter.isPipActive share this state with other screens, and leaving PiP either
 * restores the normal layout or, after onStop, finishes the activity.
 */
package com.alvefen.news.ui.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Rational;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.config.ActionBarDecoratorFactory;
import com.alvefen.news.config.ActionBarDecoratorIfc;
import com.alvefen.news.config.ActionBarFragmentState;
import com.alvefen.news.config.BaseActionBarDecorator;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.events.AnimateLiveIconEvent;
import com.alvefen.news.events.AudioIconUpdateEvent;
import com.alvefen.news.events.CloseFullScreenVideoEvent;
import com.alvefen.news.events.ClosedPipEvent;
import com.alvefen.news.events.ControlWebviewEvent;
import com.alvefen.news.events.DarkModeChange;
import com.alvefen.news.events.ExtendedForecastSVEvent;
import com.alvefen.news.events.GalleryZoomFragmentSVEvent;
import com.alvefen.news.events.ImageFragmentSVEvent;
import com.alvefen.news.events.KillActivityEvent;
import com.alvefen.news.events.MMCVideoPlayerClick;
import com.alvefen.news.events.NavigateToSettingsEvent;
import com.alvefen.news.events.OrientationChangeBack;
import com.alvefen.news.events.PipEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.SendSettingScreenViewEvent;
import com.alvefen.news.events.SendStorySVEvent;
import com.alvefen.news.events.SendSublistSVEvent;
import com.alvefen.news.events.SuperStoryPortraitEvent;
import com.alvefen.news.events.VideoListSVEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.events.WeatherMapSVEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.ui.gallery.GalleryZoomFragment;
import com.alvefen.news.ui.gallery.ImageFragment;
import com.alvefen.news.ui.map.WeatherAndTrafficMapFragment;
import com.alvefen.news.ui.navigation.NavigationDrawerFragment;
import com.alvefen.news.ui.pager.PagerFragment;
import com.alvefen.news.ui.settings.SettingsPreferencesFragment;
import com.alvefen.news.ui.sublist.SubCategoryListFragment;
import com.alvefen.news.ui.video.VideoFragment;
import com.alvefen.news.ui.video.VideoListFragment;
import com.alvefen.news.ui.weather.ExtendedForecastFragment;
import com.alvefen.news.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sydalor.sdk.NativoSDK;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Extends AppCompatActivity so the support Toolbar, getSupportActionBar and AppCompatDelegate
 * night-mode calls below are available.
 */
public class PictureInPictureActivity extends AppCompatActivity {

    //used to check if our activity is currently active.
    public static boolean isActive;

    /**
     * Last orientation handled, starting at portrait; onConfigurationChanged compares against it
     * so the icon and settings-bar changes run only when the orientation really changes, not on a
     * dark-mode-only change.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Set to true in onBackPressed and not cleared anywhere in this class, so readers elsewhere
     * see it stay true after the first back press.
     */
    public static boolean backButtonPressed;
    public static boolean footerButtonPressed;
    /**
     * onCreate sets this to true; while it is true, the KillActivityEvent handler leaves
     * restartingHomeActivity false.
     */
    public static boolean footerHomeButtonPressed;
    /**
     * Cleared in onCreate and onBackPressed; set only by the KillActivityEvent handler when
     * footerHomeButtonPressed is false.
     */
    public static boolean restartingHomeActivity;
    /**
     * Returned by NavigationDrawerFragment.setUp in onCreate; setNavigationIconState uses it to
     * switch between the drawer indicator and the back icon.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * This is the platform android.app FragmentManager, not the support one, and it is set to null
     * in onDestroy.
     */
    private FragmentManager fragmentManager;
    private RelativeLayout rlSetting;
    private Toolbar toolbar;
    /**
     * Created only by the VideoListSelection handler, so goFullScreen and goNormalScreen
     * null-check it before toggling the tab bar.
     */
    private CarouselHoldingFragment carouselHolderFragment;
    private Map<String, DataSourceModel.DataSource> dataMap;
    /**
     * Set when PiP ends while HomeActivity is not active; finish() then restarts HomeActivity in a
     * fresh task instead of just closing.
     */
    public static boolean mBackstackLost; //true if the backstack is lost
    /**
     * Built by ActionBarDecoratorFactory over the content view; logo, live-audio and live-video
     * icons are all reached through it.
     */
    public ActionBarDecoratorIfc actionBarDecorator;
    /**
     * Set by showActionBar and consumed on the next change back to portrait, where
     * updateActionBarSize resets the layout margin and clears it.
     */
    private boolean shouldResizeActionBar;
    /**
     * Makes the sticky VideoListSelection handler build the video list at most once per activity
     * instance.
     */
    private boolean hasLoadedVideoList;
    /**
     * Copied from KillActivityEvent just before finish(), so finish() can skip restarting
     * HomeActivity.
     */
    private boolean isKillAfterCreatingHomeActivity;

    //picture in picture
    private static final String ACTION_MEDIA_CONTROL = "media_control";
    /**
     * Extra key that stores the control type in the broadcast Intent behind each PiP RemoteAction.
     */
    private static final String EXTRA_CONTROL_TYPE = "control_type";
    /**
     * Distinct request codes keep the play and pause PendingIntents apart. Intent matching ignores
     * extras, so with one shared code the second getBroadcast would return the first PendingIntent
     * together with its old extras.
     */
    private static final int REQUEST_PLAY =  1;
    private static final int REQUEST_PAUSE = 2;
    /**
     * Control-type values written into the EXTRA_CONTROL_TYPE extra.
     */
    private static final int CONTROL_TYPE_PLAY = 1;
    private static final int CONTROL_TYPE_PAUSE = 2;
    /**
     * The PiP player instance from VideoManager.getPipInstance, separate from
     * VideoManager.getInstance; onStop pauses both when not in PiP.
     */
    private VideoManager videoManager;
    /**
     * Static so it carries from the KillActivityEvent handler to the following onDestroy, which
     * then skips clearing isActive and isPipActive and resets the flag.
     */
    private static boolean killedActCalled = false;
    /**
     * onPictureInPictureModeChanged uses it to tell the two ways of leaving PiP apart: after a
     * stop it treats the window as closed, otherwise as expanded back to full size.
     */
    private boolean onStopCalled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, or those lookups return
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static flags are reset on every creation, so a new instance does not inherit
        // back-navigation or restart state from an earlier one.
        isActive = true; //our activity is active
        onStopCalled = false;
        mBackstackLost = false;
        restartingHomeActivity = false;
        footerHomeButtonPressed = true;
        footerButtonPressed = false;
        // Root of the settings bar; it is hidden in landscape and in full screen, and shown again
        // in portrait and in normal screen.
        rlSetting = (RelativeLayout) findViewById(R.id.rl_root);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false); //Prevent double back button
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true); //To enable you to set a custom title view.
        getSupportActionBar().setCustomView(R.layout.actionbar_view);

        // This instance drives playback inside the PiP window, and onDestroy releases it with
        // killPipPlayer.
        this.videoManager = VideoManager.getPipInstance(this);

        // Built after setContentView and setCustomView; later code reaches the logo, live-audio
        // and live-video icons through this decorator.
        actionBarDecorator = ActionBarDecoratorFactory.getDecorator(this, findViewById(android.R.id.content));
        actionBarDecorator.getLogoImage().setImageResource(R.drawable.station_logo);
        // on and off action bar audio icon as per condition rule
        if(getResources() != null  && getResources().getBoolean(R.bool.live_audio_icon)) {
            // Shows the pause icon when HomeActivity's static media player is already playing, so
            // the toolbar matches audio that is still running.
            if(HomeActivity.mediaPlayer != null && HomeActivity.mediaPlayer.isPlaying()) {
                actionBarDecorator.getLiveAudioImage().setImageResource(R.drawable.ic_audio_pause);
            }
        }

        // The anonymous drawer listener below captures llSettings, which works because the
        // variable is never reassigned (effectively final).
        LinearLayout llSettings = (LinearLayout) findViewById(R.id.ll_setting);
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only posts an event; whichever subscriber handles
                // NavigateToSettingsEvent performs the navigation.
                EventBus.getDefault().post(new NavigateToSettingsEvent());
            }
        });

        // Declared final so the drawer listener can capture it and shift the content together with
        // the drawer.
        final FrameLayout containerFrame = (FrameLayout) findViewById(R.id.container);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

                // Width is 0 before the first layout pass, so nothing moves until then. For
                // example, with a 240px settings bar and slideOffset 0.5, the toolbar, logo,
                // settings bar and content each shift 120px to the right.
                if (llSettings != null && llSettings.getWidth() > 0 && toolbar != null) {
                    float moveFactor = llSettings.getWidth() * slideOffset;
                    toolbar.setTranslationX(moveFactor);
                    actionBarDecorator.getLogoImage().setTranslationX(moveFactor);
                    llSettings.setTranslationX(moveFactor);
                    containerFrame.setTranslationX(moveFactor);
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
            }
        });

        //  get drawer toggle
        NavigationDrawerFragment navigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer fragment must be in the layout under R.id.navigation_drawer; otherwise
        // findFragmentById returns null and this call throws.
        mDrawerToggle = navigationDrawerFragment.setUp(R.id.navigation_drawer, mDrawerLayout, actionBarDecorator.getLogoImage());
        fragmentManager = getFragmentManager();

        // EventBus throws if a subscriber registers twice, so both here and in onResume it
        // registers only when not yet registered. onDestroy is the only place that unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Returning to the foreground cancels the stop mark, so a later exit from PiP counts as an
        // expand, not a close.
        onStopCalled = false;
    }


    @Override
    protected void onStop() {
        // Set before anything else, so a PiP-mode change that arrives after this stop takes the
        // close path.
        onStopCalled = true;

        if(this.videoManager != null) {
            // In PiP only the PiP player is paused, through pictureInPicturePause; otherwise both
            // the main and the PiP VideoManager instances are paused.
            if(isInPictureInPictureMode()) {
                this.videoManager.pictureInPicturePause();
            } else {
                VideoManager.getInstance(getApplicationContext()).pause();
                VideoManager.getPipInstance(getApplicationContext()).pause();
            }
        }

        //close pipManager if pipVideo is active
        if(NavigationPresenter.isPipActive) {
            // A stop while PiP is active ends the PiP session: other screens get ClosedPipEvent,
            // and finish() may restart HomeActivity when mBackstackLost is set.
            EventBus.getDefault().post(new ClosedPipEvent());
            finish();
        }

        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Leaving the app (Home, Recents) goes on with the video in picture-in-picture.
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Entry into PiP still depends on VideoManager.canEnterPiPMode inside
        // pictureInPictureMode, so this hint alone may do nothing.
        startPictureInPictureMode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // When KillActivityEvent caused this destroy, its handler has already cleared isActive, so
        // isPipActive and the carousel are left alone here. The flag is then reset for the next
        // instance.
        if (killedActCalled == false) {
            isActive = false; //our activity is not active
            NavigationPresenter.isPipActive = false;
            carouselHolderFragment = null;
        }
        killedActCalled = false;

        // release video
        if(this.videoManager != null && !NavigationPresenter.isPipActive) {
            this.videoManager.killPipPlayer();
        }

        // Pairs with the guarded register calls in onCreate and onResume.
        EventBus.getDefault().unregister(this);

        //garbage collecting
        fragmentManager = null;
        mDrawerLayout = null;
        mDrawerToggle = null;
        rlSetting = null;
        carouselHolderFragment = null;
        actionBarDecorator = null;
        videoManager = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation != orientation) {
            // The imported SDK is told about the rotation only when the orientation actually
            // changed.
            NativoSDK.onConfigurationChanged(newConfig);
            orientation = newConfig.orientation;

            // The cast assumes the factory returned a BaseActionBarDecorator; any other
            // ActionBarDecoratorIfc would throw a ClassCastException here and in the portrait
            // branch.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((BaseActionBarDecorator)actionBarDecorator).getLiveVideoIcon().setVisibility(View.INVISIBLE);
                if (rlSetting != null) rlSetting.setVisibility(View.GONE);

            } else {

                if (rlSetting != null) rlSetting.setVisibility(View.VISIBLE);
                // In portrait the live-video icon appears only for non-newspaper presentation with
                // live_icon on and live_audio_icon off; when live_audio_icon is on, the audio
                // button appears instead.
                if (!getResources().getBoolean(R.bool.newspaper_presentation) && getResources().getBoolean(R.bool.live_icon)
                        && !getResources().getBoolean(R.bool.live_audio_icon)) {
                    ((BaseActionBarDecorator)actionBarDecorator).getLiveVideoIcon().setVisibility(View.VISIBLE);
                } else if (getResources().getBoolean(R.bool.live_audio_icon)) {
                    ((BaseActionBarDecorator)actionBarDecorator).getLiveAudioButton().setVisibility(View.VISIBLE);
                }
                // Restores the top margin that leaves room for the action bar, but only after
                // showActionBar asked for it.
                if (shouldResizeActionBar) updateActionBarSize();
            }
        }

        // Dark mode changes
        boolean isDarkMode;
        boolean previousDarkMode = DarkModeManager.getInstance().isPreviousDarkMode();
        // The mask keeps only the night bits. UI_MODE_NIGHT_UNDEFINED falls into the default case
        // and counts as light mode.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;

        switch (currentNightMode) {
            case Configuration.UI_MODE_NIGHT_NO:
            default: {
                isDarkMode = false;
            }
            break;
            case Configuration.UI_MODE_NIGHT_YES: {
                isDarkMode = true;
            }
            break;
        }

        // Runs only when the mode differs from the value stored in DarkModeManager. For example,
        // stored false and a new NIGHT_YES above API 28 sets MODE_NIGHT_YES and recreates the
        // activity; on API 28 or lower only the stored value and the event change.
        if (previousDarkMode != isDarkMode) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {

                if (isDarkMode) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

                recreate();
            }
            // The new value is stored on every API level, so the same mode does not post
            // DarkModeChange twice.
            DarkModeManager.getInstance().setPreviousDarkMode(isDarkMode);
            EventBus.getDefault().post(new DarkModeChange());
        }
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // Updated first, so any code reached from the handlers below already sees the new PiP
        // state.
        NavigationPresenter.isPipActive = isInPictureInPictureMode;

        // PiP Mode changes
        if (isInPictureInPictureMode) {
            // Hides the tab bar, action bar, toolbar and settings bar so the PiP window shows only
            // the video.
            goFullScreen();
            // The receiver is registered only while in PiP and unregistered when PiP ends. Enter
            // and leave alternate, so the unregister call always has a matching registration.
            // Not exported: the actions are this app's own PendingIntents (API 34 requires the flag).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(this.broadcastReceiver, new IntentFilter(ACTION_MEDIA_CONTROL), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(this.broadcastReceiver, new IntentFilter(ACTION_MEDIA_CONTROL));
            }
            // Sends the "pip: entered" analytics event.
            sendStartPipEvent();
        } else {
            // If HomeActivity is gone, nothing lies behind this screen, so finish() later rebuilds
            // HomeActivity and NavigationPresenter forgets that home was showing the video list.
            mBackstackLost = !HomeActivity.isActive;
            if(mBackstackLost) {
                NavigationPresenter.homeActivityOnVideoList = false;
            }
            unregisterReceiver(this.broadcastReceiver);
            goNormalScreen();
            // close video if user selected `close` button
            if(!onStopCalled) {
                // stops and clean the main player
                VideoManager.getInstance(CMGApplication.context).stop();
                // Sends the "pip: restored" analytics event after the main player has been
                // stopped.
                sendExpandPipEvent();

                // setting continuation flag and playing if applicable
                if(this.videoManager != null && !this.videoManager.isPlaying()) {
                    //getting the value of the last played video
                    String lastVideoPlayed = VideoManager.lastVideoPlayed;
                    //checking for videoTitle / Url
                    boolean newVideo =  !(lastVideoPlayed.equals(videoManager.videoUrl) ||
                            lastVideoPlayed.equals(videoManager.videoId));
                    //checking if we are going into a new video (by Url)
                    if (newVideo) {
                        // Clears the segment flag and fires content start again when the PiP
                        // player holds a video other than the last one played. For example, a
                        // lastVideoPlayed matching neither videoUrl nor videoId gives newVideo
                        // true.
                        videoManager.setFiredSegmentStarted(false);
                        videoManager.fireContentStart(false);
                    }
                }
            } else {

                // Close path: other screens get ClosedPipEvent with refreshVideoList false, and
                // the "pip: closed video" analytics event is sent.
                ClosedPipEvent closedPipEvent = new ClosedPipEvent();
                closedPipEvent.setRefreshVideoList(false);
                EventBus.getDefault().post(closedPipEvent);
                sendClosePipEvent();
            }
        }

        // Since isPipActive was set equal to the argument at the top, this posts PipEvent(false)
        // on leaving PiP; on entering it posts only if a handler run above changed isPipActive.
        if(NavigationPresenter.isPipActive != isInPictureInPictureMode || !NavigationPresenter.isPipActive) {
            EventBus.getDefault().post(new PipEvent(isInPictureInPictureMode));
        }
    }

    @Override
    public void finish() {
        // With the back stack lost, the task is removed and HomeActivity is started through
        // makeRestartActivityTask, which clears the task. A KillActivityEvent with
        // isKillAfterCreatingHomeActivity true skips this and finishes normally.
        if (mBackstackLost && !isKillAfterCreatingHomeActivity) {

            finishAndRemoveTask();
            // We have to create activity by ourself cause it is not active.
            startActivity(Intent.makeRestartActivityTask(new ComponentName(this, HomeActivity.class)));
        } else {

            super.finish();
        }

    }

    @Override
    public void onBackPressed() {
        // The superclass runs first, so every back-stack count read below reflects the stack after
        // its handling.
        super.onBackPressed();
        backButtonPressed = true;
        restartingHomeActivity = false;

        // Most back-stack reads below use NavigationPresenter's manager, while the HomeFragment
        // lookup, the video check and the last check also use this activity's
        // getFragmentManager().
        FragmentManager fragmentManager = NavigationPresenter.getFragmentManager();
        // An empty stack means the root screen: the toolbar title is cleared and the activity
        // finishes.
        if (fragmentManager.getBackStackEntryCount() == 0) {

            // Yes, the root has 0, other fragments has 1 or more.

            EventBus.getDefault().post(new RefreshToolBarEvent(""));
            finish();

            return;

        } else if (fragmentManager.getBackStackEntryCount() == 1) {
            // With a single entry left, the carousel tagged "HomeFragment" (if present) reloads
            // its breaking news.
            Fragment fragmentById = getFragmentManager().findFragmentByTag("HomeFragment");
            if (fragmentById instanceof CarouselHoldingFragment) {
                CarouselHoldingFragment carousel = (CarouselHoldingFragment) fragmentById;
                carousel.initBreakingNews();
            }
        }

        // Name of the top entry, or "" when it is null, so the contains and equals checks below
        // never run on null.
        String backStackName = "";
        if (fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName() != null) {
            backStackName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        }

        // Bottom entry PagerFragment with VideoFragment above it: a story screen view is sent,
        // marked as coming from the back button.
        if (fragmentManager.getBackStackEntryAt(0) != null && fragmentManager.getBackStackEntryAt(0).getName() != null
                && fragmentManager.getBackStackEntryAt(0).getName().contains(PagerFragment.class.getSimpleName())
                && fragmentManager.getBackStackEntryCount() > 1 && fragmentManager.getBackStackEntryAt(1).getName() != null
                && fragmentManager.getBackStackEntryAt(1).getName().contains(VideoFragment.class.getSimpleName())) {
            boolean isBackButtonPressed = true;
            EventBus.getDefault().post(new SendStorySVEvent(isBackButtonPressed));
        }

        //when changing for example from Schedule Tab to Home Tab, if on the sub category list page, then in the backstack index zero will be the subcategory list fragment
        try {
            // With a single entry, index count - 2 is -1 and the lookup throws; the empty catch
            // then skips every screen-view post in this block.
            if (fragmentManager.getBackStackEntryAt(0) != null && fragmentManager.getBackStackEntryAt(0).getName() != null
                    && fragmentManager.getBackStackEntryAt((fragmentManager.getBackStackEntryCount() - 2)).getName().contains(SubCategoryListFragment.class.getSimpleName())
                    && fragmentManager.getBackStackEntryCount() > 1) {

                // Three-entry cases are matched by the names at indexes 0, 1 and 2: sub-list,
                // pager, then video or gallery.
                if (fragmentManager.getBackStackEntryCount() == 3 && fragmentManager.getBackStackEntryAt(0).getName().contains(SubCategoryListFragment.class.getSimpleName())
                        && fragmentManager.getBackStackEntryAt(1).getName().contains(PagerFragment.class.getSimpleName())
                        && fragmentManager.getBackStackEntryAt(2).getName().contains(VideoFragment.class.getSimpleName())) {
                    // PagerFragment with video and sub category list
                    EventBus.getDefault().post(new SendStorySVEvent());
                } else if (fragmentManager.getBackStackEntryCount() == 3 && fragmentManager.getBackStackEntryAt(0).getName().contains(SubCategoryListFragment.class.getSimpleName())
                        && fragmentManager.getBackStackEntryAt(1).getName().contains(PagerFragment.class.getSimpleName())
                        && fragmentManager.getBackStackEntryAt(2).getName().contains(GalleryZoomFragment.class.getSimpleName())) {
                    // PagerFragment with gallery and sub category list
                    EventBus.getDefault().post(new GalleryZoomFragmentSVEvent());
                } else {
                    // Any other stack whose entry below the top is a sub-category list gets the
                    // sub-list screen view.
                    EventBus.getDefault().post(new SendSublistSVEvent());
                }
            } else if (fragmentManager.getBackStackEntryCount() == 2 &&
                    fragmentManager.getBackStackEntryAt(0).getName().contains(PagerFragment.class.getSimpleName())
                    && fragmentManager.getBackStackEntryAt(1).getName().contains(GalleryZoomFragment.class.getSimpleName())) {
                // Gallery Zoom Fragment only with pagerFragment
                EventBus.getDefault().post(new GalleryZoomFragmentSVEvent());
            } else if (fragmentManager.getBackStackEntryCount() == 2 && fragmentManager.getBackStackEntryAt(0).getName().contains(ImageFragment.class.getSimpleName())
                    && fragmentManager.getBackStackEntryAt(1).getName().contains(PagerFragment.class.getSimpleName())) {
                EventBus.getDefault().post(new ImageFragmentSVEvent());
            } else if (fragmentManager.getBackStackEntryCount() == 2 && fragmentManager.getBackStackEntryAt(0).getName().contains(WeatherAndTrafficMapFragment.class.getSimpleName())
                    && fragmentManager.getBackStackEntryAt(1).getName().contains(PagerFragment.class.getSimpleName())) {
                EventBus.getDefault().post(new WeatherMapSVEvent());
            } else if (fragmentManager.getBackStackEntryCount() == 2 && fragmentManager.getBackStackEntryAt(0).getName().contains(VideoFragment.class.getSimpleName())
                    && fragmentManager.getBackStackEntryAt(1).getName().contains(PagerFragment.class.getSimpleName())) {
                EventBus.getDefault().post(new VideoListSVEvent());
            } else if (fragmentManager.getBackStackEntryCount() == 2 && fragmentManager.getBackStackEntryAt(0).getName().contains(ExtendedForecastFragment.class.getSimpleName())
                    && fragmentManager.getBackStackEntryAt(1).getName().contains(PagerFragment.class.getSimpleName())) {
                EventBus.getDefault().post(new ExtendedForecastSVEvent());
            }
            // Checked on its own, after the chain above: when the entry below the top is settings,
            // the settings screen view is also sent.
            if (fragmentManager.getBackStackEntryAt((fragmentManager.getBackStackEntryCount() - 2)).getName().contains(SettingsPreferencesFragment.class.getSimpleName())) {
                EventBus.getDefault().post(new SendSettingScreenViewEvent());
            }

        } catch (Exception e) {
            // do nothing
        }

        // A story (PagerFragment) on top in landscape is only rotated back to portrait; the method
        // returns and the activity stays open.
        if (backStackName.contains("PagerFragment") && Utils.isLandscape(this)) {

            EventBus.getDefault().post(new SuperStoryPortraitEvent());
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            return;
        } else if (getFragmentManager().getBackStackEntryCount() > 0 && (
                backStackName.equals("VideoFragment") ||
                backStackName.equals("VideoSelection"))) {

            if (Utils.isLandscape(this)) {

                EventBus.getDefault().post(new CloseFullScreenVideoEvent());
            }
            return;
        } else if (fragmentManager.getBackStackEntryCount() > 0 && backStackName.equals("WebFragment")) {
            // Assumes the "WebFragment" tag holds a CarouselHoldingFragment. Back first walks the
            // web history, and only at its start posts ControlWebviewEvent with action 0.
            CarouselHoldingFragment chf = (CarouselHoldingFragment) fragmentManager.findFragmentByTag("WebFragment");

            if (chf.canGoBack()) {

                chf.goBack();
                return;
            } else {
                ControlWebviewEvent controlWebviewEvent = new ControlWebviewEvent();
                controlWebviewEvent.setControlAction(0);
                EventBus.getDefault().post(controlWebviewEvent);
            }
        }
        // An open drawer takes the back press: it is closed and nothing else happens.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {

            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(Gravity.LEFT);
            }
            return;
        }

        if(getFragmentManager() != null && fragmentManager.getBackStackEntryCount() > 0 && fragmentManager.getBackStackEntryAt(
                fragmentManager.getBackStackEntryCount() - 1).getName() != null
                && fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().contains("PagerFragment")) {

            // With a pager on top, the current fragment inside the container's carousel sends a
            // story screen view with true.
            Fragment f = fragmentManager.findFragmentById(R.id.container);
            if (f instanceof CarouselHoldingFragment) {
                Fragment currentFragment = ((CarouselHoldingFragment) f).getCurrentFragment();
                if (currentFragment instanceof PagerFragment) {
                    ((PagerFragment) currentFragment).sendStoryScreenView(true);
                }
            }
        }

        // Every case that did not return above ends here, by clearing the toolbar title and
        // finishing.
        EventBus.getDefault().post(new RefreshToolBarEvent(""));
        finish();
    }


    @SuppressWarnings("unused")
    public void showActionBar(boolean setIconState) {
        shouldResizeActionBar = true;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EventBus.getDefault().post(Events.SHOW_ACTION_BAR);
        findViewById(R.id.my_awesome_toolbar).setVisibility(View.VISIBLE);

        // Newspaper apps are locked to portrait
        setRequestedOrientation(!Utils.isNewspaperApp(getApplicationContext()) ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED :
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (setIconState) setNavigationIconState();
    }

    private void setNavigationIconState() {

        setNavigationIconState(false);
    }

    /**
     * Picks the action-bar state from the name of the top back-stack entry. The checks run in
     * order and mostly use contains, so a name holding both "PagerFragment" and another fragment
     * name gets the pager state; only "WebFragment" must match exactly.
     */
    private void setNavigationIconState(boolean enableBackOption) {

        FragmentManager.BackStackEntry backStackEntry = null;

        if (getFragmentManager().getBackStackEntryCount() != 0) {
            backStackEntry = getFragmentManager()
                    .getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
        }

        if (backStackEntry == null) {

            // Empty stack: the drawer indicator is restored, the drawer is closed and the logo
            // becomes clickable again.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.closeDrawer(Gravity.LEFT);
            actionBarDecorator.getLogoImage().setClickable(true);
            actionBarDecorator.togglePosition();

        } else if (backStackEntry.getName() == null) {

            // An unnamed entry makes the logo clickable, except in newspaper apps, which toggle
            // the decorator's position instead.
            if (!Utils.isNewspaperApp(this)) {

                actionBarDecorator.getLogoImage().setClickable(true);
            } else {

                actionBarDecorator.togglePosition();
            }

        } else if (backStackEntry.getName().contains("PagerFragment")) {
              actionBarDecorator.changeForState(ActionBarFragmentState.PAGER_FRAGMENT);
        } else if (backStackEntry.getName().equals("WebFragment")) {
              actionBarDecorator.changeForState(ActionBarFragmentState.WEB_FRAGMENT);
        } else if (backStackEntry.getName().contains("SubCategoryListFragment")) {

            if (Utils.isNewspaperApp(this)) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                actionBarDecorator.getLogoImage().setClickable(true);
            } else {
                actionBarDecorator.getLogoImage().setClickable(false);
            }

            actionBarDecorator.changeForState(ActionBarFragmentState.SUBCATEGORY_FRAGMENT);

        } else if (backStackEntry.getName().contains("VideoFragment")) {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDecorator.changeForState(ActionBarFragmentState.VIDEO_FRAGMENT);
        } else if (backStackEntry.getName().contains("ImageFragment")) {
            actionBarDecorator.changeForState(ActionBarFragmentState.IMAGE_FRAGMENT);
        } else if (backStackEntry.getName().contains("PushSettingFragment")) {
            actionBarDecorator.changeForState(ActionBarFragmentState.PUSH_SETTING_FRAGMENT);
        }

        // Outside newspaper presentation, the toggle's up indicator becomes the back icon.
        if (!getResources().getBoolean(R.bool.newspaper_presentation)) {

            Drawable backIcon = getResources().getDrawable(R.drawable.ic_back_icon);
            mDrawerToggle.setHomeAsUpIndicator(backIcon);
        }
    }

    private void updateActionBarSize() { //to reset back the ActionBar Height

        TypedValue tv = new TypedValue();
        getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        // Resolves the theme's actionBarSize to pixels for the top margin; for example, an
        // attribute of 56dp on a 3x screen gives 168px.
        int actionBarHeight = getResources().getDimensionPixelSize(tv.resourceId);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.full_screen_without_actionbar)
                .getLayoutParams();
        layoutParams.setMargins(0, actionBarHeight, 0, 0);
        findViewById(R.id.full_screen_without_actionbar).setLayoutParams(layoutParams);
        shouldResizeActionBar = false;
    }

    // Picture in picture icons update
    private PictureInPictureParams updateControls(int iconId, String title, int controlType, int requestCode, boolean isEnable) {
        // Builds params holding a single RemoteAction and a 16:9 aspect ratio. With isEnable, they
        // are applied to the current PiP window; the built params are returned either way for
        // enterPictureInPictureMode.
        final ArrayList<RemoteAction> actions = new ArrayList<>();
        PendingIntent intent;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            // Above API 30 a PendingIntent must declare whether it is mutable, or creating it
            // throws, so FLAG_IMMUTABLE is passed; older levels take 0.
            intent = PendingIntent.getBroadcast(getApplicationContext(), requestCode,
                    new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType),
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            intent = PendingIntent.getBroadcast(getApplicationContext(), requestCode,
                    new Intent(ACTION_MEDIA_CONTROL).putExtra(EXTRA_CONTROL_TYPE, controlType), 0);
        }

        Icon icon = Icon.createWithResource(getApplicationContext(), iconId);
        // The title serves as both the action's title and its content description.
        actions.add(new RemoteAction(icon, title, title, intent));

        PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
        builder.setActions(actions);
        builder.setAspectRatio(new Rational(16, 9));
        if (isEnable) {
            setPictureInPictureParams(builder.build());
        }

        return builder.build();
    }

    private void pictureInPictureMode() {
        // Nothing happens unless the video manager allows PiP; when it does, PipEvent(true) is
        // posted before the window enters PiP.
        if (this.videoManager.canEnterPiPMode(getApplicationContext())) {
            EventBus.getDefault().post(new PipEvent(true));

            // if Pause event, then handle pause button on Pip mode and vice versa
            if(videoManager.isPlaying()) {
                enterPictureInPictureMode(updateControls(R.drawable.ic_pause_vector, "pause", CONTROL_TYPE_PAUSE, REQUEST_PAUSE, false));
            } else {
                enterPictureInPictureMode(updateControls(R.drawable.ic_play_vector, "play", CONTROL_TYPE_PAUSE, REQUEST_PLAY, false));
            }
        }
    }

    /**
     * set broadcast receiver when user click play, pause.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ACTION_MEDIA_CONTROL.equals(intent.getAction())) {
                return;
            }

            //apply pause
            if(videoManager.isPlaying()) {
                videoManager.pictureInPicturePause();
            } else {
                videoManager.pictureInPictureResume();
            }
        }
    };

    /**
     * Public entry point, used by onUserLeaveHint and by the post queued in the VideoListSelection
     * handler.
     */
    public void startPictureInPictureMode() {
        pictureInPictureMode();
    }

    /**
     * Undoes goFullScreen, then posts OrientationChangeBack so subscribers can restore their own
     * layout.
     */
    private void goNormalScreen() {

        // show tab layout
        if (carouselHolderFragment != null) carouselHolderFragment.showTabBar(true);

        // show action bar
        getSupportActionBar().show();
        actionBarDecorator.show();
        toolbar.setVisibility(View.VISIBLE);
        rlSetting.setVisibility(View.VISIBLE);

        enableFullScreen(false);

        EventBus.getDefault().post(new OrientationChangeBack());
    }

    private void goFullScreen() {

        // hide tab bar
        if (carouselHolderFragment != null) carouselHolderFragment.showTabBar(false);

        // hide action bar
        getSupportActionBar().hide();
        actionBarDecorator.hide();
        toolbar.setVisibility(View.GONE);
        rlSetting.setVisibility(View.GONE);

        // enter full screen
        enableFullScreen(true);
    }

    /**
     * Adds or clears FLAG_FULLSCREEN on the window; goFullScreen and goNormalScreen call it after
     * changing the action bar.
     */
    protected void enableFullScreen(boolean enable) {

        if (enable) {

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(AnimateLiveIconEvent animateLiveIcon) {
        // Starts or stops the live-icon animation according to the event's flag.
        if (animateLiveIcon.isAnimateIcon())

            actionBarDecorator.animateLiveIcon();
        else
            actionBarDecorator.stopLiveAnimation();
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onStickyEvent(VideoListSelection event) {

        if (hasLoadedVideoList) return;
        hasLoadedVideoList = true;

        // Removing the sticky event keeps later registrations, such as a recreated activity, from
        // building the list again.
        EventBus.getDefault().removeStickyEvent(VideoListSelection.class);

        VideoListFragment videoListFragment;

        // Index -1 means no preselected video. The URL comes from the event, or from the data
        // source's DAI URL when the source has a base URL and a path and no refresh is requested.
        if (event.getSelectedVideoIndex() == -1) {

            String url = event.getVideoUrl();
            DataSourceModel.DataSource  dataSource  = event.getDataSource();

            if(dataSource != null && dataSource.getBaseUrl() != null && !dataSource.getBaseUrl().isEmpty() && dataSource.getPath() != null
                    && !dataSource.getPath().isEmpty()) { // selector

                if (!event.isRefreshVideoList()) url = event.getDataSource().getDaiUrl();
            }

            // A non-empty URL builds the list from the ad tag and that URL; otherwise it is built
            // from the selector.
            if(url != null && !url.isEmpty()) {

                videoListFragment = VideoListFragment.newInstance(event.getAdTag(), url);

            } else {

                videoListFragment = VideoListFragment.newInstance(event.getSelector(), event.getAdTag());
            }

        } else {
            videoListFragment = VideoListFragment.newInstance(event.getSelector(), event.getAdTag(),
                    event.getSelectedVideoIndex());

        }

        if (event.getDataSource() != null)
            videoListFragment.setDataSource(event.getDataSource()); // Setting the json data for DAI video Url

        if (event.getDataSourceName() != null)
            videoListFragment.setDataSourceName(event.getDataSourceName()); // Required video datasource name

        if (event.isRefreshVideoList())
            videoListFragment.setRefreshedVideoList(true);

        videoListFragment.setForceAutoPlay(event.isForceAutoPlay());

        // A position is set only when both row and column are positive; for example, row 0 with
        // column 2 leaves the default.
        if (event.getRow() > 0 && event.getColumn() > 0) {
            videoListFragment.setPosition(event.getRow(), event.getColumn());
        }

        String videoListDataSource = event.getDataSourceName() != null ? event.getDataSourceName() : null;

        // The carousel wraps the video list and gets the contextual ad tag for "news videos".
        carouselHolderFragment = CarouselHoldingFragment.newInstance(videoListFragment, event.getAdTag(), true, videoListDataSource, true, true);
        carouselHolderFragment.setAdUrl(AdsManager.getContextualAdTag(CMGApplication.context, "news videos"));

        // One existing entry is popped, so the video carousel takes the top of the stack instead
        // of stacking on a previous one.
        if (fragmentManager.getBackStackEntryCount() > 0) {

            fragmentManager.popBackStack();
        }

        // The tag and back-stack name "VideoFragment" are what onBackPressed matches to keep the
        // activity open.
        fragmentManager.beginTransaction().add(R.id.container, carouselHolderFragment, "VideoFragment").addToBackStack("VideoFragment").commit();

        // The list comes here as the person leaves the app (HomeActivity.onUserLeaveHint): it goes
        // on in picture-in-picture once this activity has resumed.
        new Handler(Looper.getMainLooper()).post(this::startPictureInPictureMode);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(KillActivityEvent event) {

        // The flags are set before finish() so the following onDestroy knows this was a kill and
        // restart logic can read restartingHomeActivity.
        isActive = false;
        killedActCalled = true;
        // if the app is restarted from a Footer Tab Button, don't set the restartingHomeActivity to true
        if (!footerHomeButtonPressed) {
            restartingHomeActivity = true;
        }
        if(this.videoManager != null)
        {
            this.videoManager.killPipPlayer();
        }
        isKillAfterCreatingHomeActivity = event.isKillAfterCreatingHomeActivity();
        finish();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEvent(MMCVideoPlayerClick event) {
        // A click outside PiP: at position 0 while in PiP, the play button is shown and the video
        // paused; anything else only resets the audio toolbar icon.
        if (event.isPIPEvent == false) {
            if (isInPictureInPictureMode() && event.getPosition() == 0) {

                updateControls(R.drawable.ic_play_vector, "play", CONTROL_TYPE_PLAY, REQUEST_PLAY, true);
                this.videoManager.pictureInPicturePause();
            } else {
                resetAudioToolBar();
            }
            return;
        }

        // A click from the PiP player: position 0 means playback, so the pause button is shown and
        // the audio icon reset; any other position shows the play button.
        this.videoManager.hideControls(true);

        if (event.getPosition() == 0) {

            updateControls(R.drawable.ic_pause_vector, "pause", CONTROL_TYPE_PAUSE, REQUEST_PAUSE, true);
            resetAudioToolBar();
        } else {

            updateControls(R.drawable.ic_play_vector, "play", CONTROL_TYPE_PLAY, REQUEST_PLAY, true);
        }
    }

    /**
     * Null-checked because onDestroy sets actionBarDecorator to null while other code may still
     * call this.
     */
    public void pauseAudio() {
        if (actionBarDecorator != null) {
            actionBarDecorator.pauseAudio();
        }
    }

    private void resetAudioToolBar() {
        // The icon is reset to play and AudioIconUpdateEvent posted only when live audio is
        // enabled and HomeActivity has a media player; any exception is swallowed.
        try {
            if (getResources() != null  && getResources().getBoolean(R.bool.live_audio_icon)) {
                if(HomeActivity.mediaPlayer != null) {
                    actionBarDecorator.getLiveAudioImage().setImageResource(R.drawable.ic_audio_play);
                    EventBus.getDefault().post(new AudioIconUpdateEvent());
                }
            }
        } catch (Exception e) { }
    }

    private void sendStartPipEvent() {
        // getCdValues runs when the analytics manager asks for it and reads the current PiP
        // instance then, so it reports the video playing at that moment.
        NewsEvent event = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                VideoManager vm = VideoManager.getPipInstance(getApplicationContext());// incase user changed video

                HashMap<String, String> map = vm.initValuesMap("pip: entered");
                //page title
                map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "videos");
                // The interaction dimension and the "&ea", "&el" and "&ec" values carry the "pip:
                // entered" interaction; the label is the video title in lower case.
                map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_pip-entered");

                // interaction events
                map.put("&cm9", "1");
                map.put("&ea", "pip: entered");
                map.put("&el", vm.getVideoTitle().toLowerCase());
                map.put("&ec", "app: interaction");

                //valid for all Interaction events
                return removeVideoEvents(map);
            }
        };
        AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(event);
    }

    private void sendExpandPipEvent() {
        NewsEvent event = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                VideoManager vm = VideoManager.getPipInstance(getApplicationContext());

                // Same map as the enter event, with "pip: restored" values.
                HashMap<String, String> map = vm.initValuesMap("pip: restored");

                //page title
                map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "videos");
                map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_pip-restored");

                // interaction events
                map.put("&cm9", "1");
                map.put("&ea", "pip: restored");
                map.put("&el", vm.getVideoTitle().toLowerCase());
                map.put("&ec", "app: interaction");

                //valid for all Interaction events
                return removeVideoEvents(map);
            }
        };
        AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(event);
    }

    private void sendClosePipEvent() {
        NewsEvent event = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                VideoManager vm = VideoManager.getPipInstance(getApplicationContext());

                // Same map as the enter event, with "pip: closed video" values.
                HashMap<String, String> map = vm.initValuesMap("pip: closed video");

                //page title
                map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "videos");
                map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_pip-closed-video");

                // interaction events
                map.put("&cm9", "1");
                map.put("&ea", "pip: closed video");
                map.put("&el", vm.getVideoTitle().toLowerCase());
                map.put("&ec", "app: interaction");

                //valid for all Interaction events
                return removeVideoEvents(map);
            }
        };
        AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(event);
    }

    /**
     * Sets each listed video and page dimension to null rather than removing it (HashMap accepts
     * null values), so these interaction hits go out without them; the same map is returned.
     */
    private HashMap<String, String> removeVideoEvents(HashMap<String, String> map) {
        map.put(GaiDimensionKey.CD4_SITE_TYPE.getMapKey(), null);
        map.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), null);
        map.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), null);
        map.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), null);
        map.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), null);
        map.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), null);
        map.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), null);
        map.put(GaiDimensionKey.CD30_VIDEO_SOURCE.getMapKey(), null);
        map.put(GaiDimensionKey.CD31_VIDEO_NAME.getMapKey(), null);
        map.put(GaiDimensionKey.CD32_VIDEO_ID.getMapKey(), null);
        map.put(GaiDimensionKey.CD33_VIDEO_CONTENT_TYPE.getMapKey(), null);
        map.put(GaiDimensionKey.CD34_VIDEO_PLAYTYPE.getMapKey(), null);
        map.put(GaiDimensionKey.CD35_VIDEO_PLAYER.getMapKey(), null);
        map.put(GaiDimensionKey.CD36_VIDEO_PAGENAME.getMapKey(), null);
        map.put(GaiDimensionKey.CD37_VIDEO_SECONDS_VIEWED.getMapKey(), null);
        map.put(GaiDimensionKey.CD38_VIDEO_TOTAL_TIME.getMapKey(), null);
        map.put(GaiDimensionKey.CD39_VIDEO_INTERATION_ENGAGEMENT.getMapKey(), null);
        map.put(GaiDimensionKey.CD40_VIDEO_TOPICS.getMapKey(), null);
        map.put(GaiDimensionKey.CD41_VIDEO_SITE_ACCOUNT_ID.getMapKey(), null);
        map.put(GaiDimensionKey.CD90_LIVE_VIDEO_ID.getMapKey(), null);
        map.put(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey(), null);
        map.put(GaiDimensionKey.CD93_LIVE_URL.getMapKey(), null);
        return map;
    }
}
