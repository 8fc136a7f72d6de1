/*
 * Stand-in for Urban Airship's com.urbanairship.UAirship (push SDK entry point), which no registry
 * serves. It keeps the channel, push settings and URL allow list in memory; nothing is registered
 * with a push service.
 */
package com.urbanairship;

import android.app.Application;
import android.content.pm.PackageManager;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;
    private static Application application;

    private final AirshipChannel channel = new AirshipChannel();
    private final PushManager pushManager;
    private final UrlAllowList urlAllowList = new UrlAllowList();

    private UAirship(Application application) {
        pushManager = new PushManager(application);
    }

    public static synchronized void takeOff(Application app) {
        if (sharedAirship == null) {
            application = app;
            sharedAirship = new UAirship(app);
        }
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    /**
     * Returns fixed text; the real UAirship returns its SDK version number.
     */
    public static String getVersion() {
        return "stand-in";
    }

    public static PackageManager getPackageManager() {
        return application.getPackageManager();
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public UrlAllowList getUrlAllowList() {
        return urlAllowList;
    }
}
