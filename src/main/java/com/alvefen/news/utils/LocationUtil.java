package com.alvefen.news.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.alvefen.news.events.GeocodingEvent;
import com.alvefen.news.manager.geocoding.GeocodingManager;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Turns locations into zip codes and zip codes into counties with the platform Geocoder. Every
 * lookup is remembered, so a zip code found from a location also knows its county.
 */
public class LocationUtil {

    private static LocationUtil instance;

    private final Context context;
    private final Map<String, String> countyByZip = new HashMap<>();
    private String lastZipCode;

    private LocationUtil(Context context) {
        // The application context is held so this singleton does not keep an activity alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LocationUtil getInstance(Context context) {
        // Only the first caller's context is used. Later ones are ignored.
        if (instance == null) {
            instance = new LocationUtil(context);
        }
        return instance;
    }

    /** Whether the device's location setting is on. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isLocationEnabled();
    }

    /**
     * The zip code of a location (blocking, network); null when none is found.
     */
    public String getZipCode(Location location) {
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Blocking network call, so never call it on the main thread.
            List<Address> addresses = new Geocoder(context, Locale.US)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            String zipCode = remember(addresses);
            // Only a found zip replaces lastZipCode, so a failed lookup keeps the previous one.
            if (zipCode != null) {
                synchronized (this) {
                    lastZipCode = zipCode;
                }
            }
            return zipCode;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The last zip code found, or that of the last known location when none was found yet.
     */
    public String getZipCode() {
        synchronized (this) {
            if (lastZipCode != null) {
                return lastZipCode;
            }
        }
        // No lock is held across this blocking lookup, so other callers are not held up by it.
        return getZipCode(GeocodingManager.getInstance(context).getLastLocation());
    }

    /**
     * The county of a zip code, e.g. "Orange" for "32801"; null when it is unknown.
     */
    public String getCounty(String zipCode) {
        if (zipCode == null || zipCode.isEmpty()) {
            return null;
        }
        synchronized (this) {
            // containsKey rather than get: a zip whose address had no county is cached with null
            // and is not looked up again.
            if (countyByZip.containsKey(zipCode)) {
                return countyByZip.get(zipCode);
            }
        }
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.US).getFromLocationName(zipCode, 1);
            // The address found may carry a different postal code than the one asked for. Its
            // county is then stored under that code, and this zip still returns null.
            remember(addresses);
        } catch (Exception e) {
            return null;
        }
        synchronized (this) {
            return countyByZip.get(zipCode);
        }
    }

    /**
     * Looks up the user's current location again; its zip code is posted as a GeocodingEvent.
     */
    public void refresh() {
        GeocodingManager.getInstance(context).getLocationAsync();
    }

    /**
     * Finds the zip code of the user's last location off the main thread and posts it as a
     * GeocodingEvent.
     */
    public void getUserLocationCity() {
        // The location is read on the calling thread. The blocking lookup runs on a new thread.
        final Location location = GeocodingManager.getInstance(context).getLastLocation();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Without a last location, the zip remembered from earlier lookups is used.
                String zipCode = location != null ? getZipCode(location) : getZipCode();
                // Nothing is posted when no zip is found.
                if (zipCode != null && !zipCode.isEmpty()) {
                    EventBus.getDefault().post(new GeocodingEvent(zipCode));
                }
            }
        }).start();
    }

    /** Stores the county of the first address with a zip code; returns that zip code. */
    private String remember(List<Address> addresses) {
        if (addresses == null) {
            return null;
        }
        // Addresses without a postal code are skipped. The first one with a code wins.
        for (Address address : addresses) {
            String zipCode = address.getPostalCode();
            if (zipCode != null && !zipCode.isEmpty()) {
                String county = address.getSubAdminArea();
                // "Orange County" is stored as "Orange". A missing county is stored as null.
                if (county != null && county.endsWith(" County")) {
                    county = county.substring(0, county.length() - " County".length());
                }
                synchronized (this) {
                    countyByZip.put(zipCode, county);
                }
                return zipCode;
            }
        }
        return null;
    }
}
