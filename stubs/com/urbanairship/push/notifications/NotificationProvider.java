/*
 * Stand-in for Urban Airship's com.urbanairship.push.notifications.NotificationProvider, which no
 * registry serves: the type the push manager takes as the app's notification builder.
 */
package com.urbanairship.push.notifications;

public interface NotificationProvider {
}
