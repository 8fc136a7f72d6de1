/*
 * Tests location permission handling and the Airship channel geo tags under Robolectric. A shadow
 * Geocoder answers name lookups from a static map filled by the address helper, and reverse
 * lookups from one fixed address, so the test controls zip codes and counties. Setup loads the
 * configuration, builds an activity and clears the channel tags. The first test goes from the
 * permission request through a granted result and a simulated GPS fix to the stored zip code,
 * coordinates and tags, then denies. The second calls trackGeoLocationUA directly to check which
 * tags each zip code gives and replaces.
 */
package com.alvefen.news.manager.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.alvefen.news.network.service.MappingManagerTest;
import com.urbanairship.UAirship;

import contentserver.ContentServer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionsManagerTest.ZipGeocoder.class)
public class PermissionsManagerTest {

    /** The platform geocoder, answering from the addresses the test gives it. */
    @Implements(Geocoder.class)
    public static class ZipGeocoder {
        /**
         * Static, so entries persist across tests; keyed by the exact zip string passed to
         * getFromLocationName, one entry per address() call.
         */
        static final Map<String, Address> byZip = new HashMap<>();
        /**
         * Returned for every reverse lookup whatever the coordinates; while null, reverse lookups
         * find nothing.
         */
        static Address fix;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available to code that checks before geocoding.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // maxResults is ignored; at most one address is returned.
            return fix == null ? Collections.emptyList() : Collections.singletonList(fix);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = byZip.get(name);
            return address == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        try {
            MappingManagerTest.loadConfiguration();
        } finally {
            server.stop();
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Channel tags outlive each test; clearing them gives each test an empty tag set to
        // compare against.
        UAirship.shared().getChannel().editTags().clear().apply();
    }

    private static Set<String> tags() {
        return UAirship.shared().getChannel().getTags();
    }

    /**
     * A HashSet, so tag comparisons ignore order.
     */
    private static Set<String> set(String... tags) {
        Set<String> set = new HashSet<>();
        Collections.addAll(set, tags);
        return set;
    }

    /**
     * Registers the address with the shadow geocoder as a side effect and returns it, so the same
     * address can also serve as the reverse-lookup fix.
     */
    private static Address address(String zipCode, String county) {
        Address address = new Address(Locale.US);
        address.setPostalCode(zipCode);
        address.setSubAdminArea(county);
        ZipGeocoder.byZip.put(zipCode, address);
        return address;
    }

    @Test
    public void grantedLocationTagsTheDeviceByItsZipCode() throws Exception {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so the location services check below is true and the
        // simulated fix can be delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PermissionsManager manager = PermissionsManager.getInstance(activity);
        manager.checkPermissions(activity);
        // the permission is asked for on another thread
        for (int i = 0; i < 200 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(10);
        }
        assertEquals(PermissionsManager.MY_PERMISSIONS_REQUEST_COARSE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Grants at the application level before reporting the result, so permission checks made
        // while handling it pass.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        manager.onRequestPermissionsResult(PermissionsManager.MY_PERMISSIONS_REQUEST_COARSE_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The grant is recorded under "geo_tagging" in the default shared preferences.
        assertTrue(prefs.getBoolean("geo_tagging", false));
        assertTrue(manager.areLocationServicesEnabled());

        // a fix in a county of the market area
        ZipGeocoder.fix = address("35801", "Madison County");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(34.7);
        location.setLongitude(-86.6);
        shadowOf(locationManager).simulateLocation(location);
        // Runs the location callback queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Example: "Madison County" gives the collection tag "geo-metro" and the county tag
        // "geo-madison-county", the name lower-cased with spaces turned into hyphens.
        assertEquals(set("geo-metro", "geo-madison-county"), tags());
        assertEquals("35801", prefs.getString(PermissionsManager.LAST_ZIPCODE_KEY, null));
        // Coordinates are stored as text in the form "(lat , lon)".
        assertEquals("(34.7 , -86.6)", prefs.getString(PermissionsManager.LAST_GEO_COORDS_KEY, null));

        // denied: the county tag goes
        manager.onRequestPermissionsResult(PermissionsManager.MY_PERMISSIONS_REQUEST_COARSE_LOCATION,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(prefs.getBoolean("geo_tagging", true));
        assertEquals(set("geo-metro"), tags());
        // After the denial no geo tag is stored under GEO_TAG_KEY.
        assertNull(prefs.getString(PermissionsManager.GEO_TAG_KEY, null));
    }

    @Test
    public void geoTagsFollowTheZipCode() {
        address("35601", "Morgan County");
        // Called directly with a zip code, without the permission or location flow.
        PermissionsManager.trackGeoLocationUA(activity, "35601");
        assertEquals(set("geo-valley", "geo-morgan-county"), tags());

        // moving county: the old tags are replaced
        address("35802", "Madison County");
        PermissionsManager.trackGeoLocationUA(activity, "35802");
        assertEquals(set("geo-metro", "geo-madison-county"), tags());
        // The current collection tag is also kept in the preferences.
        assertEquals("geo-metro", prefs.getString(PermissionsManager.COLLECTION_TAG_KEY, null));

        // a zip code outside the market area, or none, changes nothing
        PermissionsManager.trackGeoLocationUA(activity, "90210");
        PermissionsManager.trackGeoLocationUA(activity, "");
        assertEquals(set("geo-metro", "geo-madison-county"), tags());
        assertEquals("35802", prefs.getString(PermissionsManager.LAST_ZIPCODE_KEY, null));

        // Removes the county tag only; the collection tag remains.
        PermissionsManager.clearLastGeoTag(activity);
        assertEquals(set("geo-metro"), tags());
    }
}
