package com.alvefen.news.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.alvefen.news.R;

/**
 * Explains why the app asks for location all the time (weather and alerts for where the user is
 * while the app is closed). Location "all the time" can only be granted in the app's system
 * settings page, so the positive button opens that page; the negative one just closes the dialog.
 */
public class BackgroundPermissionAlertDialog {

    private static final String TAG = "BackgroundPermission";

    /**
     * Shows the dialog on the activity; the tag names the caller in the log.
     */
    public void showDialog(final Activity activity, String tag) {
        Log.d(TAG, "showing background location dialog: " + tag);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.background_location_title).replace("***", activity.getString(R.string.app_name)))
                .setMessage(R.string.background_location_message)
                .setPositiveButton(R.string.background_location_settings, (dialog, which) -> {
                    // The "package" URI opens this app's own detail page in system settings, the
                    // only place where location "all the time" can be granted.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    // The dialog is dismissed after the settings page has been started.
                    activity.startActivity(intent);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.background_location_not_now, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
