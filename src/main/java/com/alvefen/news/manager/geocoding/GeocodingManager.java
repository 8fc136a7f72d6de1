package com.alvefen.news.manager.geocoding;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.alvefen.news.events.GeocodingEvent;
import com.alvefen.news.utils.LocationUtil;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Keeps the device's last location and turns a fresh fix into a zip code, which it posts as
 * GeocodingEvent.
 */
public class GeocodingManager {

    /**
     * Created on the first getInstance call; the context passed to later calls is ignored.
     */
    private static GeocodingManager ourInstance;

    private final Context mContext;
    private Location lastLocation;

    private GeocodingManager(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GeocodingManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new GeocodingManager(context);
        }
        return ourInstance;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location location) {
        lastLocation = location;
    }

    /**
     * Starts from the best last known fix, then asks the network or GPS provider for one new fix.
     * Each fix is stored and geocoded off the main thread. Without location permission nothing is
     * requested.
     */
    public void getLocationAsync() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;

        try {
            Location known = null;
            // getProviders(true) lists only enabled providers. Of their cached fixes the newest by
            // getTime wins, so a fix at time 2000 beats one at 1000.
            for (String provider : locationManager.getProviders(true)) {
                Location candidate = locationManager.getLastKnownLocation(provider);
                if (candidate != null && (known == null || candidate.getTime() > known.getTime())) {
                    known = candidate;
                }
            }
            // The cached fix is posted at once, before the fresh one arrives, so listeners can get
            // two GeocodingEvents from one call.
            if (known != null) {
                onLocation(known);
            }

            // Network is tried first and GPS when network is off. When both are off no update is
            // requested.
            String provider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
            if (!locationManager.isProviderEnabled(provider)) return;

            // Only one fix is delivered, and the listener's callbacks run on the main thread.
            locationManager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    onLocation(location);
                }

                // These callbacks are not needed for a single fix and stay empty.
                public void onStatusChanged(String provider, int status, Bundle extras) { }

                public void onProviderEnabled(String provider) { }

                public void onProviderDisabled(String provider) { }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // No location permission: nothing to fetch.
        }
    }

    /**
     * Stores the fix and posts its zip code; a fix with no zip code posts nothing.
     */
    private void onLocation(Location location) {
        if (location == null) return;
        setLastLocation(location);
        // The lookup runs on the io scheduler, and the event is posted from that thread. An error
        // or an empty zip code posts nothing.
        Observable.fromCallable(() -> LocationUtil.getInstance(mContext).getZipCode(location))
                .subscribeOn(Schedulers.io())
                .subscribe(zipCode -> {
                    if (zipCode != null && !zipCode.isEmpty()) {
                        EventBus.getDefault().post(new GeocodingEvent(zipCode));
                    }
                }, throwable -> { });
    }
}
