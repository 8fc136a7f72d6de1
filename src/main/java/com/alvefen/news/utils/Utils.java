package com.alvefen.news.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alvefen.news.R;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.urbanairship.UAirship;
import com.urbanairship.channel.TagEditor;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * App-wide static helpers: screen and device facts, animations, playback preferences, content
 * checks, the "follow the lead" (FTL) tags, and error messages.
 */
public class Utils {

    /** Story tags that can be followed start with this prefix, e.g. "ftl-big_storm". */
    private static final String FTL_PREFIX = "ftl-";
    /** Preference key of the set of followed FTL tags. */
    private static final String TAGS_KEY = "tags";
    /**
     * A missing value counts as a first run, since getFirstRun defaults to true.
     */
    private static final String FIRST_RUN_KEY = "first run";
    /** Longest FTL name shown in the follow popup; longer ones end in "...". */
    private static final int FTL_NAME_MAX_LENGTH = 25;
    /** How far the logo moves when the share icon takes the hamburger's place, in dp. */
    private static final int ANIMATION_OFFSET_DP = 48;

    /** Autoplay preference values, as UserPreference stores them. */
    private static final int AUTOPLAY_WIFI_AND_CELLULAR = 0;
    /**
     * Any other value, such as 2, means never.
     */
    private static final int AUTOPLAY_WIFI_ONLY = 1;

    private Utils() {
    }

    // ---- Screen and device

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static float calculateDpToPixel(float dp, Context context) {
        return dp * getScreenDensity(context);
    }

