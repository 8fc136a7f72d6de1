/*
 * Runs the app's location-permission flow and turns the resulting location into push-notification
 * tags through the Airship SDK. A single shared instance holds the latest Context, a default
 * SharedPreferences handle, a one-time consent dialog and the GPS listener it registered.
 * checkPermissions and the permission callback decide whether to enable or disable location
 * services. Enabling registers a GPS listener whose fixes resolve a zip code, save zip, county and
 * coordinates in preferences, and then call trackGeoLocationUA. That method swaps the county tag
 * and the collection tags, keeping each current tag name in preferences so the next update can
 * remove it.
 */
package com.alvefen.news.manager.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alvefen.news.R;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.geocoding.GeocodingManager;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.notifications.CustomNotificationFactory;
import com.alvefen.news.ui.home.BackgroundPermissionAlertDialog;
import com.alvefen.news.ui.notifications.NotificationControlsFragment;
import com.alvefen.news.utils.LocationUtil;
import com.alvefen.news.utils.Utils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.google.PlayServicesUtils;
import com.urbanairship.location.AirshipLocationManager;
import com.urbanairship.location.LocationRequestOptions;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;

public class PermissionsManager implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Lazily created shared instance; getInstance creates it on the first call and returns the
     * same object after that.
     */
    private static PermissionsManager mPermissionsManager;
    /**
     * Replaced on every getInstance call, so it holds whatever Context was passed last. Methods
     * that cast it to Activity need that last caller to have passed an Activity.
     */
    private Context mContext;
    private SharedPreferences mPrefs;
    private AlertDialog dialog;
    /**
     * Kept together with mGpsLocationListener so the listener can be unregistered later; both are
     * null when no GPS updates are registered.
     */
    private LocationManager mGpsLocationManager;
    private LocationListener mGpsLocationListener;

    /**
     * SharedPreferences keys. COLLECTION_TAG_KEY stores the applied collection tags joined by ':',
     * and GEO_TAG_KEY stores the single county tag now applied.
     */
    public static final String COLLECTION_TAG_KEY = "collectionTagKey"; //Collection tag key
    public static final String LAST_COUNTY_KEY = "lastCounty"; //County tag key
    public static final String GEO_TAG_KEY = "lastGeoTag"; //last tag key
    public static final String LAST_ZIPCODE_KEY = "lastZipCode"; //last ZipCode key
    public static final String LAST_GEO_COORDS_KEY = "lastGeoCoords"; //last geo coords key
    public static final String DIALOG_SHOWRATE_KEY = "dialogRateKey"; //dialog rate key

    /**
     * Counter key read against the rate under DIALOG_SHOWRATE_KEY (default 100) to decide when the
     * background-location dialog is shown again.
     */
    public static final String BG_LOCATION_DIALOG_KEY = "bgLocationDialogKey"; //key for dialog
    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult
     * handles only the coarse-location code.
     */
    public static final int MY_PERMISSIONS_REQUEST_BACKGROUND_LOCATION = 1234;
    public static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 123;

    /**
     * Does not build the instance on later calls, but it always overwrites the stored Context with
     * the given one.
     */
    public static PermissionsManager getInstance(Context context) {
        if (mPermissionsManager == null) {
            mPermissionsManager = new PermissionsManager();
        }
        mPermissionsManager.mContext = context;
        return mPermissionsManager;
    }

    /**
     * The dialog is built and shown only while the field is null. Since the field is never reset,
     * at most one such dialog appears for the life of the instance.
     */
    public void createPreMarshmallowPermissionsDialog(final Activity activity) {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                    .setMessage(mContext.getString(R.string.permissions_dialog_message_text))
                    .setTitle(mContext.getString(R.string.permissions_dialog_title_text).replace("***", mContext.getString(R.string.app_name)))
                    .setPositiveButton(
                            mContext.getString(R.string.permissions_dialog_positive_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Saves consent as true, marks the first-time geo-tagging
                                    // preference as seen, then starts location services before
                                    // closing the dialog.
                                    mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                    mPrefs.edit().putBoolean(mContext.getString(R.string.location_permission_enabled_preference), true).commit();
                                    setPreMarshmallowPermissionsDialogViewed(activity);
                                    enableUALocationServices();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(
                            mContext.getString(R.string.permissions_dialog_negative_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Mirrors the positive button with false, and it turns
                                    // location services and the saved geo tag off instead.
                                    mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                    mPrefs.edit().putBoolean(mContext.getString(R.string.location_permission_enabled_preference), false).commit();
                                    setPreMarshmallowPermissionsDialogViewed(activity);
                                    disableUALocationServices();
                                    dialog.dismiss();
                                }
                            }).create();
            dialog.show();
        }
    }

    /**
     * Lets Airship collect location, including in the background, then registers a GPS listener.
     * Each fix it delivers updates the saved zip, county, coordinates and tags. Any GPS listener
     * from an earlier call is removed first.
     */
    public void enableUALocationServices()
    {

        AirshipLocationManager.shared().setLocationUpdatesEnabled(true);
        AirshipLocationManager.shared().setBackgroundLocationAllowed(true);

        LocationListener gpsLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // First tries the zip code for this fix. If that gives null or empty, it falls
                // back to the no-argument lookup on LocationUtil.
                String ZipCode = LocationUtil.getInstance(mContext).getZipCode(location);

                if(ZipCode == null || ZipCode.isEmpty())
                {
                    ZipCode = LocationUtil.getInstance(mContext).getZipCode();
                }

                //Update Prefs with the latest geocoord that was just fetched.
                if (location != null && mContext != null) {
                    GeocodingManager.getInstance(mContext).setLastLocation(location);
                }

                // With no known county for the zip, a non-empty zip clears the saved county and
                // removes the saved geo tag. The method then returns early, so zip and coordinates
                // are not saved and tracking is skipped for this fix.
                if(LocationUtil.getInstance(mContext).getCounty(ZipCode) == null){

                    if(ZipCode != null && !ZipCode.isEmpty()) {
                        //Store Location data in Prefs
                        editor.putString(LAST_COUNTY_KEY, null).commit();

                        String geoTag = sharedPreferences.getString(GEO_TAG_KEY, null);
                        NotificationControlsFragment.removeTagUA(geoTag);

                        editor.putString(GEO_TAG_KEY, null).commit();
                    }
                    return;

                }else{

                    String zipcode = ZipCode;
                    if(zipcode != null && !zipcode.isEmpty()){

                        // The zip has a county but is outside the weather DMA list, so the county
                        // and geo tag are cleared. Execution still goes on to save the zip and
                        // call trackGeoLocationUA, which does nothing for a non-DMA zip.
                        if(!WeatherManager.INSTANCE.isZipcodeDMA(zipcode)){

                            //Store Location data in Prefs
                            editor.putString(LAST_COUNTY_KEY, null).commit();

                            String geoTag = sharedPreferences.getString(GEO_TAG_KEY, null);
                            NotificationControlsFragment.removeTagUA(geoTag);
                            editor.putString(GEO_TAG_KEY, null).commit();

                        }

                    }
                }

                //Store Location data in Prefs
                editor.putString(LAST_ZIPCODE_KEY, ZipCode).commit();
                // Stored as text, for example latitude 40.5 and longitude -73.25 become "(40.5 ,
                // -73.25)".
                editor.putString(LAST_GEO_COORDS_KEY, "("+ String.valueOf(location.getLatitude()) +" , " + String.valueOf(location.getLongitude()) + ")").commit();

                //Now that we have location, notify UA.
                PermissionsManager.trackGeoLocationUA(mContext, ZipCode);

            }

            public void onStatusChanged(String provider, int status, Bundle extras) { }

            public void onProviderEnabled(String provider) { }

            public void onProviderDisabled(String provider) { }
        };

        // Airship request settings: priority 2, minimum distance 800 and minimum interval of five
        // minutes. The GPS listener below has its own settings.
        LocationRequestOptions enableLocationRequest = new LocationRequestOptions.Builder()
                .setPriority(2)
                .setMinDistance(800)
                .setMinTime(5, TimeUnit.MINUTES).build();

        //Force fetch
        GeocodingManager.getInstance(mContext).getLocationAsync();
        AirshipLocationManager.shared().setLocationRequestOptions(enableLocationRequest);

        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Unregisters any earlier GPS listener so repeated enable calls leave only one listener
        // attached.
        removeGpsLocationUpdates();
        try {
            // Asks for GPS fixes at most every 15000 ms and after 5 m of movement. The fields are
            // set only if registration does not throw, so a failed call leaves them null.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 5, gpsLocationListener);
            mGpsLocationManager = locationManager;
            mGpsLocationListener = gpsLocationListener;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception ex){ }
    }

    /**
     * Safe to call when nothing is registered. Both fields are cleared in every case.
     */
    private void removeGpsLocationUpdates() {
        if (mGpsLocationManager != null && mGpsLocationListener != null) {
            mGpsLocationManager.removeUpdates(mGpsLocationListener);
        }
        mGpsLocationManager = null;
        mGpsLocationListener = null;
    }

    /**
     * Does nothing unless the zip is non-empty and in the DMA list. Otherwise it rebuilds
     * collection tags, saves the lowercased county and the zip, and makes sure the one county tag
     * matches the current county.
     */
    public static void trackGeoLocationUA(Context context, String zipCode){

        if(zipCode != null && !zipCode.isEmpty()) {

            if (WeatherManager.INSTANCE.isZipcodeDMA(zipCode)) {

                //Update collection tags.
                setCollectionTag(context, zipCode);

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                String lastCounty;

                //Get County from zipcode:
                lastCounty = LocationUtil.getInstance(context).getCounty(zipCode);
                // Lowercased so the tag and the contains check below compare against a single
                // form.
                if (lastCounty != null)
                    lastCounty = lastCounty.toLowerCase();

                //County updates
                editor.putString(LAST_COUNTY_KEY, lastCounty).commit();
                editor.putString(LAST_ZIPCODE_KEY, zipCode).commit();


                String lastTag = sharedPreferences.getString(GEO_TAG_KEY, null);

                if (lastCounty != null) {

                    // Example: saved tag "geo-kings-county" with county "queens" removes the old
                    // tag, adds "geo-queens-county" and saves it. With county "kings" the saved
                    // tag contains it, so nothing changes.
                    if (lastTag != null) {
                        if (!lastTag.contains(lastCounty)) {
                            NotificationControlsFragment.removeTagUA(lastTag);
                        }
                    }

                    String currentTag = "geo-" + lastCounty + "-county";

                    if ((lastTag != null && !lastTag.contains(lastCounty)) || lastTag == null) {
                        NotificationControlsFragment.addTagUA(currentTag);
                        editor.putString(GEO_TAG_KEY, currentTag).commit();
                    }

                } else {
                    //Perhaps user is outside of a covered area - we should not have a geo tag.
                    if (lastTag != null) {
                        // There is no county for this DMA zip, so any saved county tag is removed
                        // and its key cleared.
                        NotificationControlsFragment.removeTagUA(lastTag);
                        editor.putString(GEO_TAG_KEY, null).commit();
                    }

                }

            }
        }
    }

    /**
     * geo_targets comes from the configuration as a list of maps from a collection name to its zip
     * codes. All saved collection tags are removed first, then each entry whose zip list contains
     * zipCode is added as a tag. A null list returns before anything is removed.
     */
    private static void setCollectionTag(Context mContext, String zipCode){

        List<Object> geo_tags = ConfigurationManager.getInstance().getWeatherCitiesModel().getGeo_targets();

        if(geo_tags == null){
            return;
        }

        //first unregister all collection tags
        PermissionsManager.unregisterAllCollections(mContext);

        // Each entry is cast to a Map whose values are cast to List<String>, so a different
        // configuration shape throws ClassCastException here.
        for (int i = 0; i < geo_tags.size(); i++) {
            Map splitMap = (Map) geo_tags.get(i);
            Iterator iter = splitMap.keySet().iterator();
            String key = "";
            List<String> zipCodes = null;

            // Reads every key of the map and keeps the last one, so each entry is treated as
            // holding one name with its zip list.
            while(iter.hasNext()){
                key = (String) iter.next();
                zipCodes = (List<String>) splitMap.get(key);
            }

            boolean matchesAny = false;
            for( int j = 0; j < zipCodes.size(); j++ ){
                if(zipCodes.get(j).equals(zipCode)){
                    matchesAny = true;
                    break;
                }
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if(matchesAny){
                // Example: key "North Valley" becomes "geo-north_valley". If "geo-east" is already
                // saved, the stored value becomes "geo-east:geo-north_valley".
                String collectionName = "geo-" + key.toLowerCase().replace(" ", "_");
                NotificationControlsFragment.addTagUA(collectionName);

                String savedTags = sharedPreferences.getString(COLLECTION_TAG_KEY, null);
                if(!(savedTags == null)){
                    //concat first.
                    collectionName = savedTags + ":" + collectionName;
                }

                editor.putString(COLLECTION_TAG_KEY, collectionName).commit();
            }
        }
    }

    /**
     * Splits the saved ':'-joined list, removes each tag, then clears the key. With nothing saved
     * it does nothing.
     */
    private static void unregisterAllCollections(Context mContext){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String collectionTags = sharedPreferences.getString(COLLECTION_TAG_KEY, null);

        if(collectionTags != null){
            String[] tags = collectionTags.split(":");

            for(int i = 0 ; i < tags.length; i++){
                NotificationControlsFragment.removeTagUA(tags[i]);
            }

            editor.putString(COLLECTION_TAG_KEY, null).commit();
        }
    }

    /**
     * Removes and forgets the saved county tag. Collection tags are left as they are.
     */
    public static void clearLastGeoTag(Context mContext){

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String lastTag = sharedPreferences.getString(GEO_TAG_KEY, null);

        if(lastTag != null){
            NotificationControlsFragment.removeTagUA(lastTag);
            editor.putString(GEO_TAG_KEY, null).commit();
        }
    }

    /**
     * Reverses enableUALocationServices: Airship location collection is switched off, the GPS
     * listener is unregistered and the county tag is removed.
     */
    public void disableUALocationServices () {

        AirshipLocationManager.shared().setLocationUpdatesEnabled(false);
        AirshipLocationManager.shared().setBackgroundLocationAllowed(false);
        removeGpsLocationUpdates();
        clearLastGeoTag(mContext);

    }

    /**
     * Sets up push with a custom notification factory and turns user notifications on. The
     * first-run check marks the first run so that branch runs only once per install.
     */
    public void initUrbanAirship() {

        UAirship.shared().getChannel().getId();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Utils.setRunned records that the first run has happened, so this block runs only on the
        // first launch.
        if (Utils.getFirstRun(mContext)){
            UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
            Utils.setRunned(mContext);
        }

        // Used only to build the notification factory: production mode and the "customChannel"
        // notification channel.
        AirshipConfigOptions airshipConfigOptions = new AirshipConfigOptions.Builder()
                .setInProduction(true)
                .setNotificationChannel("customChannel")
                .build();

        CustomNotificationFactory notificationFactory = new CustomNotificationFactory(mContext, airshipConfigOptions);
        UAirship.shared().getPushManager().setNotificationProvider(notificationFactory);

        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);

        // Calls the Play Services error handler only when the Play Store is present.
        if (PlayServicesUtils.isGooglePlayStoreAvailable(mContext)) {
            PlayServicesUtils.handleAnyPlayServicesError(mContext);
        }
    }

    /**
     * Writes false to the first-time geo-tagging preference so the first-time state is not used
     * again.
     */
    public void setPreMarshmallowPermissionsDialogViewed(Activity activity) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
        mPrefs.edit().putBoolean(mContext.getString(R.string.geo_tagging_first_time_preference), false).commit();
    }

    /**
     * Handles only the coarse-location request code; every other code is ignored. It writes
     * through mPrefs, so that field must already be set, for example by checkPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // In non-newspaper builds a grant turns geo-tagging on and starts location
                    // services. Newspaper builds skip this and only reach the background check
                    // below.
                    if(!Utils.isNewspaperApp(mContext)) {
                        mPrefs.edit().putBoolean(mContext.getString(R.string.geo_tagging_label), true).commit();
                        enableUALocationServices();
                    }

                    // On Android R and later, without background location (-1 is the denied
                    // result), it may show the explanation dialog and then requests background
                    // location with code 130.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                                == -1) {

                            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                                BackgroundPermissionAlertDialog backgroundPermissionAlertDialog = new BackgroundPermissionAlertDialog();
                                backgroundPermissionAlertDialog.showDialog((Activity) mContext,"test");
                            }

                            Observable.create((Subscriber<? super Void> subscriber) -> {
                                new Thread("Thread-theta") {
                                    @Override
                                    public void run() {
                                        ActivityCompat.requestPermissions((Activity) mContext,
                                                new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                                                130);

                                        subscriber.onCompleted();
                                    }
                                }.start();
                            }).subscribe();

                        }
                    }

                } else {

                    // A denial or a cancelled request (empty results) turns geo-tagging off and
                    // stops location services in non-newspaper builds.
                    if (!Utils.isNewspaperApp(mContext)) {
                        mPrefs.edit().putBoolean(mContext.getString(R.string.geo_tagging_label), false).commit();
                        disableUALocationServices();
                    }

                }
                return;
            }

            default:
                break;
        }
    }

    /**
     * Reports only whether coarse location is granted; it does not check whether device location
     * is switched on.
     */
    public boolean areLocationServicesEnabled(){
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses request code 0, which onRequestPermissionsResult does not handle.
     */
    public void askPushNotificationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.POST_NOTIFICATIONS},
                0);
    }

    /**
     * From Android Q, when background location is denied: if the counter is a multiple of the rate
     * (0, 100, 200 with the default 100) the dialog shows and the counter stays the same;
     * otherwise the counter goes up by one.
     */
    public void checkBackgroundLocationPermission(Activity activity) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_DENIED) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int dialogRate = sharedPreferences.getInt(DIALOG_SHOWRATE_KEY, 100);

                //keep showing
                if(sharedPreferences.getInt(BG_LOCATION_DIALOG_KEY,0) % dialogRate == 0) {
                    BackgroundPermissionAlertDialog backgroundPermissionAlertDialog = new BackgroundPermissionAlertDialog();
                    backgroundPermissionAlertDialog.showDialog((Activity) mContext, "test");
                } else {
                    editor.putInt(BG_LOCATION_DIALOG_KEY, sharedPreferences.getInt(BG_LOCATION_DIALOG_KEY,0 ) + 1).commit();
                }
            }
        }
    }

    public void showBackgroundLocationExplanationDialog() {

    }

    /**
     * True unless coarse location is explicitly denied.
     */
    public boolean hasForegroundPermission(Activity activity) {

        boolean hasForegroundPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_DENIED;

        return hasForegroundPermission;
    }

    /**
     * Below Android Q there is no separate background permission, so it returns true.
     */
    public boolean hasBackgroundPermission(Activity activity) {

        boolean hasBackgroundPermission = true;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            hasBackgroundPermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    != PackageManager.PERMISSION_DENIED;
        }

        return hasBackgroundPermission;
    }

    /**
     * Requests coarse location from a new thread wrapped in an Observable; the result comes back
     * through onRequestPermissionsResult with code 123.
     */
    public void askForegroundPermission(Activity activity) {
        Observable.create((Subscriber<? super Void> subscriber) -> {
            new Thread("Thread-theta") {
                @Override
                public void run() {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                            MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
                    subscriber.onCompleted();
                }
            }.start();
        }).subscribe();
    }

    /**
     * Entry point: caches preferences, then either asks for coarse location or, if it is already
     * granted, enables location services in non-newspaper builds.
     */
    public void checkPermissions(Activity activity) {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(activity);

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_DENIED)
            {

            // On Android P and below, the rate-limited dialog is shown instead of a runtime
            // request, with the same counter rule as checkBackgroundLocationPermission.
            if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.P) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                int dialogRate = sharedPreferences.getInt(DIALOG_SHOWRATE_KEY, 100);

                //keep showing
                if(sharedPreferences.getInt(BG_LOCATION_DIALOG_KEY,0) % dialogRate == 0) {
                    BackgroundPermissionAlertDialog backgroundPermissionAlertDialog = new BackgroundPermissionAlertDialog();
                    backgroundPermissionAlertDialog.showDialog((Activity) mContext, "test");
                } else {
                    editor.putInt(BG_LOCATION_DIALOG_KEY, sharedPreferences.getInt(BG_LOCATION_DIALOG_KEY,0) + 1).commit();
                }

            } else {

                // On Android Q and later, the runtime coarse-location prompt is used instead.
                askForegroundPermission(activity);
            }


        } else {

            // Permission is already granted, so non-newspaper builds enable location services on
            // every call. Each call replaces the GPS listener rather than adding another.
            if(!Utils.isNewspaperApp(mContext)) {
                enableUALocationServices();
            }

        }

    }
}
