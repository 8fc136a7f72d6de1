package com.alvefen.news.notifications;

import android.content.Context;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.push.notifications.AirshipNotificationProvider;

/**
 * The app's push notification provider: Airship's default provider, built with the app's
 * options (the "customChannel" notification channel).
 */
public class CustomNotificationFactory extends AirshipNotificationProvider {

    /**
     * Adds no behaviour of its own: Airship builds the notifications from the options passed in.
     */
    public CustomNotificationFactory(Context context, AirshipConfigOptions configOptions) {
        super(context, configOptions);
    }
}
