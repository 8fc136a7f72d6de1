/*
 * Robolectric tests for the story screens. Each one launches the home activity with onboarding
 * marked seen, serves a data folder from a local content server, and opens screens by performing
 * the clicks or posting the EventBus events the app itself uses. It then polls with
 * AppLauncher.waitFor until the expected fragment or text appears. The private helpers find what
 * is on top of R.id.container: content unwraps a carousel holder, sectionList and visibleStory dig
 * a list or the current pager page out of it, and row picks a list child by its text. Every test
 * stops its server in a finally block, so the server is stopped even when an assertion fails.
 */
package com.alvefen.news.ui.story;

import android.app.Fragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.events.NativoSelectionEvent;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.core.WebSelection;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.nativo.SponsoredContentFragment;
import com.alvefen.news.ui.pager.StoryAdapter;
import com.alvefen.news.ui.sublist.StoryLoaderFragment;
import com.alvefen.news.ui.sublist.SubCategoryListFragment;
import com.alvefen.news.ui.web.WebFragment;
import com.urbanairship.UAirship;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The story pager and detail, the feed loader, the section list with its follow icon, sponsored
 * content, the web page and the feedback mail, each opened the way the app opens it, on the
 * stand-in server's data (stubs/contentserver/data/medley/sstory.json and the data sources
 * sstory_news, sstory_missing and feedback of config/configuration.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StoryScreensTest {

    /** A tap on a home-feed row opens the story pager on that story. */
    @Test
    public void homeRowTapOpensStoryInPager() throws Exception {
        // The shared data folder is served unchanged here; only the feed-loader test works on a
        // copy.
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = start();
            // row only searches children the RecyclerView has already laid out, so the story must
            // be among the rows created for the tall h2000dp screen the class asks for.
            row(home.findViewById(android.R.id.list), "School board adds bus route").performClick();
            // The pager opens asynchronously, so the test polls until visibleStory finds a current
            // page that has a view.
            AppLauncher.waitFor(() -> visibleStory(home) != null);
            // listed collects the texts under the page's view; the headline being among them shows
            // the pager opened on the tapped story.
            assertTrue(AppLauncher.listed(visibleStory(home).getView()).contains("School board adds bus route"));
        } finally {
            server.stop();
        }
    }

    /**
     * A menu entry with a story feed of one story opens through the loader on that story; a feed
     * that fails to load leaves the loader with the data error.
     */
    @Test
    public void storyFeedLoaderOpensItsOneStoryOrShowsError() throws Exception {
        // A copy of the data folder is used so the edit below does not change the files the other
        // tests serve.
        Path data = AppLauncher.copyOfData();
        Path feed = data.resolve("methode/feed.json");
        JSONObject json = new JSONObject(Files.readString(feed));
        // Removes the element at index 1 of channel.item, the feed's second story, and writes the
        // file back before the server starts, so the server hands out the edited feed.
        json.getJSONObject("channel").getJSONArray("item").remove(1);
        Files.writeString(feed, json.toString());
        ContentServer server = AppLauncher.serve(data.toFile());
        try {
            HomeActivity home = start();
            // A menu tap is simulated by posting a NavigationModel.Item on the default EventBus,
            // the same object a menu entry carries.
            EventBus.getDefault().post(menuItem("sstory_missing"));
            // The test waits for any toast and then compares its text, so a different toast fails
            // the assertion instead of the wait running on.
            AppLauncher.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(home.getString(R.string.data_error), ShadowToast.getTextOfLatestToast());
            // After the failure the loader stays in the container and no pager page exists, so
            // visibleStory must return null.
            assertTrue(home.getFragmentManager().findFragmentById(R.id.container) instanceof StoryLoaderFragment);
            assertEquals(null, visibleStory(home));

            // A second menu entry in the same activity shows that the loader still opens a story
            // after an earlier load error.
            EventBus.getDefault().post(menuItem("methode_news"));
            AppLauncher.waitFor(() -> visibleStory(home) != null);
            assertTrue(AppLauncher.listed(visibleStory(home).getView()).contains("School board adds bus route"));
        } finally {
            server.stop();
        }
    }

    /** A tap on a related story loads it from the deep-link feed and opens it in a new pager. */
    @Test
    public void relatedStoryTapOpensThatStory() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = start();
            // sstory_news opens a SubCategoryListFragment, which sectionList reads, rather than a
            // pager.
            EventBus.getDefault().post(menuItem("sstory_news"));
            // More than one child is required, so the wait lasts until at least two rows are laid
            // out, not just the first one to appear.
            AppLauncher.waitFor(() -> sectionList(home) != null && sectionList(home).getChildCount() > 1);
            row(sectionList(home), "Storm cleanup continues").performClick();
            // The related list fills after the story page loads, so the wait checks each step in
            // turn: a visible page, then the list view, then at least one row. Each check guards
            // the cast and the call after it against null.
            AppLauncher.waitFor(() -> visibleStory(home) != null && visibleStory(home).getView().findViewById(R.id.related_stories_list) != null
                    && ((RecyclerView) visibleStory(home).getView().findViewById(R.id.related_stories_list)).getChildCount() > 0);
            RecyclerView related = visibleStory(home).getView().findViewById(R.id.related_stories_list);
            // Taps the first related row; the next wait expects it to be the story titled Road
            // closed after storm.
            related.getChildAt(0).performClick();
            // visibleStory is read again on every poll because the tap opens a new pager, so a
            // page reference kept from before the tap would not show the new story.
            AppLauncher.waitFor(() -> visibleStory(home) != null && AppLauncher.listed(visibleStory(home).getView()).contains("Road closed after storm"));
            assertTrue(AppLauncher.listed(visibleStory(home).getView()).contains("Road closed after storm"));
        } finally {
            server.stop();
        }
    }

    /**
     * The section list shows the feed's stories; the follow icon of a story with an "ftl-" topic
     * adds the tag to the push channel and the second tap removes it.
     */
    @Test
    public void sectionListShowsStoriesAndFollowsTopic() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = start();
            // Turns user notifications on for the shared UAirship instance before any follow tap,
            // so the follow icon is tested with notifications enabled.
            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            EventBus.getDefault().post(menuItem("sstory_news"));
            AppLauncher.waitFor(() -> sectionList(home) != null && sectionList(home).getChildCount() > 1);
            // On failure, the assertion message prints every text the list shows.
            List<String> shown = AppLauncher.listed(sectionList(home));
            assertTrue(shown.toString(), shown.contains("Storm cleanup continues") && shown.contains("Park reopens"));

            // The follow icon is the view R.id.list_story_followed inside the matched row.
            View follow = row(sectionList(home), "Storm cleanup continues").findViewById(R.id.list_story_followed);
            follow.performClick();
            // waitFor polls a condition that never holds, so the call lasts its whole 500 ms and
            // serves as a fixed wait for the tag change to land.
            AppLauncher.waitFor(() -> false, 500);
            assertTrue(UAirship.shared().getChannel().getTags().contains("ftl-big storm"));
            // The row is looked up again instead of reusing follow, since the list may have
            // rebound its rows after the first tap.
            row(sectionList(home), "Storm cleanup continues").findViewById(R.id.list_story_followed).performClick();
            AppLauncher.waitFor(() -> false, 500);
            assertFalse(UAirship.shared().getChannel().getTags().contains("ftl-big storm"));
        } finally {
            server.stop();
        }
    }

    /** A sponsored row's event opens its landing page; a link's event opens the web page. */
    @Test
    public void sponsoredContentAndWebPageLoadTheirUrls() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = start();
            // The page is served by the local content server under web/sstory, so the WebViews ask
            // the test's server.
            String page = "http://127.0.0.1:8089/web/sstory/page.html";
            EventBus.getDefault().post(new NativoSelectionEvent(page, 0, 1));
            AppLauncher.waitFor(() -> content(home) instanceof SponsoredContentFragment);
            WebView sponsored = content(home).getView().findViewById(R.id.sponsored_web_view);
            // Robolectric's WebView shadow records the last URL passed to loadUrl, so the check
            // reads what the screen asked to load without any page being rendered.
            assertEquals(page, shadowOf(sponsored).getLastLoadedUrl());

            // The same URL is posted again, so the check below ties the web fragment's load to the
            // URL this event carried.
            EventBus.getDefault().post(new WebSelection(page, "Station", "/news/app"));
            AppLauncher.waitFor(() -> content(home) instanceof WebFragment);
            WebView web = content(home).getView().findViewById(R.id.web_view);
            assertEquals(page, shadowOf(web).getLastLoadedUrl());
        } finally {
            server.stop();
        }
    }

    /** The feedback menu entry starts a mail to the data source's address with the device report. */
    @Test
    public void feedbackEntryStartsMail() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = start();
            EventBus.getDefault().post(menuItem("feedback"));
            // Robolectric queues the activities the application starts; peek only looks, so the
            // queue stays intact for the reads below.
            AppLauncher.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // Other activities may have been started first, so started intents are taken off the
            // queue one by one until the first ACTION_CHOOSER intent comes up.
            Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (!Intent.ACTION_CHOOSER.equals(chooser.getAction())) chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The chooser wraps the actual mail intent in EXTRA_INTENT, which is where
            // Intent.createChooser puts it.
            Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The recipient is expected to be the address that the feedback data source on the
            // local server names.
            assertEquals("news@127.0.0.1", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            // The subject is the app's name followed by ", Android".
            assertEquals(home.getString(R.string.app_name) + ", Android", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Registered Device: "));
        } finally {
            server.stop();
        }
    }

    /**
     * Stores onboarding_seen as true in the default shared preferences before launching, so the
     * launch lands on the home screen and not on onboarding. commit, unlike apply, writes
     * synchronously, so the flag is in place before AppLauncher.launch runs.
     */
    private static HomeActivity start() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("onboarding_seen", true).commit();
        return AppLauncher.launch();
    }

    /**
     * Item is an inner class, so an enclosing NavigationModel is created just to build it; the
     * title is set to the same id as the data source.
     */
    private static NavigationModel.Item menuItem(String dataSource) {
        NavigationModel.Item item = new NavigationModel().new Item();
        item.setTitle(dataSource);
        item.setDataSourceIdentifier(dataSource);
        return item;
    }

    /** The screen on top of R.id.container, out of its CarouselHoldingFragment. */
    private static Fragment content(HomeActivity home) {
        Fragment top = home.getFragmentManager().findFragmentById(R.id.container);
        // A top fragment that is not a carousel holder is returned as is, and null comes back when
        // the container is empty.
        return top instanceof CarouselHoldingFragment ? ((CarouselHoldingFragment) top).getCurrentFragment() : top;
    }

    /** The list row that shows this text. */
    private static View row(RecyclerView list, String text) {
        // The first laid-out child whose text list contains the string wins; null comes back when
        // no row matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.listed(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Returns null until the top screen is a SubCategoryListFragment with a created view, so
     * waitFor conditions can call it repeatedly while screens change.
     */
    private static RecyclerView sectionList(HomeActivity home) {
        Fragment f = content(home);
        return f instanceof SubCategoryListFragment && f.getView() != null ? f.getView().findViewById(android.R.id.list) : null;
    }

    /** The story page the pager on top shows. */
    private static SuperStoryFragment visibleStory(HomeActivity home) {
        Fragment top = home.getFragmentManager().findFragmentById(R.id.container);
        // Any of these may not exist yet during a transition, so a missing fragment, view or pager
        // gives null instead of an exception.
        ViewPager pager = top == null || top.getView() == null ? null : top.getView().findViewById(R.id.storyViewPager);
        if (pager == null || !(pager.getAdapter() instanceof StoryAdapter)) return null;
        // storyHolder is an array of pages indexed by pager position; the slot for the current
        // position may still be null.
        SuperStoryFragment page = ((StoryAdapter) pager.getAdapter()).storyHolder[pager.getCurrentItem()];
        // A page whose view has not been created yet counts as not visible.
        return page != null && page.getView() != null ? page : null;
    }
}
