/*
 * Checks how MedleyAPIMapper classifies items and fetches gallery images and videos, using the
 * shared configuration and the port-8089 server, and how it fails on bad feeds. The last two tests
 * write their own feeds to a temporary directory and serve them on a second ContentServer on port
 * 0. They then call getStories directly with a hand-built DataSource and RestManagerConfig,
 * bypassing MappingManager.
 */
package com.alvefen.news.network.service.medley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.network.service.MappingManagerTest;
import com.alvefen.news.network.service.RestManagerConfig;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MedleyAPIMapperTest {

    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ContentServer.start(8089, new File("stubs/contentserver/data"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void itemClassesFlagsImagesAndVideos() throws Exception {
        MappingManagerTest.loadConfiguration();
        // Items 0, 1 and 2 come from the top_stories feed in feed order, and each test line below
        // relies on that order.
        List<CoreItem> items = MappingManager.getInstance().getCoreItems("top_stories").toBlocking().single();

        // item class by the Medley class: story, gallery, vendor video
        assertEquals("story", items.get(0).getItem_class());
        assertEquals("photo_gallery", items.get(1).getItem_class());
        assertEquals("video", items.get(2).getItem_class());
        // only galleries fetch images, only Brightcove media fetch videos
        assertFalse(items.get(0).getShouldGetImages());
        assertTrue(items.get(1).getShouldGetImages());
        assertFalse(items.get(0).getShouldGetVideos());
        assertTrue(items.get(2).getShouldGetVideos());

        // gallery photos: gallery_photos with "00000" replaced by the guid
        List<CoreImage> images = MappingManager.getInstance().getCoreImages(items.get(1), null).toBlocking().single();
        assertEquals(2, images.size());
        assertEquals("The ferris wheel at dusk.", images.get(0).getCaption());

        // Brightcove: token of the originating site and bctid fill the brightcove_url template
        List<CoreVideo> videos = MappingManager.getInstance().getCoreVideos(items.get(2), null).toBlocking().single();
        assertEquals(server.baseUrl() + "/video/vod/5001.mp4", videos.get(0).getUrl());
        assertEquals(server.baseUrl() + "/brightcove/captions/5001.vtt", videos.get(0).getCaptionUrl());
        assertTrue(server.requests().contains("/brightcove/tok1/5001.json"));

        // no video parameter: an empty list and no request
        assertTrue(MappingManager.getInstance().getCoreVideos(items.get(0), null).toBlocking().single().isEmpty());
    }

    @Test
    public void emptyAndMalformedFeedsEndInErrors() throws Exception {
        Path data = Files.createTempDirectory("medley");
        Files.write(data.resolve("empty.json"), "{\"entities\": []}".getBytes());
        // The JSON is cut off mid-object, so parsing fails.
        Files.write(data.resolve("broken.json"), "{\"entities\": [{\"headline\": ".getBytes());
        // a lone entity whose item has no guid
        Files.write(data.resolve("noguid.json"), ("{\"entities\": [{\"details\": {\"items\": [{\"body_content\": \"b\","
                + " \"canonical_url\": \"u\", \"pub_date\": \"d\", \"item_class\": \"news.medleystory\"}]}}]}").getBytes());
        // Port 0 lets the system pick a free port, so this server does not clash with the one on
        // 8089; baseUrl reports the port that was chosen.
        ContentServer bad = ContentServer.start(0, data.toFile());
        try {
            DataSourceModel.DataSource ds = new DataSourceModel().new DataSource();
            ds.setName("bad");
            ds.setSource("medley");
            ds.setBaseUrl(bad.baseUrl() + "/");
            ds.setAdTag("/ad");
            // missing.json has no file in the directory, so the request itself fails before any
            // parsing.
            for (String path : new String[]{"/empty.json", "/broken.json", "/noguid.json", "/missing.json"}) {
                // RestManagerConfig.getInstance is reused on every pass, so the endpoint, the path
                // and an empty query map are all set again for each path.
                RestManagerConfig config = RestManagerConfig.getInstance().setEndpoint(bad.baseUrl() + "/")
                        .setPath(path).setQueryMap(new HashMap<>());
                // The path serves as the failure message. first reads only the first notification,
                // which must be the error with no item emitted before it.
                assertTrue(path, new MedleyAPIMapper().getStories(ds, "menu", config)
                        .materialize().toBlocking().first().isOnError());
            }
        } finally {
            bad.stop();
        }
    }

    @Test
    public void anEntityWithoutDetailsIsMappedWithoutThem() throws Exception {
        Path data = Files.createTempDirectory("medley");
        // The feed from stubs/contentserver/data is copied with details removed from its first
        // entity; the shared file itself is left untouched.
        JSONObject feed = new JSONObject(new String(Files.readAllBytes(new File("stubs/contentserver/data/medley/local.json").toPath())));
        feed.getJSONArray("entities").getJSONObject(0).remove("details");
        Files.write(data.resolve("local.json"), feed.toString().getBytes());
        ContentServer local = ContentServer.start(0, data.toFile());
        try {
            DataSourceModel.DataSource ds = new DataSourceModel().new DataSource();
            ds.setName("local");
            ds.setSource("medley");
            ds.setBaseUrl(local.baseUrl() + "/");
            ds.setAdTag("/ad");
            RestManagerConfig config = RestManagerConfig.getInstance().setEndpoint(local.baseUrl() + "/")
                    .setPath("/local.json").setQueryMap(new HashMap<>());
            List<CoreItem> items = new MedleyAPIMapper().getStories(ds, "menu", config).toBlocking().single();
            // Two items still come out, and the first keeps its title.
            assertEquals(2, items.size());
            assertEquals("Road closed after storm", items.get(0).getTitle());
            // highLights is read as a field; without details it stays null.
            assertNull(items.get(0).highLights);
        } finally {
            local.stop();
        }
    }
}
