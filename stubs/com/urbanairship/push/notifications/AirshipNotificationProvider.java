/*
 * Stand-in for Urban Airship's com.urbanairship.push.notifications.AirshipNotificationProvider,
 * which no registry serves: the default notification provider that the app's
 * CustomNotificationFactory(Context, AirshipConfigOptions) extends.
 */
package com.urbanairship.push.notifications;

import android.content.Context;

import com.urbanairship.AirshipConfigOptions;

public class AirshipNotificationProvider implements NotificationProvider {

    protected final Context context;
    protected final AirshipConfigOptions configOptions;

    public AirshipNotificationProvider(Context context, AirshipConfigOptions configOptions) {
        this.context = context;
        this.configOptions = configOptions;
    }

    public String getDefaultNotificationChannel() {
        return configOptions.notificationChannel;
    }
}
