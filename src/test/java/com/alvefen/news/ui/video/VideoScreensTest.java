/*
 * Robolectric tests for the video player, the video hub and picture-in-picture. Each test starts a
 * local content server and launches the home activity past onboarding. It then opens video by
 * posting the events the app posts or by tapping views found by their text, and checks
 * VideoManager's static fields, the server's request log or the recorded analytics hits. The
 * static, package-visible helpers locate screens and drive taps, and leave replays by hand the
 * lifecycle calls a device makes when the app is left. pipStarted drains Robolectric's queue of
 * started activities, so each call both reports and clears what was started.
 */
package com.alvefen.news.ui.video;

import android.preference.PreferenceManager;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.events.NavigateToLiveVideoFeedEvent;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.AppStartTest;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.home.PictureInPictureActivity;
import com.alvefen.news.ui.settings.SettingsScreensTest;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import android.app.Fragment;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.PowerManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    /**
     * Writes onboarding_seen synchronously before launching, so the launch goes straight to the
     * home activity.
     */
    static HomeActivity home() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboarding_seen", true).commit();
        return AppLauncher.launch();
    }

    /** The screen the navigation presenter put under the tag, e.g. "VideoFragment". */
    static Fragment screen(android.app.Activity activity, String tag) {
        // The fragment is found by tag. For a carousel holder, the screen is its child in
        // R.id.container_frame; otherwise it is the tagged fragment itself, or null when nothing
        // has the tag.
        Fragment holder = activity.getFragmentManager().findFragmentByTag(tag);
        if (!(holder instanceof CarouselHoldingFragment)) return holder;
        return holder.getChildFragmentManager().findFragmentById(R.id.container_frame);
    }

    /**
     * Runs the player's transactions without running the main looper: the stand-in media is no
     * real video, and the player's error report goes to Crashlytics, which this run can't start.
     */
    static Fragment opened(android.app.Activity activity) {
        // The activity's transactions run first, which adds the tagged holder; the holder's own
        // child manager then runs, which creates the player inside it. A fragment tagged
        // VideoFragment must exist by the second call.
        activity.getFragmentManager().executePendingTransactions();
        activity.getFragmentManager().findFragmentByTag("VideoFragment").getChildFragmentManager().executePendingTransactions();
        return screen(activity, "VideoFragment");
    }

    /**
     * Every text shown under the fragment's view, as AppLauncher.listed collects it.
     */
    static List<String> texts(Fragment fragment) {
        return AppLauncher.listed(fragment.getView());
    }

    @Test
    public void videoSelectionOpensThePlayerOnTheFeedVideo() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = home();
            // As the video feed loader posts it: the feed's first video item.
            CoreItem item = MappingManager.getInstance().getCoreItems("videos").toBlocking().first().get(0);
            // The selection carries the DAI URL of the item's first video and the item's title;
            // the remaining flags are false and the last argument is null.
            VideoSelection selection = VideoSelection.newInstance(item.getVideos().get(0).getDaiUrl(), item.getTitle(), false, null, false);
            selection.setItem(item);
            EventBus.getDefault().post(selection);
            // No waitFor here: the player is read right after its transactions run.
            VideoFragment player = (VideoFragment) opened(home);
            // The title VideoManager keeps in its static field is expected to match the first feed
            // item's title.
            assertEquals("Weekend forecast", VideoManager.currentStreamTile);
            assertEquals("http://127.0.0.1:8089/video/media/vod-1.m3u8", player.getPageUrl());
            // the player keeps the screen on until Done closes it
            PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
            assertTrue(screenOn.isHeld());
            player.getView().findViewById(R.id.doneButton).performClick();
            // Closing goes through a fragment transaction, so it is executed before the lock is
            // checked again.
            home.getFragmentManager().executePendingTransactions();
            assertFalse(screenOn.isHeld());
        } finally {
            server.stop();
        }
    }

    @Test
    public void liveFeedEventOpensThePlayerWithoutAnItem() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = home();
            // The live-feed event carries the live_streams data source from the loaded
            // configuration, together with true.
            EventBus.getDefault().post(new NavigateToLiveVideoFeedEvent(
                    ConfigurationManager.getInstance().getDataSourceModel().getDataSourceMap().get("live_streams"), true));
            VideoFragment player = (VideoFragment) opened(home);
            // With no feed item, the player's title is expected to be the data source identifier.
            assertEquals("live_streams", player.getTitle());
            assertTrue(VideoManager.getInstance(home).isLiveVideo());
        } finally {
            server.stop();
        }
    }

    /** Taps the Video tab, as a person would, and waits for the hub's rows. */
    static Fragment openHub(HomeActivity home) {
        // findText searches the whole window, so the tab label must be a visible TextView whose
        // text is exactly Video; tap then climbs to the view that handles the click.
        tap(findText(home.getWindow().getDecorView(), "Video"));
        // The wait needs both the list screen under the tag and a row title, because the screen
        // can be in place before its rows load.
        AppLauncher.waitFor(() -> screen(home, "VideoFragment") instanceof VideoListFragment
                && texts(screen(home, "VideoFragment")).contains("High school finals"));
        return screen(home, "VideoFragment");
    }

    /** Opens the Video tab and, once its list shows in the player, taps a row: it plays. */
    static void playFromTheList(HomeActivity home) {
        Fragment hub = openHub(home);
        // The row is tapped only once the player frame is on screen, waiting up to 5000 ms.
        AppLauncher.waitFor(() -> home.findViewById(R.id.pvp_video_frame).isShown(), 5000);
        tap(findText(hub.getView(), "High school finals"));
        // The wait needs both playback and the last played id, so it ends on the row's video and
        // not on some other one.
        AppLauncher.waitFor(() -> VideoManager.getInstance(home).isPlaying() && "vod-2".equals(VideoManager.lastVideoPlayed));
    }

    /** A tap on the view or on the row that holds it. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The loop above climbs parents until one has click listeners, as a finger on a label
        // reaches its row; the view passed in must sit under such a view.
        view.performClick();
    }

    @Test
    public void videoTabOpensTheHubWithTheFeeds() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            // The hub is expected to show the live and latest feed headers together with their
            // item titles.
            List<String> shown = texts(openHub(home()));
            assertTrue(shown.containsAll(java.util.Arrays.asList("Live", "Live: Station News", "Latest Video", "Weekend forecast", "High school finals")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void hubRowTapPlaysThatRowsVideo() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            tap(findText(openHub(home()).getView(), "High school finals"));
            // The row's video is looked up by its uuid through the app's video API setting.
            AppLauncher.waitFor(() -> server.requests().contains("/video/media/vod-2.m3u8"));
            assertTrue(server.requests().containsAll(java.util.Arrays.asList(
                    "/video/v1/ansvideos/findByUuid?uuid=vod-2", "/video/media/vod-2.m3u8")));
            assertEquals("vod-2", VideoManager.lastVideoPlayed);
        } finally {
            server.stop();
        }
    }

    /** The person leaves the app (Home): a device pauses the activity, resumes what it started, then stops it. */
    static ActivityController<PictureInPictureActivity> leave(HomeActivity home) {
        // Drains the started-activity queue first, so the intent read after pause is one that the
        // leave callbacks themselves started.
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        pipStarted();
        // callActivityOnUserLeaving delivers onUserLeaveHint, the callback a Home press sends
        // before the pause.
        device.callActivityOnUserLeaving(home);
        device.callActivityOnPause(home);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // null when nothing was started. Otherwise Robolectric builds the started activity from
        // that intent and setup takes it through create, start and resume, since nothing else
        // would run it.
        ActivityController<PictureInPictureActivity> pip = next == null ? null : Robolectric.buildActivity(PictureInPictureActivity.class, next).setup();
        pipStarted(); // the lists of earlier tests' activities, which a device would not hold, ask too
        device.callActivityOnStop(home);
        // State is saved into a fresh Bundle after stop, the order newer platforms use.
        device.callActivityOnSaveInstanceState(home, new Bundle());
        return pip;
    }

    @Test
    public void afterOnboardingTheVideoTabOpensItsListInThePlayer() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            // setOnboardingSeen from the settings tests writes the flag; with false, the launch
            // opens onboarding first.
            SettingsScreensTest.setOnboardingSeen(false);
            HomeActivity onboarding = AppLauncher.launch();
            onboarding.findViewById(R.id.tv_skip).performClick();
            // The flag is true again before AppLauncher.follow builds the next activity.
            SettingsScreensTest.setOnboardingSeen(true);
            // As on a device: onboarding pauses, the new main activity resumes, then onboarding is stopped and destroyed.
            Instrumentation device = InstrumentationRegistry.getInstrumentation();
            device.callActivityOnPause(onboarding);
            // follow builds the activity that onboarding started, so the new main activity comes
            // up between onboarding's pause and its stop.
            HomeActivity home = AppLauncher.follow(onboarding);
            device.callActivityOnStop(onboarding);
            device.callActivityOnDestroy(onboarding);
            playFromTheList(home);
            assertTrue(home.findViewById(R.id.pvp_video_frame).isShown());
        } finally {
            server.stop();
        }
    }

    /** Whether the app started PictureInPictureActivity since the last call. */
    static boolean pipStarted() {
        // The loop drains the whole queue, and |= keeps scanning after a match, so nothing from
        // this round is left for the next call.
        boolean started = false;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started |= next.getComponent() != null && PictureInPictureActivity.class.getName().equals(next.getComponent().getClassName());
        }
        return started;
    }

    /**
     * AppStartTest.hits() gives the recorded analytics hits as maps, and the event action is read
     * from the &ea key. A thrown exception becomes an AssertionError, so the helper can run inside
     * waitFor conditions.
     */
    static boolean hit(String action) {
        try {
            return AppStartTest.hits().stream().anyMatch(h -> action.equals(h.get("&ea")));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void leavingTheAppWhileAListVideoPlaysGoesOnInPictureInPicture() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = home();
            // Robolectric reports no picture-in-picture support unless the shadow package manager
            // is told the feature exists.
            shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
            VideoManager video = VideoManager.getInstance(home);
            playFromTheList(home);
            // From the home page, leaving enters nothing.
            tap(findText(home.getWindow().getDecorView(), "Home"));
            // Clears the queue so the next pipStarted call only sees what the user-leaving
            // callback starts.
            pipStarted();
            InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(home);
            assertFalse(pipStarted());

            // Plays the list video again, since the Home tap moved away from the player.
            playFromTheList(home);
            ActivityController<PictureInPictureActivity> controller = leave(home);
            PictureInPictureActivity pip = controller.get();
            AppLauncher.waitFor(() -> pip.isInPictureInPictureMode());
            assertTrue(pip.isInPictureInPictureMode());
            assertTrue(NavigationPresenter.isPipActive);
            assertEquals("vod-2", VideoManager.lastVideoPlayed);
            // The system reports the small window; its action pauses and plays.
            pip.onPictureInPictureModeChanged(true, pip.getResources().getConfiguration());
            AppLauncher.waitFor(() -> hit("pip: entered"));
            assertTrue(hit("pip: entered"));
            // Each media_control broadcast toggles playback: the first one pauses, the second
            // resumes.
            pip.sendBroadcast(new Intent("media_control"));
            AppLauncher.waitFor(() -> !video.isPlaying(), 2000);
            assertFalse(video.isPlaying());
            pip.sendBroadcast(new Intent("media_control"));
            // A condition that is never true makes this a fixed 2 second wait before playback is
            // checked.
            AppLauncher.waitFor(() -> false, 2000);
            assertTrue(video.isPlaying());
            assertEquals("vod-2", VideoManager.lastVideoPlayed);

            // Expanding shows the list full screen; leaving again goes back to picture-in-picture.
            View list = screen(pip, "VideoFragment").getView().findViewById(R.id.list);
            // In the small window the list is GONE; it is expected back as VISIBLE once the mode
            // ends.
            assertEquals(View.GONE, list.getVisibility());
            pip.onPictureInPictureModeChanged(false, pip.getResources().getConfiguration());
            AppLauncher.waitFor(() -> hit("pip: restored"));
            assertTrue(hit("pip: restored"));
            assertEquals(View.VISIBLE, list.getVisibility());
            // userLeaving sends onUserLeaveHint to the picture-in-picture activity itself;
            // isPipActive must still be true afterwards.
            controller.userLeaving();
            assertTrue(NavigationPresenter.isPipActive);
            pip.onPictureInPictureModeChanged(true, pip.getResources().getConfiguration());

            // Closing the window stops the activity, then ends picture-in-picture: nothing reopens.
            controller.pause().stop();
            // Here the mode ends after pause and stop, whereas the expand above ended it while the
            // activity was resumed; that order tells closing apart from expanding.
            pip.onPictureInPictureModeChanged(false, pip.getResources().getConfiguration());
            controller.destroy();
            AppLauncher.waitFor(() -> hit("pip: closed video"));
            assertTrue(hit("pip: closed video"));
            assertFalse(video.isPlaying());
            // Nothing is started again after the close, so no activity reopens.
            assertFalse(pipStarted());
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first search for a visible TextView whose text equals the string exactly. A view that
     * is not VISIBLE is skipped together with its subtree, and null comes back when nothing
     * matches.
     */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
