package com.alvefen.news.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Screen views and events through AnalyticsManager to the trackers the application set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnalyticsManagerTest.LoggedEvents.class, instrumentedPackages = "com.google.firebase.analytics")
public class AnalyticsManagerTest {

    /** Firebase's logEvent, keeping the events logged instead of handing them to measurement. */
    @Implements(FirebaseAnalytics.class)
    public static class LoggedEvents {
        /**
         * Static and never cleared, so the lists hold events from every test in the run.
         */
        static final List<String> names = new ArrayList<>();
        static final List<Bundle> params = new ArrayList<>();

        @Implementation
        public void logEvent(String name, Bundle bundle) {
            names.add(name);
            params.add(bundle);
        }
    }

    private AnalyticsManager manager;
    private Tracker tracker;

    @Before
    public void setUp() throws Exception {
        // The manager is shared; clearing its history and duplicate guard keeps a page sent by an
        // earlier test from counting as a repeat or as the previous page.
        manager = AnalyticsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.destroyHistoryStack();
        manager.resetDoubleFire();
        // The trackers list is a private static field of AnalyticsHandler; this test checks the
        // first tracker's sent hits.
        Field trackers = AnalyticsHandler.class.getDeclaredField("trackers");
        trackers.setAccessible(true);
        tracker = ((List<Tracker>) trackers.get(null)).get(0);
    }

    /**
     * A screen whose own values carry only &cd9, the page name; every other dimension asserted
     * below comes from the manager.
     */
    private static ScreenViewAnalytics<HashMap<String, String>> screen(String name, String category) {
        return new ScreenViewAnalytics<HashMap<String, String>>() {
            public String pageName() { return name; }
            public String getPrimaryCategory() { return category; }
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = new HashMap<>();
                values.put("&cd9", name);
                return values;
            }
        };
    }

    private int sent() {
        return tracker.getSentHits().size();
    }

    /**
     * Fails if nothing has been sent, so every caller sends first.
     */
    private Map<String, String> lastHit() {
        List<Map<String, String>> hits = tracker.getSentHits();
        return hits.get(hits.size() - 1);
    }

    @Test
    public void screenViewAndEventReachTheTrackerWithTheirDimensions() {
        manager.sendScreenViewAnalytics(screen("Storm Hits Coast", "News/Local"));
        Map<String, String> hit = lastHit();
        assertEquals("screenview", hit.get("&t"));
        assertEquals("/app/news/local/storm-hits-coast", hit.get("&cd"));
        assertEquals("app.cmgdev.com/app/news/local/storm-hits-coast", hit.get("&cd8"));
        assertEquals("Storm Hits Coast", hit.get("&cd9"));
        assertEquals("news", hit.get("&cd10"));
        assertEquals("local", hit.get("&cd11"));
        assertEquals("standalone page", hit.get("&cd22"));
        assertEquals("tv", hit.get("&cd1"));
        assertEquals("wxyz", hit.get("&cd2"));
        // Firebase gets it as screen_view, keys without "&", values lowercased
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // Firebase gets the screen later on the main looper, hence the 20 ms idle above; the lists
        // span tests, so only the last entry is read.
        int last = LoggedEvents.names.size() - 1;
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, LoggedEvents.names.get(last));
        // screen_name keeps the page name's case and turns spaces into underscores, unlike the
        // lowercased dimension values.
        assertEquals("Storm_Hits_Coast", LoggedEvents.params.get(last).getString("screen_name"));
        assertEquals("storm hits coast", LoggedEvents.params.get(last).getString("cd9"));
        assertEquals("/app/news/local/storm-hits-coast", LoggedEvents.params.get(last).getString("cd"));

        // The true argument asks for the current screen's page values to be merged into the event.
        manager.sendAnalyticEvent(new NewsEvent<HashMap<String, String>>() {
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = new HashMap<>();
                values.put("&ea", "share: tap");
                values.put("&ec", "app: interaction");
                return values;
            }
        }, true);
        hit = lastHit();
        assertEquals("event", hit.get("&t"));
        assertEquals("share: tap", hit.get("&ea"));
        // the current screen's page values come along
        assertEquals("/app/news/local/storm-hits-coast", hit.get("&cd"));
        assertEquals("app.cmgdev.com/app/news/local/storm-hits-coast", hit.get("&cd8"));
        assertEquals("Storm Hits Coast", hit.get("&cd9"));
        assertEquals("news", hit.get("&cd10"));
        assertEquals("standalone page", hit.get("&cd22"));
        // Firebase names the event after its action
        last = LoggedEvents.names.size() - 1;
        // The action "share: tap" becomes the event name share_tap, with ": " turned into "_".
        assertEquals("share_tap", LoggedEvents.names.get(last));
        assertEquals("app: interaction", LoggedEvents.params.get(last).getString("ec"));
    }

    @Test
    public void repeatsHistoryAndCategories() {
        // A null category falls back to "uncategorized" in both the path and &cd10.
        manager.sendScreenViewAnalytics(screen("Weather", null));
        assertEquals("/app/uncategorized/weather", lastHit().get("&cd"));
        assertEquals("uncategorized", lastHit().get("&cd10"));
        int count = sent();

        // the same page again is not sent, unless a dupe is asked for
        manager.sendScreenViewAnalytics(screen("Weather", null));
        assertEquals(count, sent());
        // The dupe flag skips the same-page check, so one more hit is sent.
        manager.sendScreenViewAnalytics(screen("Weather", null), true);
        assertEquals(count + 1, sent());

        // the next screen names the previous page; three levels of category
        manager.sendScreenViewAnalytics(screen("Race", "/News/Elections/State"));
        Map<String, String> hit = lastHit();
        assertEquals("/app/uncategorized/weather", hit.get("&cd27"));
        assertEquals("news", hit.get("&cd10"));
        assertEquals("elections", hit.get("&cd11"));
        assertEquals("state", hit.get("&cd12"));

        // an event without the screen values names the current page and the one before it
        manager.sendAnalyticEvent(HashMap::new);
        hit = lastHit();
        assertEquals("/app/news/elections/state/race", hit.get("&cd"));
        assertEquals("/app/uncategorized/weather", hit.get("&cd27"));
        assertNull(hit.get("&cd8"));

        // a null screen sends nothing
        count = sent();
        manager.sendScreenViewAnalytics(null);
        assertEquals(count, sent());
    }
}
