/*
 * Robolectric tests that serve the data directory through a ContentServer, launch the home
 * activity with AppStartTest.launchHome, then poll with AppLauncher.waitFor until views show and
 * check the strings AppLauncher.listed reads from them. Each test stops its server in a finally
 * block, so a failed assertion still frees the server for the next test. The tests share
 * process-wide state: the ConfigurationManager, BreakingNewsManager and ElectionWidgetManager
 * singletons and the static HomeActivity.mediaPlayer. The empty-data test clears those managers
 * before serving, so results cached by an earlier test cannot satisfy its waits, and it clears the
 * configuration again afterwards.
 */
package com.alvefen.news.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.net.Uri;
import android.view.View;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.config.BaseActionBarDecorator;
import com.alvefen.news.manager.BreakingNewsManager;
import com.alvefen.news.manager.ElectionWidgetManager;
import com.alvefen.news.network.service.ConfigurationManager;
import com.google.android.exoplayer2.ui.PlayerView;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The home page's breaking news, election widget, Listen Live and live carousel, run from
 * the launcher on the stand-in server's data.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveContentTest {

    /**
     * A relative path, so it resolves against the working directory of the test run; the
     * empty-data test edits a copy and leaves these files unchanged.
     */
    private static final File DATA = new File("stubs/contentserver/data");

    /** The home page's chrome: banner, election widget and carousel holder. */
    private static Fragment chrome(HomeActivity home) {
        // Returns null if no fragment carries this tag, and callers then fail on getView, so it is
        // only called after the home activity has launched.
        return home.getFragmentManager().findFragmentByTag("HomeFragment");
    }

    @Test
    public void breakingNewsBannerAndListShowTheHeadlinesAndATapOpensTheStory() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = AppStartTest.launchHome();
            View banner = chrome(home).getView().findViewById(R.id.bn_layout);
            // The banner need not be shown right after launch, so the test polls before it reads
            // the banner's text.
            AppLauncher.waitFor(banner::isShown);
            // The first argument is the failure message, so a failure prints every string that was
            // listed in the banner.
            assertTrue(AppLauncher.listed(banner).toString(), AppLauncher.listed(banner).contains("Flood warning until 6 PM"));
            // the home list leads with the breaking news rows
            View lead = chrome(home).getView().findViewById(R.id.rl_breaking_news_tag);
            // The null check comes first, so a missing view fails the assertion instead of
            // throwing a NullPointerException.
            assertTrue(lead != null && lead.isShown());

            AppStartTest.tap(banner, "Flood warning until 6 PM");
            AppLauncher.waitFor(() -> AppStartTest.opened(home) != null);
            // opened reports the opened screen by name, so the tap must have led to the pager and
            // to no other screen.
            assertEquals("PagerFragment", AppStartTest.opened(home));
            // the story page of the tapped headline
            View story = ((CarouselHoldingFragment) home.getFragmentManager().findFragmentById(R.id.container)).getCurrentFragment().getView();
            // The story text can arrive after the pager opens; the assertion below repeats the
            // check only to print the listed strings on failure.
            AppLauncher.waitFor(() -> AppLauncher.listed(story).contains("Flood warning until 6 PM"));
            assertTrue(AppLauncher.listed(story).toString(), AppLauncher.listed(story).contains("Flood warning until 6 PM"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anEmptyBreakingNewsFileAndNoRaceShowNoBannerAndNoWidget() throws Exception {
        // The edits below go to a copy, so DATA keeps its breaking news and race for the other
        // tests.
        Path data = AppLauncher.copyOfData();
        Files.writeString(data.resolve("config/breaking_news.json"), "");
        Files.delete(data.resolve("elections/results.json"));
        // a fresh process: nothing loaded yet
        ConfigurationManager.getInstance().setDataSourceModel(null);
        // With these cleared, the wait below can only end once this launch has loaded the empty
        // file, not on results an earlier test left behind.
        BreakingNewsManager.INSTANCE.setBreakingNewsResults(null);
        ElectionWidgetManager.INSTANCE.setTopRace(null);
        ContentServer server = AppLauncher.serve(data.toFile());
        try {
            HomeActivity home = AppStartTest.launchHome();
            // The empty file still yields a non-null result, an empty list, as the next assertion
            // checks; the wait ends on that result.
            AppLauncher.waitFor(() -> BreakingNewsManager.INSTANCE.getBreakingNewsResults() != null);
            assertTrue(BreakingNewsManager.INSTANCE.getBreakingNewsResults().isEmpty());
            View chrome = chrome(home).getView();
            assertFalse(chrome.findViewById(R.id.bn_layout).isShown());
            assertFalse(chrome.findViewById(R.id.rl_election_widget).isShown());
            // With no breaking news and no race, no carousel fragment is added to its holder
            // either.
            assertNull(chrome(home).getChildFragmentManager().findFragmentById(R.id.carousel_fragment_holder));
        } finally {
            // The server stops before the reset, and the reset runs even when an assertion fails.
            server.stop();
            // the next start loads the stand-in's own files
            ConfigurationManager.getInstance().setDataSourceModel(null);
        }
    }

    @Test
    public void electionWidgetShowsTheStandInRace() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = AppStartTest.launchHome();
            View widget = chrome(home).getView().findViewById(R.id.rl_election_widget);
            // The widget is polled until shown, because the race data is fetched after launch.
            AppLauncher.waitFor(widget::isShown);
            List<String> shown = AppLauncher.listed(widget);
            // Each expected string must appear exactly as listed, so a change in number format
            // such as "52.0%" or "27,040 votes" fails the test.
            assertTrue(shown.toString(), shown.containsAll(List.of("Mayor", "Ana Cruz", "DEM", "52.0%", "27,040 votes",
                    "Ben Hale", "REP", "96 of 120 Precincts Reporting", "52,000 votes")));
            // its header peeks above the tab bar, also once the banner and the carousel have shown
            AppLauncher.waitFor(() -> false, 1500);
            // The wait just above has a condition that is never true, so it only lets its 1500 ms
            // pass and later layout settles; getLocationOnScreen then fills each array with x and
            // y.
            int[] header = new int[2];
            int[] footer = new int[2];
            widget.findViewById(R.id.rl_election_header).getLocationOnScreen(header);
            chrome(home).getView().findViewById(R.id.ll_footer).getLocationOnScreen(footer);
            // The header must start below the top of the screen and end at or above the footer's
            // top; for example, a header at y 400 with height 60 ends at 460 and passes against a
            // footer at 1700.
            assertTrue(header[1] + " " + footer[1], header[1] > 0 && header[1] + widget.findViewById(R.id.rl_election_header).getHeight() <= footer[1]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void listenLivePlaysTheLiveAudioAndASecondTapPausesIt() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = AppStartTest.launchHome();
            // the device reaches the configuration's live_audio stream
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(home, Uri.parse(server.baseUrl() + "/audio/live")),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
            // The media info registered above gives the URL a 60,000 ms duration and a 0 ms
            // preparation delay, so the shadow player can prepare it at once; the cast reaches the
            // two live buttons.
            BaseActionBarDecorator bar = (BaseActionBarDecorator) home.actionBarDecorator;
            assertTrue(bar.getLiveVideoIcon().isShown() && bar.getLiveAudioButton().isShown());

            bar.getLiveAudioButton().performClick();
            // The static player may still be null before the first click prepares it, so the
            // condition checks null before isPlaying.
            AppLauncher.waitFor(() -> HomeActivity.mediaPlayer != null && HomeActivity.mediaPlayer.isPlaying());
            assertTrue(HomeActivity.mediaPlayer.isPlaying());
            bar.getLiveAudioButton().performClick();
            // No wait here: the second click must pause the player at once.
            assertFalse(HomeActivity.mediaPlayer.isPlaying());
        } finally {
            server.stop();
        }
    }

    @Test
    public void breakingNewsLiveItemOpensTheCarouselWithItsStreamInTheStickyPlayer() throws Exception {
        ContentServer server = AppLauncher.serve(DATA);
        try {
            HomeActivity home = AppStartTest.launchHome();
            // The carousel sits in a child fragment, so the test waits until the player view
            // appears in the home fragment's tree before it looks up that child.
            AppLauncher.waitFor(() -> chrome(home).getView().findViewById(R.id.exoplayer_holder) != null);
            View carousel = chrome(home).getChildFragmentManager().findFragmentById(R.id.carousel_fragment_holder).getView();
            assertTrue(AppLauncher.listed(carousel).contains("Live: Station News"));
            // the live item's canonical URL is its stream, which the sticky player is handed and fetches
            PlayerView player = carousel.findViewById(R.id.exoplayer_holder);
            // The URI comes from the playback properties of the player's current media item, which
            // shows what the player was handed before any fetch.
            assertEquals(server.baseUrl() + "/video/live/master.m3u8",
                    player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
            // requests() lists the paths the server has received, so this confirms the player
            // actually fetched the stream.
            AppLauncher.waitFor(() -> server.requests().contains("/video/live/master.m3u8"));
            assertTrue(server.requests().toString(), server.requests().contains("/video/live/master.m3u8"));
            // Play-when-ready being true means playback starts on its own once the stream is
            // ready.
            assertTrue(player.getPlayer().getPlayWhenReady());

            carousel.findViewById(R.id.iv_close_sticky).performClick();
            // Closing the sticky player detaches it from the view, so the view's player becomes
            // null.
            assertNull(player.getPlayer());
            // a tap on the stream opens it in the video list
            AppStartTest.tap(carousel, "Live: Station News");
            AppLauncher.waitFor(() -> AppStartTest.opened(home) != null);
            assertEquals("VideoListFragment", AppStartTest.opened(home));
        } finally {
            server.stop();
        }
    }
}
