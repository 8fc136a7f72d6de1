/*
 * Stand-in for Urban Airship's com.urbanairship.location.AirshipLocationManager, which no registry
 * serves. The settings are kept in memory; no location is sent anywhere.
 */
package com.urbanairship.location;

public class AirshipLocationManager {

    private static final AirshipLocationManager shared = new AirshipLocationManager();

    private boolean locationUpdatesEnabled;
    private boolean backgroundLocationAllowed;
    private LocationRequestOptions locationRequestOptions;

    public static AirshipLocationManager shared() {
        return shared;
    }

    public void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public void setBackgroundLocationAllowed(boolean allowed) {
        backgroundLocationAllowed = allowed;
    }

    public void setLocationRequestOptions(LocationRequestOptions options) {
        locationRequestOptions = options;
    }
}
