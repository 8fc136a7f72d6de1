package com.alvefen.news.ui.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alvefen.news.R;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.manager.UserPreference;

import java.util.concurrent.TimeUnit;

/**
 * The "rate this app" prompt. UserPreference keeps its counters: the user's actions since the last
 * prompt, the prompts shown (at most 3 per year), and whether the user has rated.
 */
public class AppRatingManager {

    /** Prompts shown per year at most. */
    static final int MAX_DISPLAYS = 3;

    /**
     * Created lazily; getInstance is synchronized so only one instance is ever made.
     */
    private static AppRatingManager instance;

    public static synchronized AppRatingManager getInstance() {
        if (instance == null) {
            instance = new AppRatingManager();
        }
        return instance;
    }

    /** Whether the app shows the rating prompt at all (R.bool.show_app_rating). */
    public boolean isConfigShowAppRating() {
        return CMGApplication.context.getResources().getBoolean(R.bool.show_app_rating);
    }

    /** Actions the user must take before a prompt (R.integer.app_rating_threshold). */
    public int getDisplayAppCountThreshold() {
        return CMGApplication.context.getResources().getInteger(R.integer.app_rating_threshold);
    }

    /**
     * Shows the prompt when shouldDisplay allows it. Showing it counts one display and starts the
     * action count again; "Rate" records the rating and opens the store page.
     */
    public void displayAppRating(final Activity activity) {
        UserPreference prefs = UserPreference.INSTANCE;
        long now = System.currentTimeMillis();
        // A year after the first prompt the display count starts again.
        if (prefs.getAppRatingYearMark() == 0) {
            prefs.setAppRatingYearMark();
        } else if (now - prefs.getAppRatingYearMark() > TimeUnit.DAYS.toMillis(365)) {
            prefs.setAppRatingDisplayCount(0);
            prefs.setAppRatingYearMark();
        }

        // The yearly reset runs first, so the call that resets the count may also show a prompt.
        if (!shouldDisplay(isConfigShowAppRating(), prefs.hasUserRatedApp(),
                prefs.getAppRatingActionCount(), getDisplayAppCountThreshold(),
                prefs.getAppRatingDisplayCount())) {
            return;
        }

        // Counted before the dialog appears, so a prompt closed with "Later" or dismissed still
        // counts, and the action count starts again from 0.
        prefs.incrementAppRatingDisplayCount();
        prefs.setLastAppRating();
        prefs.setAppRatingActionCount(0);

        String appName = activity.getString(R.string.app_name);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_rating_title, appName))
                .setMessage(R.string.app_rating_message)
                .setPositiveButton(R.string.app_rating_rate, (dialog, which) -> {
                    // Set before the store is opened, so it stays set even when no app can open
                    // the link.
                    UserPreference.INSTANCE.setAppRatingRated(true);
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName()));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(R.string.app_rating_later, null)
                .show();
    }

    /**
     * The prompt shows only while the config allows it, the user has not rated, the user has taken
     * at least threshold actions since the last prompt, and fewer than MAX_DISPLAYS prompts were
     * shown this year.
     */
    static boolean shouldDisplay(boolean configOn, boolean rated, int actionCount, int threshold,
            int displayCount) {
        // Example: threshold 5 with 5 actions and 2 prompts this year shows; 3 prompts already
        // shown blocks it.
        return configOn && !rated && actionCount >= threshold && displayCount < MAX_DISPLAYS;
    }

    /** Clears every rating counter and the rated flag; a new rating year starts now. */
    public void resetAllValues(Context context) {
        UserPreference prefs = UserPreference.getInstance(context);
        prefs.resetLastAppRating();
        prefs.setAppRatingDisplayCount(0);
        prefs.setAppRatingActionCount(0);
        prefs.setAppRatingRated(false);
        prefs.setAppRatingYearMark();
    }
}
