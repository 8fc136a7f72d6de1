package com.alvefen.news.manager;

import android.app.Activity;
import android.content.Context;

import com.alvefen.news.manager.permissions.PermissionsManager;
import com.alvefen.news.network.service.ConfigurationManager;

/**
 * Decides when to ask for push notification permission, based on a counter of calls kept in user
 * preferences.
 */
public class NotificationPermissionManager {
    private static final NotificationPermissionManager ourInstance = new NotificationPermissionManager();

    private int displayCountThreshold = 10;
    private final int DEFAULT_THRESHOLD = 10;

    /**
     * Threshold comes from the configuration's notification session count; a missing, zero,
     * non-numeric or otherwise failing value falls back to 10.
     */
    public NotificationPermissionManager() {
        try {
            displayCountThreshold = Integer.valueOf(ConfigurationManager.getInstance().getConfigurationModel().getNotificationSessions());
            if (displayCountThreshold == 0) displayCountThreshold = DEFAULT_THRESHOLD;
        } catch (Exception e) {
            displayCountThreshold = DEFAULT_THRESHOLD;
        }
    }

    public void tryNotificationsManager(Activity activity) {

        if (activity == null) return;

        if(shouldShowNotificationPermission(activity.getApplicationContext())) {
            PermissionsManager.getInstance(activity.getApplicationContext()).askPushNotificationPermission(activity);
        }

        // Counter is incremented after the check, so the first call (count 0) never prompts.
        UserPreference.INSTANCE.setNotificationCount(UserPreference.INSTANCE.getNotificationCount()+1);
    }

    private boolean shouldShowNotificationPermission(Context ctx) {
        int notificationCount = UserPreference.INSTANCE.getNotificationCount();
        // With threshold 10, counts 10, 20, 30 prompt. A configured threshold of 0 is replaced by
        // the default in the constructor.
        return (notificationCount % displayCountThreshold == 0) && (notificationCount > 0);
    }

    public static NotificationPermissionManager getInstance() {
        return ourInstance;
    }
}