    public static int getDp(Context context, int dp) {
        // Rounded to whole pixels, e.g. 48 dp at density 2.75 gives 132 px.
        return Math.round(calculateDpToPixel(dp, context));
    }

    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        // A null context counts as a phone.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** e.g. "Google Pixel 7"; the model alone when it already names the maker. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // An empty manufacturer always matches, so only the model is shown. "samsung" with
        // "SM-G991B" gives "Samsung SM-G991B".
        if (model.toLowerCase(Locale.US).startsWith(manufacturer.toLowerCase(Locale.US))) {
            return capitalize(model);
        }
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** e.g. "8.8.4 (3460)"; "" when the package cannot be read. */
    public static String getBasicAppVersionString(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Any failure, including an unknown package, gives "".
            return info.versionName + " (" + info.getLongVersionCode() + ")";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lets the screen follow the device's rotation, or locks it to portrait. Newspaper apps are
     * always locked to portrait.
     */
    public static void allowRotation(Activity activity, boolean allow) {
        if (activity == null) {
            return;
        }
        if (allow && !isNewspaperApp(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static boolean isNewspaperApp(Context context) {
        return context.getResources().getBoolean(R.bool.newspaper_presentation);
    }

    // ---- Colours and animations

    /** A colour resource as "#RRGGBB", for HTML. */
    public static String convertColorToHex(int colorRes, Context context) {
        // The mask drops the alpha byte, e.g. 0xFF336699 gives "#336699".
        return String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(context, colorRes));
    }

    public static int getAnimationOffset(Context context) {
        return getDp(context, ANIMATION_OFFSET_DP);
    }

    /** Moves the logo from (fromX, fromY) to (toX, toY) px over the duration and keeps it there. */
    public static void shrinkLogo(Context context, ImageView logo, int fromX, int toX, int fromY, int toY, int durationMs) {
        animateView(context, logo, fromX, toX, fromY, toY, durationMs);
    }

    /** Moves a view from (fromX, fromY) to (toX, toY) px over the duration and keeps it there. */
    public static void animateView(Context context, View view, int fromX, int toX, int fromY, int toY, int durationMs) {
        if (view == null) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
        animation.setDuration(durationMs);
        // Fill-after only draws the view at the end point. Its layout position is unchanged, so
        // touches still land where it started.
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    // ---- Playback

    /**
     * Whether videos start by themselves: the autoplay preference (0 Wi-Fi and cellular, 1 Wi-Fi
     * only, 2 never) against the current connection.
     */
    public static boolean shouldAutoPlay(Context context) {
        int preference = UserPreference.INSTANCE.getAutoPlayPreference(context);
        // Checked before the context, so "never" or any unknown value is false even without a
        // context.
        if (preference != AUTOPLAY_WIFI_AND_CELLULAR && preference != AUTOPLAY_WIFI_ONLY) {
            return false;
        }
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivity == null ? null
                : connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        // No active network means no autoplay.
        if (capabilities == null) {
            return false;
        }
        if (preference == AUTOPLAY_WIFI_ONLY) {
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        }
        // Wi-Fi and cellular allows any connected transport.
        return true;
    }

    /** Whether the station shows a live video button. */
    public static boolean isLiveVisible(Context context) {
        return context.getResources().getBoolean(R.bool.live_icon);
    }

    /** Seconds as "m:ss", or "h:mm:ss" from one hour up. */
    public static String convertSeconds(int seconds) {
        // 3725 gives "1:02:05". 125 gives "2:05".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%d:%02d", minutes, secs);
    }

    // ---- Content

    /** Whether the story comes from the Associated Press (it then gets the AP credit row). */
    public static boolean isAPStory(CoreItem item) {
        if (item == null || item.getContentVendor() == null) {
            return false;
        }
        String vendor = item.getContentVendor().trim().toLowerCase(Locale.US);
        // After trimming and lower-casing, "ap" must be the whole value, while "associated press"
        // may appear anywhere in it.
        return vendor.equals("ap") || vendor.contains("associated press");
    }

    public static String toLowerCase(String text) {
        return text != null ? text.toLowerCase() : null;
    }

    public static boolean isInteger(String value) {
        if (value == null) {
            return false;
        }
        try {
            // Surrounding spaces are ignored. Values outside the int range, such as "3000000000",
            // give false.
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The target of the first {@code <a href="...">} in the text; the text itself when it has none. */
    public static String parseHyperlinkDeeplink(String text) {
        if (text == null) {
            return null;
        }
        int anchor = text.indexOf("<a href");
        if (anchor < 0) {
            return text;
        }
        // The first quote after "<a href" opens the value and must be closed by the same kind,
        // e.g. <a href='x'> gives x.
        int start = text.indexOf('"', anchor);
        char quote = '"';
        int single = text.indexOf('\'', anchor);
        if (start < 0 || (single >= 0 && single < start)) {
            start = single;
            quote = '\'';
        }
        // Without an opening or closing quote, the whole text is returned.
        if (start < 0) {
            return text;
        }
        int end = text.indexOf(quote, start + 1);
        if (end < 0) {
            return text;
        }
        return text.substring(start + 1, end);
    }

    /**
     * A Fahrenheit temperature as whole degrees in the unit the user chose (Celsius when
     * UserPreference.isCelsius()); text that is not a number comes back as it is.
     */
    public static String getTemperatureString(String fahrenheit, Context context) {
        if (fahrenheit == null) {
            return "";
        }
        double degrees;
        try {
            degrees = Double.parseDouble(fahrenheit.trim());
        } catch (NumberFormatException e) {
            // Text such as "--" is returned unchanged.
            return fahrenheit;
        }
        if (UserPreference.INSTANCE.isCelsius()) {
            // "75" gives 23.9, shown as "24". Fahrenheit is rounded too, e.g. "72.6" gives "73".
            degrees = (degrees - 32) * 5 / 9;
        }
        return String.valueOf(Math.round(degrees));
    }

    // ---- Follow the lead tags

    public static boolean hasFTLTag(List<String> tags) {
        return getFTLTag(tags) != null;
    }

    /** The first tag that can be followed, or null. */
    public static String getFTLTag(List<String> tags) {
        if (tags == null) {
            return null;
        }
        for (String tag : tags) {
            // The prefix is matched without regard to case. The tag is returned as written, e.g.
            // "FTL-Storm".
            if (tag != null && tag.toLowerCase(Locale.US).startsWith(FTL_PREFIX)) {
                return tag;
            }
        }
        return null;
    }

    /** "ftl-big_storm" is shown as "big storm". */
    public static String formatFTLTagDisplay(String tag) {
        if (tag == null) {
            return "";
        }
        String display = tag;
        if (display.toLowerCase(Locale.US).startsWith(FTL_PREFIX)) {
            display = display.substring(FTL_PREFIX.length());
        }
        // Underscores become spaces and the result is trimmed.
        return display.replace("_", " ").trim();
    }

    /** Follows a tag: adds it to the set and stores the set. */
    public static void addFTLTag(Set<String> tags, String tag, SharedPreferences.Editor editor) {
        tags.add(tag);
        // A copy is written. The set must not be the one read from SharedPreferences, which must
        // not be changed in place. apply() writes in the background.
        editor.putStringSet(TAGS_KEY, new HashSet<>(tags)).apply();
    }

    /** Unfollows a tag: removes it from the set and stores the set. */
    public static void deleteFTLTag(Set<String> tags, String tag, SharedPreferences.Editor editor) {
        tags.remove(tag);
        editor.putStringSet(TAGS_KEY, new HashSet<>(tags)).apply();
    }

    /**
     * Makes the push channel's FTL tags the followed set: followed tags are added, FTL tags no
     * longer followed are removed; other channel tags stay.
     */
    public static void setTags(Set<String> tags) {
        // Only channel tags starting with the prefix and missing from the followed set are
        // removed. All other channel tags are left alone.
        TagEditor editor = UAirship.shared().getChannel().editTags();
        Set<String> channelTags = UAirship.shared().getChannel().getTags();
        if (channelTags != null) {
            for (String tag : channelTags) {
                if (tag != null && tag.toLowerCase(Locale.US).startsWith(FTL_PREFIX) && !tags.contains(tag)) {
                    editor.removeTag(tag);
                }
            }
        }
        // Every tag in the set is added, even one without the prefix. Adding a tag the channel
        // already has changes nothing.
        for (String tag : tags) {
            editor.addTag(tag);
        }
        // One apply sends all removals and additions together.
        editor.apply();
    }

    /** The FTL name for the follow popup, cut to 25 characters with "..." when longer. */
    public static String clipFTLName(String name) {
        if (name == null || name.length() <= FTL_NAME_MAX_LENGTH) {
            return name;
        }
        // Trailing spaces are trimmed before "..." is added, so a result is at most 28 characters.
        return name.substring(0, FTL_NAME_MAX_LENGTH).trim() + "...";
    }

    // ---- Messages

    public static void displayError(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void displayFeedError(Context context, String message) {
        if (context != null) {
            // Feed errors stay on screen longer than other errors.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showBasicAlertDialog(Activity activity, String title, String message) {
        // Showing a dialog on a finishing activity fails, because its window is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    // ---- First run

    public static boolean getFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(FIRST_RUN_KEY, true);
    }

    public static void setRunned(Context context) {
        // After this, getFirstRun returns false for good.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(FIRST_RUN_KEY, false).apply();
    }
}
