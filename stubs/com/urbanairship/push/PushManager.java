/*
 * Stand-in for Urban Airship's com.urbanairship.push.PushManager, which no registry serves. The
 * user's notification setting and the notification provider are kept in memory; no push arrives.
 */
package com.urbanairship.push;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.urbanairship.push.notifications.NotificationProvider;

public class PushManager {

    private final Context context;
    private boolean userNotificationsEnabled;
    private NotificationProvider notificationProvider;

    public PushManager(Context context) {
        this.context = context;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    /**
     * Opted in when the user enabled notifications and the system lets the app post them.
     */
    public boolean areNotificationsOptedIn() {
        return userNotificationsEnabled && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void setNotificationProvider(NotificationProvider provider) {
        notificationProvider = provider;
    }
}
