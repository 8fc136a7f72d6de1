/*
 * Loads the shared configuration and reads the worldnow_news and photos feeds from the port-8089
 * ContentServer through MappingManager. It checks item classes, image and video URLs, gallery
 * image captions, and the error raised for a gallery the server cannot supply.
 */
package com.alvefen.news.network.service.worldnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.network.service.MappingManagerTest;

import contentserver.ContentServer;

import java.io.File;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorldNowAPIMapperTest {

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
    public void itemClassesVideosAndGallery() throws Exception {
        MappingManagerTest.loadConfiguration();
        MappingManager manager = MappingManager.getInstance();
        // Items 0 to 2 are the three feed entries in order, and the checks below index them that
        // way.
        List<CoreItem> items = manager.getCoreItems("worldnow_news").toBlocking().single();

        // media:thumbnail wins; a media group makes a video with its first mp4; utilityblock is none
        assertEquals(server.baseUrl() + "/images/placeholder.png", items.get(0).getImages().get(0).getUrl());
        // an item with no media and no feature type is a story
        assertEquals("story", items.get(0).getItem_class());
        assertEquals("video", items.get(1).getItem_class());
        assertEquals(server.baseUrl() + "/video/vod/5102.mp4", items.get(1).getVideos().get(0).getUrl());
        assertEquals("none", items.get(2).getItem_class());
        // Its guid is an empty string, while its publication date is null.
        assertEquals("", items.get(2).getGuid());
        assertNull(items.get(2).getPub_date());

        // a photo_json_feed source gives galleries
        CoreItem gallery = manager.getCoreItems("photos").toBlocking().single().get(0);
        assertEquals("photo_gallery", gallery.getItem_class());
        assertTrue(gallery.getShouldGetImages());

        // gallery images are url-decoded
        List<CoreImage> images = manager.getCoreImages(gallery, null).toBlocking().single();
        assertEquals("The ferris wheel at dusk.", images.get(0).getCaption());

        // a gallery that cannot be fetched ends in an error
        CoreItem noGallery = new CoreItem();
        // Only the guid and the data source's source are set; no feed was read for this item.
        noGallery.setGuid("9999");
        noGallery.setDatasource_source("worldnow");
        // first takes the first notification, which must be the error.
        assertTrue(manager.getCoreImages(noGallery, null).materialize().toBlocking().first().isOnError());
    }
}
