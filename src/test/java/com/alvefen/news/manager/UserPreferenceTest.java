/*
 * Checks UserPreference.INSTANCE: defaults on an empty store, values read back after being set,
 * the autoplay default taken from the served configuration until a value is saved, the test-mode
 * label and the capped app-rating counter. The instance and its static preferences field outlive
 * each test, so every test first clears that store.
 */
package com.alvefen.news.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvefen.news.network.service.MappingManagerTest;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserPreferenceTest {

    /**
     * Shared singleton, so values written here remain for test classes that run later in the same
     * process.
     */
    private final UserPreference prefs = UserPreference.INSTANCE;

    /** The object outlives each test's application: start every test from an empty store. */
    @Before
    public void clearStore() throws Exception {
        // The private field is read through reflection; get(null) works because it is static.
        Field field = UserPreference.class.getDeclaredField("preferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(null)).edit().clear().commit();
    }

    @Test
    public void defaultsAndStoredValues() {
        assertFalse(prefs.isCelsius());
        assertTrue(prefs.shouldShowWeatherAlertIcon());
        assertEquals("", prefs.getDeepLink());
        assertEquals(0, prefs.getNotificationCount());
        // 2 is the value on an empty store when no Context is given.
        assertEquals(2, prefs.getAutoPlayPreference(null));
        assertFalse(prefs.isInTestMode());
        // never seen: a very long time ago
        assertTrue(prefs.getLastSeenSplashAd(null) > 400_000);

        prefs.setCelsius(true);
        prefs.setShouldShowWeatherAlertIcon(false);
        prefs.setDeepLink("story/1003");
        prefs.setNotificationCount(4);
        prefs.setAutoPlayPreference(0);
        // Marks the ad as seen now, so the elapsed value read below is 0.
        prefs.setLastSeenAd();
        assertTrue(prefs.isCelsius());
        assertFalse(prefs.shouldShowWeatherAlertIcon());
        assertEquals("story/1003", prefs.getDeepLink());
        assertEquals(4, prefs.getNotificationCount());
        assertEquals(0, prefs.getAutoPlayPreference(null));
        assertEquals(0, prefs.getLastSeenSplashAd(null));
    }

    @Test
    public void autoplayDefaultComesFromTheConfigurationUntilSaved() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        try {
            // Loads the configuration into the ConfigurationManager singleton; the server can stop
            // once this returns.
            MappingManagerTest.loadConfiguration();
        } finally {
            server.stop();
        }
        Context ctx = RuntimeEnvironment.getApplication();
        // the served configuration says wifi_only
        assertEquals(1, prefs.getAutoPlayPreference(ctx));
        // A saved value takes precedence over the configured default.
        prefs.setAutoPlayPreference(2);
        assertEquals(2, prefs.getAutoPlayPreference(ctx));
    }

    @Test
    public void testModeAndRatingCounters() {
        prefs.setStagingMode(true);
        prefs.setUseArcSandbox(true);
        assertTrue(prefs.isInTestMode());
        // With staging and the sandbox on, the label reads as asserted; turning dev mode on adds
        // "endpoint" in front.
        assertEquals("Test Mode: test dir arc sandbox", prefs.testModeString());
        prefs.setDevMode(true);
        assertEquals("Test Mode: endpoint test dir arc sandbox", prefs.testModeString());
        // ad tag testing blanks the label
        prefs.setUseAdTagTest(true);
        assertEquals("", prefs.testModeString());

        // the display count stops at 3; the fourth display only dates the last one
        for (int i = 0; i < 4; i++) {
            prefs.incrementAppRatingDisplayCount();
        }
        // Four increments leave the count at 3; the last-rating time is positive after the loop.
        assertEquals(3, prefs.getAppRatingDisplayCount());
        assertTrue(prefs.getLastAppRating() > 0);
        prefs.resetLastAppRating();
        // The reset clears the last-rating time to 0.
        assertEquals(0, prefs.getLastAppRating());
    }
}
