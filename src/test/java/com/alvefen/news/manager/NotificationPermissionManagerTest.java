/*
 * Checks how often the notification permission manager asks for POST_NOTIFICATIONS, using a
 * configuration loaded from the local content server and a cleared preference store. Each call
 * with an activity counts one session, and with the served threshold of 3 the call made at count 3
 * asks. The configured count is then set to "0" through reflection only while a new manager is
 * built, and that manager falls back to asking every 10 sessions.
 */
package com.alvefen.news.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;

import com.alvefen.news.network.entity.config.ConfigurationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManagerTest;

import contentserver.ContentServer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionManagerTest {

    @Test
    public void pushPermissionIsAskedEveryThresholdSessions() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        try {
            // The server is needed only for the load; the configuration stays in the
            // ConfigurationManager singleton afterwards.
            MappingManagerTest.loadConfiguration();
        } finally {
            server.stop();
        }
        // The field is static, hence get(null); clearing it resets the session count left by
        // earlier tests in the same process.
        Field field = UserPreference.class.getDeclaredField("preferences");
        field.setAccessible(true);
        ((SharedPreferences) field.get(null)).edit().clear().commit();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // the served configuration: every 3 sessions
        NotificationPermissionManager manager = new NotificationPermissionManager();

        // sessions 0, 1 and 2 don't ask (the first session never does)
        for (int i = 0; i < 3; i++) {
            manager.tryNotificationsManager(activity);
        }
        assertNull(shadow.getLastRequestedPermission());
        // The count goes up on every call, including calls that do not ask.
        assertEquals(3, UserPreference.INSTANCE.getNotificationCount());

        // session 3 asks for the push permission
        manager.tryNotificationsManager(activity);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadow.getLastRequestedPermission().requestedPermissions);
        assertEquals(4, UserPreference.INSTANCE.getNotificationCount());

        // no activity: nothing is counted
        manager.tryNotificationsManager(null);
        assertEquals(4, UserPreference.INSTANCE.getNotificationCount());

        // a configured count of 0: every 10 sessions, as with no count
        ConfigurationModel model = ConfigurationManager.getInstance().getConfigurationModel();
        // notificationSessions is a String field, so the zero is set as the text "0".
        Field sessions = ConfigurationModel.class.getDeclaredField("notificationSessions");
        sessions.setAccessible(true);
        Object served = sessions.get(model);
        sessions.set(model, "0");
        try {
            // Only this construction sees "0"; the served value is put back straight after, so the
            // threshold is taken when the manager is built.
            manager = new NotificationPermissionManager();
        } finally {
            sessions.set(model, served);
        }
        // Traced: at count 9 the call does not ask, the count becomes 10, and the next call asks.
        UserPreference.INSTANCE.setNotificationCount(9);
        // A fresh activity, so getLastRequestedPermission reflects only the two calls below.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        manager.tryNotificationsManager(next);
        assertNull(shadowOf(next).getLastRequestedPermission());
        manager.tryNotificationsManager(next);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(next).getLastRequestedPermission().requestedPermissions);
    }
}
