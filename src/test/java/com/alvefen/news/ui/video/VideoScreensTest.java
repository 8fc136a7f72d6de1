package com.alvefen.news.ui.video;

import android.preference.PreferenceManager;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.events.ClosedPipEvent;
import com.alvefen.news.events.NavigateToLiveVideoFeedEvent;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.home.PictureInPictureActivity;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    static HomeActivity home() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboarding_seen", true).commit();
        return AppLauncher.launch();
    }

    /** The screen the navigation presenter put under the tag, e.g. "VideoFragment". */
    static Fragment screen(android.app.Activity activity, String tag) {
        Fragment holder = activity.getFragmentManager().findFragmentByTag(tag);
        if (!(holder instanceof CarouselHoldingFragment)) return holder;
        return holder.getChildFragmentManager().findFragmentById(R.id.container_frame);
    }

    /**
     * Runs the player's transactions without running the main looper: the stand-in media is no
     * real video, and the player's error report goes to Crashlytics, which this run can't start.
     */
    static Fragment opened(android.app.Activity activity) {
        activity.getFragmentManager().executePendingTransactions();
        activity.getFragmentManager().findFragmentByTag("VideoFragment").getChildFragmentManager().executePendingTransactions();
        return screen(activity, "VideoFragment");
    }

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
            VideoSelection selection = VideoSelection.newInstance(item.getVideos().get(0).getDaiUrl(), item.getTitle(), false, null, false);
            selection.setItem(item);
            EventBus.getDefault().post(selection);
            VideoFragment player = (VideoFragment) opened(home);
            assertEquals("Weekend forecast", VideoManager.currentStreamTile);
            assertEquals("http://127.0.0.1:8089/video/media/vod-1.m3u8", player.getPageUrl());
        } finally {
            server.stop();
        }
    }

    @Test
    public void liveFeedEventOpensThePlayerWithoutAnItem() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = home();
            EventBus.getDefault().post(new NavigateToLiveVideoFeedEvent(
                    ConfigurationManager.getInstance().getDataSourceModel().getDataSourceMap().get("live_streams"), true));
            VideoFragment player = (VideoFragment) opened(home);
            assertEquals("live_streams", player.getTitle());
            assertTrue(VideoManager.getInstance(home).isLiveVideo());
        } finally {
            server.stop();
        }
    }

    /** Taps the Video tab, as a person would, and waits for the hub's rows. */
    static Fragment openHub(HomeActivity home) {
        tap(findText(home.getWindow().getDecorView(), "Video"));
        AppLauncher.waitFor(() -> screen(home, "VideoFragment") instanceof VideoListFragment
                && texts(screen(home, "VideoFragment")).contains("High school finals"));
        return screen(home, "VideoFragment");
    }

    /** A tap on the view or on the row that holds it. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    @Test
    public void videoTabOpensTheHubWithTheFeeds() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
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

    @Test
    public void leavingTheAppEntersPictureInPictureAndReturningRestoresIt() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            openHub(home());
            // Closing the picture-in-picture player rebuilds the list in its own activity.
            EventBus.getDefault().post(new ClosedPipEvent());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(PictureInPictureActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<PictureInPictureActivity> controller = Robolectric.buildActivity(PictureInPictureActivity.class, next).setup();
            PictureInPictureActivity pip = controller.get();
            AppLauncher.waitFor(() -> screen(pip, "VideoFragment") instanceof VideoListFragment
                    && texts(screen(pip, "VideoFragment")).contains("High school finals"));
            View list = screen(pip, "VideoFragment").getView().findViewById(R.id.list);

            // On a device with picture-in-picture, the user leaves the app (Home).
            shadowOf(pip.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
            controller.userLeaving();
            assertTrue(pip.isInPictureInPictureMode());
            assertTrue(NavigationPresenter.isPipActive);
            assertEquals(View.GONE, list.getVisibility());

            // The system reports the window going small and, back in the app, full again.
            pip.onPictureInPictureModeChanged(true, pip.getResources().getConfiguration());
            assertEquals(View.GONE, pip.findViewById(R.id.my_awesome_toolbar).getVisibility());
            pip.onPictureInPictureModeChanged(false, pip.getResources().getConfiguration());
            assertEquals(View.VISIBLE, pip.findViewById(R.id.my_awesome_toolbar).getVisibility());
            assertEquals(View.VISIBLE, list.getVisibility());
        } finally {
            server.stop();
        }
    }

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
