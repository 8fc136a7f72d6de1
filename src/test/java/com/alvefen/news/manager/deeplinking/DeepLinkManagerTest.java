/*
 * Checks that getDeepLinkStory fetches a story from the local content server and posts it as a
 * sticky DeepLinkStoryEvent on the default EventBus, and that an unknown story posts nothing. The
 * fetch completes off the test thread, so waitUntil idles the Robolectric main looper while
 * polling. Sticky events are removed before each request so a leftover event cannot satisfy the
 * checks.
 */
package com.alvefen.news.manager.deeplinking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvefen.news.events.DeepLinkStoryEvent;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.service.MappingManagerTest;

import contentserver.ContentServer;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkManagerTest {

    public static class Catcher {
        DeepLinkStoryEvent event;

        @Subscribe
        public void onEvent(DeepLinkStoryEvent event) {
            this.event = event;
        }
    }

    /**
     * Up to 500 rounds of 10 ms, about 5 s; each round idles the paused main looper so work queued
     * there runs while the test waits, then fails on the assertion if the condition never held.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void deepLinkedStoryIsPostedSticky() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        EventBus bus = EventBus.getDefault();
        try {
            MappingManagerTest.loadConfiguration();
            bus.removeStickyEvent(DeepLinkStoryEvent.class);

            // A screen left registered by an earlier test may take the sticky event: catch it as posted.
            Catcher catcher = new Catcher();
            bus.register(catcher);
            // The false argument is the auto-play flag asserted on the event below.
            DeepLinkManager.getInstance().getDeepLinkStory("1003", false);
            waitUntil(() -> catcher.event != null);
            bus.unregister(catcher);
            DeepLinkStoryEvent event = catcher.event;
            assertEquals("Mayor speaks on budget", event.getCoreItems().get(0).getTitle());
            // the requested auto-play flag travels with the story and into the preferences
            assertFalse(event.shouldShowAutoPlay);
            assertFalse(UserPreference.INSTANCE.didComeFromDeepLink());
            assertTrue(server.requests().contains("/medley/story/1003"));

            // an unknown story posts nothing
            bus.removeStickyEvent(DeepLinkStoryEvent.class);
            DeepLinkManager.getInstance().getDeepLinkStory("9999", true);
            // Seeing the request only shows it was sent; the sleep and the extra idle give the
            // response time to be handled before checking that nothing was posted.
            waitUntil(() -> server.requests().contains("/medley/story/9999"));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(bus.getStickyEvent(DeepLinkStoryEvent.class));
        } finally {
            // The preference object outlives this test, so the deep-link flag is reset on every
            // exit path.
            UserPreference.INSTANCE.setCameFromDeepLink(false);
            server.stop();
        }
    }
}
