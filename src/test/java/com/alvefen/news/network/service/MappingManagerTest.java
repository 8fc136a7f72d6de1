/*
 * Runs each feed source's mapping end to end. The class-wide ContentServer serves the
 * configuration and feeds on port 8089, and loadConfiguration fills ConfigurationManager from it
 * once. MappingManager then turns a data source name into CoreItems through that source's mapper.
 * Results are read with RxJava's toBlocking, and the server's recorded requests show which URLs
 * were built. Other test classes call loadConfiguration before they use MappingManager or
 * VideoManager.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The feeds of the stand-in content server, through MappingManager and the mapper of each source.
 */
@RunWith(RobolectricTestRunner.class)
public class MappingManagerTest {

    /**
     * Shared by all tests in the class; it is started once before them and stopped after the last
     * one.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(8089, new File("stubs/contentserver/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Loads the configuration from the server when no data sources are loaded yet. */
    public static void loadConfiguration() throws Exception {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        // ConfigurationManager is a singleton that outlives a test, so a model left by an earlier
        // test is reused and no second fetch is made.
        if (manager.getDataSourceModel() != null) {
            return;
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // The master configuration's base URL, its path and each file name come from the app's
        // string resources. The last argument is a fresh temporary directory for the configuration
        // cache.
        manager.initNewsAppAsync(ctx.getString(R.string.master_config_base_url), ctx.getString(R.string.master_config_path),
                ctx.getString(R.string.home_top_stories_filename), ctx.getString(R.string.home_list_filename),
                ctx.getString(R.string.home_tab_bar_filename), ctx.getString(R.string.shortcuts_filename),
                ctx.getString(R.string.weather_cities_filename), ctx.getString(R.string.weather_tab_bar_filename),
                ctx.getString(R.string.schedule_filename), ctx.getString(R.string.breaking_news_filename),
                ctx.getString(R.string.segments_filename), ctx.getString(R.string.onboarding_filename),
                ctx.getString(R.string.sponsored_content_filename), ctx.getString(R.string.video_list_filename),
                Files.createTempDirectory("config-cache").toFile());
        // The load is asynchronous: this polls up to 200 times at 50 ms, about ten seconds, before
        // the assertion fails.
        for (int i = 0; i < 200 && manager.getDataSourceModel() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(manager.getDataSourceModel());
    }

    @Test
    public void medleyFeedBecomesCoreItems() throws Exception {
        loadConfiguration();
        // single requires the observable to emit exactly one list and then complete, so a feed
        // emitted as several lists would fail here.
        List<CoreItem> items = MappingManager.getInstance().getCoreItems("top_stories").toBlocking().single();

        // one entity: its detail items are the stories
        assertEquals(3, items.size());
        assertEquals("Road closed after storm", items.get(0).getTitle());
        assertEquals("story", items.get(0).getItem_class());
        // The mapper writes the requested data source name into extra under menu_name and also
        // into datasource_name.
        assertEquals("top_stories", items.get(0).getExtra().get("menu_name"));
        assertEquals("top_stories", items.get(0).getDatasource_name());
        assertEquals("Staff Writer", items.get(0).getAuthor());
    }

    @Test
    public void methodeFeedBecomesCoreItems() throws Exception {
        loadConfiguration();
        List<CoreItem> items = MappingManager.getInstance().getCoreItems("methode_news").toBlocking().single();

        assertEquals(2, items.size());
        assertEquals("School board adds bus route", items.get(0).getTitle());
        assertEquals("lakana", items.get(0).getExtra().get("source"));
        assertEquals("methode_news", items.get(0).getExtra().get("menu_name"));
        // a story without text gets "" instead of null
        assertEquals("", items.get(1).getFull_text());
    }

    @Test
    public void worldNowFeedBecomesCoreItems() throws Exception {
        loadConfiguration();
        List<CoreItem> items = MappingManager.getInstance().getCoreItems("worldnow_news").toBlocking().single();

        assertEquals(3, items.size());
        assertEquals("Bridge repairs begin", items.get(0).getTitle());
        assertEquals("RIVERTON Work starts Monday.", items.get(0).getFull_text());
        assertEquals("5101", items.get(0).getGuid());
        // The canonical URL is built on the server's base URL.
        assertEquals(server.baseUrl() + "/web/story/5101", items.get(0).getCanonical_url());
        assertEquals("story", items.get(0).getItem_class());
    }

    @Test
    public void headersCountsDeepLinksAndFiltering() throws Exception {
        loadConfiguration();
        MappingManager manager = MappingManager.getInstance();

        // a navigation item's feed comes after a header row named after it
        List<CoreItem> withHeader = manager.getStoriesWithHeadersByDatasource(
                ConfigurationManager.getInstance().getHomeListNavigationModel().getSections().get(0).getItems().get(0))
                .toBlocking().single();
        // Row 0 is the header row; its title is the navigation item's title.
        assertEquals("**HEADER**", withHeader.get(0).getFull_text());
        assertEquals("Local", withHeader.get(0).getTitle());
        assertEquals(3, withHeader.size());

        // the count goes into the query under the mapper's own parameter name
        manager.getCoreItems("worldnow_news", 2).toBlocking().single();
        // A count of 2 shows up in the query as num-results=2.
        assertTrue(server.requests().contains("/worldnow/stories/?num-results=2"));

        // a deep link appends the article id to the data source's path
        List<CoreItem> story = manager.getDeepLinkCoreItems("1003", "story_deep_link_feed").toBlocking().single();
        assertEquals("Mayor speaks on budget", story.get(0).getTitle());

        // header and ad rows are dropped; with the fallback an empty text becomes the description
        LinkedList<CoreItem> list = new LinkedList<>(withHeader);
        // Row 1 is the first story after the header; its text is emptied so that the fallback
        // applies.
        list.get(1).setFull_text("");
        List<CoreItem> filtered = manager.getFilteredStories(list, true).toBlocking().single();
        // Of the 3 rows, the header is dropped and 2 remain. So the emptied story moves to index
        // 0, and it now carries its description as its text.
        assertEquals(2, filtered.size());
        assertEquals(list.get(1).getContentDescription(), filtered.get(0).getFull_text());

        // an unknown data source ends the stream with an error
        assertTrue(manager.getCoreItems("no_such_source").materialize().toBlocking().single().isOnError());
    }
}
