/*
 * Runs the configuration front end under Robolectric against a local content server on port 8089,
 * which serves files from stubs/contentserver/data. The load helper clears the data source model
 * held by the shared ConfigurationManager, calls initConfiguration and polls until a model
 * appears, so each check sees a fresh load. The first test checks served values, the extra video
 * list fetch and the cache file, then loads again in dev mode. The second puts a hand-built model
 * into the manager to check the staging rewrite and restores the served one afterwards.
 */
package com.alvefen.news.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.google.gson.Gson;

import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFrontEndTest {

    /**
     * Precondition: a content server must be serving the configuration. The loop waits at most 200
     * × 50 ms = 10 s for the model, then fails on the assertion if none arrived.
     */
    private static DataSourceModel load(Context ctx) throws InterruptedException {
        // A device starts the Facebook SDK's provider, whose cache folder holds the configuration.
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        ConfigurationManager manager = ConfigurationManager.getInstance();
        // Cleared first so the wait below cannot be satisfied by a model left from an earlier
        // load.
        manager.setDataSourceModel(null);
        ConfigurationFrontEnd.initConfiguration(ctx);
        for (int i = 0; i < 200 && manager.getDataSourceModel() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(manager.getDataSourceModel());
        return manager.getDataSourceModel();
    }

    @Test
    public void initConfigurationLoadsTheServedConfiguration() throws Exception {
        // The server records request paths, and the test checks that log below to see which
        // configuration files were fetched.
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            DataSourceModel model = load(ctx);
            ConfigurationManager manager = ConfigurationManager.getInstance();
            // The expected URL is the server's own base URL plus /medley/, so the served data
            // source points back at this server.
            assertEquals(server.baseUrl() + "/medley/", model.getDataSourceMap().get("top_stories").getBaseUrl());
            assertEquals("3", manager.getConfigurationModel().getNotificationSessions());
            assertNotNull(manager.getNavigationModel());
            // hasAmplify is on: the video list file is loaded too
            assertNotNull(manager.getVideoListNavigationModel());
            assertTrue(server.requests().contains("/config/video_list.json"));
            // the files are cached in the Facebook SDK's cache directory
            assertTrue(new File(FacebookSdk.getCacheDir(), "configuration.json").isFile());

            // dev mode reads the configuration from the test/ folder
            UserPreference.INSTANCE.setDevMode(true);
            // A second load after the flag change; the request log then shows the test/ path was
            // fetched.
            load(ctx);
            assertTrue(server.requests().contains("/config/test/configuration.json"));
        } finally {
            // Reset before stopping the server, so a failed assertion does not leave dev mode on
            // in the shared preference object for later tests.
            UserPreference.INSTANCE.setDevMode(false);
            server.stop();
        }
    }

    @Test
    public void switchToStagingRewritesTheStationSources() {
        ConfigurationManager manager = ConfigurationManager.getInstance();
        // Kept so the finally block can put the loaded model back into the shared manager.
        DataSourceModel served = manager.getDataSourceModel();
        // Only this source uses the station host; the second uses another host and must come
        // through unchanged. Gson builds a separate object for each JSON occurrence, so the list
        // entry and the map entry are checked independently.
        String station = "{\"name\": \"top_stories\", \"type\": \"story_json_feed\", \"baseUrl\": \"https://www.station.example/feeds/\"}";
        String other = "{\"name\": \"videos\", \"type\": \"video_json_feed\", \"baseUrl\": \"https://cdn.example/www/\"}";
        DataSourceModel model = new Gson().fromJson("{\"dataSource\": [" + station + ", " + other + "], "
                + "\"dataSourceMap\": {\"top_stories\": " + station + ", \"videos\": " + other + "}}", DataSourceModel.class);
        Context ctx = RuntimeEnvironment.getApplication();
        try {
            manager.setDataSourceModel(model);
            // staging off: nothing changes
            ConfigurationFrontEnd.switchToStaging(ctx);
            assertEquals("https://www.station.example/feeds/", model.getDataSource().get(0).getBaseUrl());

            UserPreference.INSTANCE.setStagingMode(true);
            ConfigurationFrontEnd.switchToStaging(ctx);
            // The rewrite edits the existing model in place instead of installing a new one.
            assertSame(model, manager.getDataSourceModel());
            // the list and the map entries under the station base; other hosts are left alone
            assertEquals("https://preview-staging.station.example/feeds/", model.getDataSource().get(0).getBaseUrl());
            assertEquals("https://preview-staging.station.example/feeds/", model.getDataSourceMap().get("top_stories").getBaseUrl());
            assertEquals("https://cdn.example/www/", model.getDataSource().get(1).getBaseUrl());
            assertEquals("https://cdn.example/www/", model.getDataSourceMap().get("videos").getBaseUrl());
        } finally {
            UserPreference.INSTANCE.setStagingMode(false);
            manager.setDataSourceModel(served);
        }
    }
}
