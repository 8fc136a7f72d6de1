/*
 * Plays a clip by uuid and then a stream by URL through VideoManager on a Robolectric activity. A
 * ContentServer on port 8089 serves the video lookups and manifests, and the test checks the
 * requests it records. The configuration must be loaded and the VideoManager singleton cleared
 * before getInstance is called. The finally block kills the player and clears the singleton again,
 * so later tests start without it.
 */
package com.alvefen.news.manager.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alvefen.news.network.service.MappingManagerTest;
import com.mivavik.arcvideo.views.ArcVideoFrame;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Playback through VideoManager and the video SDK, against the stand-in content server.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoManagerTest {

    /**
     * Polls up to 1000 times; each pass runs 10 ms of queued main-looper work and sleeps 10 ms of
     * real time for background threads. So the wait gives up after about ten seconds, with a
     * failed assertion rather than a silent return.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playsByUuidAndByUrl() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        try {
            MappingManagerTest.loadConfiguration();
            // Cleared so that getInstance builds a manager bound to this activity rather than
            // reusing one left by an earlier test.
            VideoManager.ourInstance = null;
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            VideoManager manager = VideoManager.getInstance(activity);

            // a clip found by its uuid plays in the frame
            ArcVideoFrame frame = new ArcVideoFrame(activity);
            manager.playVideoByUUID(activity, frame, "vod-1", "Council", false, false, false, false);
            waitUntil(() -> frame.getChildCount() == 1);
            assertTrue(server.requests().contains("/video/v1/ansvideos/findByUuid?uuid=vod-1"));
            assertFalse(manager.isLiveVideo());
            assertEquals(120, manager.getDuration());
            // The manifest request comes after the frame gets its child view, so it needs a wait
            // of its own.
            waitUntil(() -> server.requests().contains("/video/media/vod-1.m3u8"));

            // a stream URL: its placeholders are filled (no advertising id: empty, limit-ad-tracking 1)
            ArcVideoFrame live = new ArcVideoFrame(activity);
            String url = server.baseUrl() + "/video/media/vod-1.m3u8?did=[DID]&lat=[LAT]";
            manager.playVideoByURL(activity, url, live, null, false, false, "Live at 5");
            waitUntil(() -> live.getChildCount() == 1);
            waitUntil(() -> server.requests().contains("/video/media/vod-1.m3u8?did=&lat=1"));
            assertTrue(manager.playingLiveVideo);
            // lastVideoPlayed keeps the URL as passed, placeholders and all, not the filled one
            // that was sent to the server.
            assertEquals(url, VideoManager.lastVideoPlayed);

            // the same tile while it plays live only resumes
            manager.playVideoByURL(activity, server.baseUrl() + "/video/media/other.m3u8", live, null, false, false, "Live at 5");
            assertEquals(url, VideoManager.lastVideoPlayed);
        } finally {
            if (VideoManager.ourInstance != null) {
                VideoManager.ourInstance.killPlayer();
            }
            VideoManager.ourInstance = null;
            server.stop();
        }
    }
}
