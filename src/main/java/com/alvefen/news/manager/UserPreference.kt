/*
 * A singleton that keeps app-wide user and debug settings in the default SharedPreferences, one
 * string key per setting. Getters read with a fixed default, and most return that default when the
 * preferences handle is null. Setters write through one shared editor and call apply after each
 * put. The settings form groups: app-rating counters and timestamps, an autoplay choice resolved
 * against remote configuration and a resource default, weather flags, and testing switches that
 * isInTestMode and testModeString summarize.
 */
package com.alvefen.news.manager

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.alvefen.news.R
import com.alvefen.news.application.CMGApplication
import com.alvefen.news.network.service.ConfigurationManager
import com.alvefen.news.ui.apprating.AppRatingManager
import java.util.Date
import java.util.concurrent.TimeUnit

object UserPreference {
    /**
     * Public, unlike the other keys, so code outside this object can use the same key string; no
     * setter for it is defined here.
     */
    const val ONBOARDING_SEEN = "onboarding_seen"
    private const val DATE_CHANGED = "date changed"
    /**
     * Each string is the key the value is saved under, so renaming one makes values already saved
     * under the old string unreachable.
     */
    private const val DEV_MODE = "dev mode"
    private const val ARC_SANDBOX = "arc sandbox"
    private const val STAGING_MODE = "staging endpoint"
    private const val AD_TAG_TESTING = "ad tag testing"
    private const val VIDEO_PREFERENCE = "video preference"
    private const val NATIVO_PREFERENCE = "nativo preference"
    private const val DEEP_LINK = "deep link"
    private const val APP_RATING_ACTION_COUNT = "actions user have completed"
    private const val APP_RATING_USER_RATED = "has the user rated the app"
    private const val APP_RATING_LAST_DISPLAY_DATE = "last time app rating displayed"
    private const val APP_RATING_YEAR_DATE = "year mark"
    private const val APP_RATING_DISPLAY_COUNT = "times the app rating has been displayed"
    private const val DARK_MODE = "dark mode"
    private const val AMAZON_ADS = "amazon ads"
    private const val DEEP_LINKED_STORY = "deep linked story"
    private const val INTERACTED_PVP = "interacted with the pvp"
    private const val STALE_APP = "coming back from stale"
    private const val SANDBOX_DEEP_LINK = "sandbox deeplink"
    private const val SHOW_WEATHER_ALERT_ICON = "show weather alert icon"
    private const val BAD_WEATHER_DATA = "bad weather data"
    private const val WEATHER_ALERTS_VIEW_COUNT = "weather alerts view count"
    private const val VISITOR_AGREEMENT = "visitor agreement version"
    private const val DISPLAY_VIDEO_SOURCE = "display_video_source"

    //Notifications Preferences
    private const val NOTIFICATIION_SESSION_COUNT = "notification session count"

    //Autoplay Preferences
    private const val AUTOPLAY_SESSION_COUNTER = "autoplay session counter"
    private const val AUTOPLAY_MESSAGE_CANCELED = "auto play message canceled"


    private const val TEMPERATURE = "temperature"
    private const val LAST_SEEN_SPLASH_AD = "last seen splash ad"


    /**
     * Read once, when the object is first accessed, so CMGApplication.context must already be set
     * by then.
     */
    private val preferences: SharedPreferences? =
        PreferenceManager.getDefaultSharedPreferences(CMGApplication.context)
    /**
     * One editor, created once, is shared by every setter; each setter puts a value and applies
     * it, which updates memory at once and writes to disk in the background.
     */
    private val editor: SharedPreferences.Editor? = preferences?.edit()

    @JvmStatic
    fun getInstance(context: Context?): UserPreference = this

    fun comingBackFromStaleApp(): Boolean {
        return preferences?.getBoolean(STALE_APP, false) ?: false
    }

    /**
     * If editor is null, the safe put is skipped and the editor!! call then throws
     * NullPointerException, whereas the setters further down just return.
     */
    fun setcomingBackFromStaleApp(value: Boolean) {
        editor?.putBoolean(STALE_APP, value)
        editor!!.apply()
    }


    fun didComeFromDeepLink(): Boolean {
        return preferences?.getBoolean(DEEP_LINKED_STORY, false) ?: false
    }

    fun setCameFromDeepLink(value: Boolean) {
        editor?.putBoolean(DEEP_LINKED_STORY, value)
        editor!!.apply()
    }

    fun hasInteractedPVP(): Boolean {
        return preferences?.getBoolean(INTERACTED_PVP, false) ?: false
    }

    fun setInteractedPVP(value: Boolean) {
        editor?.putBoolean(INTERACTED_PVP, value)
        editor!!.apply()
    }

    fun hasUserCanceledAutoplayMessage(): Boolean {
        return preferences?.getBoolean(AUTOPLAY_MESSAGE_CANCELED, false) ?: false
    }

    fun setUserCanceledAutoplayMessage(value: Boolean) {
        editor?.putBoolean(AUTOPLAY_MESSAGE_CANCELED, value)
        editor!!.apply()
    }

    fun getAutoplaySessionCount(): Int {
        return preferences?.getInt(AUTOPLAY_SESSION_COUNTER, 0) ?: 0
    }

    fun setAutoplaySessionCount(count: Int) {
        editor?.putInt(AUTOPLAY_SESSION_COUNTER, count)
        editor!!.apply()
    }

    /**
     * Uses preferences!!, so this throws when preferences is null instead of returning false.
     */
    fun isCelsius(): Boolean {
        return preferences!!.getBoolean(TEMPERATURE, false)
    }

    fun setCelsius(value: Boolean) {
        editor?.putBoolean(TEMPERATURE, value)
        editor!!.apply()
    }

    fun isDevMode(): Boolean {
        return preferences?.getBoolean(DEV_MODE, false) ?: false
    }

    fun setDevMode(isDevMode: Boolean) {
        // apply returns Unit, so the elvis return runs only when editor is null, and either way
        // the method ends without an error.
        editor?.putBoolean(DEV_MODE, isDevMode)?.apply() ?: return

    }

    fun setDisableAmazonAds(value: Boolean) {
        editor?.putBoolean(AMAZON_ADS, value)?.apply() ?: return

    }

    fun isAmazonAdsDisabled(): Boolean {
        return preferences?.getBoolean(AMAZON_ADS, false) ?: false
    }

    fun isStagingMode(): Boolean {
        return preferences?.getBoolean(STAGING_MODE, false) ?: false
    }

    fun setStagingMode(value: Boolean) {
        editor?.putBoolean(STAGING_MODE, value)?.apply() ?: return
    }

    fun setSandboxDeeplink(value: Boolean) {
        editor?.putBoolean(SANDBOX_DEEP_LINK, value)?.apply() ?: return
    }

    /**
     * getBoolean throws ClassCastException if the key holds a non-boolean value; the catch turns
     * that, or any other exception, into false.
     */
    fun isSandBoxDeeplink(): Boolean {
        var sandboxDeeplink = false
        try {
            sandboxDeeplink = preferences?.getBoolean(SANDBOX_DEEP_LINK, false) ?: false
        } catch (e: Exception) {

        }

        return sandboxDeeplink
    }

    fun setAutoPlayPreference(value: Int) {
        editor?.putInt(VIDEO_PREFERENCE, value)?.apply() ?: return
    }

    /**
     * A value saved by setAutoPlayPreference always wins; the arguments only choose the default
     * used before anything is saved. With a null context that default is 2.
     */
    fun getAutoPlayPreference(context: Context?): Int {
        if (context == null) {
            return preferences!!.getInt(VIDEO_PREFERENCE, 2)
        } else {
            val defaultAutoplay = context.resources.getInteger(R.integer.auto_play_default)
            // Reads remote configuration and falls back to null when the manager or its model is
            // missing, which then selects the resource default.
            val autoplayConfig =
                if (ConfigurationManager.getInstance() != null && ConfigurationManager.getInstance().configurationModel != null) {
                    ConfigurationManager.getInstance().configurationModel.videoAutoplayDefault
                } else {
                    null
                }
            // 2 = never, 0 = wifi and cellular, 1 = wifi only
            val autoplaySetting: Int =
                if (autoplayConfig == null) defaultAutoplay else if (autoplayConfig.equals(
                        "never",
                        true
                    )
                ) 2 else if (autoplayConfig.equals(
                        "wifi_and_cellular",
                        true
                    )
                ) 0 else if (autoplayConfig.equals(
                        "wifi_only",
                        true
                    )
                ) 1 else defaultAutoplay
            return preferences!!.getInt(VIDEO_PREFERENCE, autoplaySetting)
        }
    }

    fun setNativoPreference(value: Int) {
        editor?.putInt(NATIVO_PREFERENCE, value)?.apply() ?: return
    }

    /**
     * Stores the current time in epoch milliseconds.
     */
    fun setLastAppRating() {
        editor?.putLong(APP_RATING_LAST_DISPLAY_DATE, Date().time)?.apply() ?: return
    }

    /**
     * Both branches return the stored value, so 0 means no display time is recorded, either never
     * set or cleared by resetLastAppRating.
     */
    fun getLastAppRating(): Long {
        val lastDisplayed = preferences!!.getLong(APP_RATING_LAST_DISPLAY_DATE, 0)
        return if (lastDisplayed != 0L) {
            lastDisplayed
        } else 0

    }

    fun resetLastAppRating() {
        editor?.putLong(APP_RATING_LAST_DISPLAY_DATE, 0)?.apply()
    }

    fun setAppRatingYearMark() {
        editor?.putLong(APP_RATING_YEAR_DATE, Date().time)?.apply() ?: return
    }

    fun getAppRatingYearMark(): Long {
        return preferences?.getLong(APP_RATING_YEAR_DATE, 0) ?: 0
    }

    /**
     * Once the count would pass 3, the new count is not saved and the display time is stamped
     * instead. For example, a stored 1 becomes 2 and is saved, but a stored 3 gives 4, which
     * stamps the time and leaves 3 in storage.
     */
    fun incrementAppRatingDisplayCount() {
        val displayCount = preferences!!.getInt(APP_RATING_DISPLAY_COUNT, 0) + 1
        if (displayCount > 3) {
            setLastAppRating()
        } else {
            editor?.putInt(APP_RATING_DISPLAY_COUNT, displayCount)?.apply() ?: return
        }
    }

    fun getAppRatingDisplayCount(): Int {
        return preferences?.getInt(APP_RATING_DISPLAY_COUNT, 0) ?: 0
    }

    fun setAppRatingDisplayCount(count: Int) {
        editor?.putInt(APP_RATING_DISPLAY_COUNT, count)?.apply() ?: return
    }

    fun getNotificationCount(): Int {
        return preferences!!.getInt(NOTIFICATIION_SESSION_COUNT, 0)
    }

    fun setNotificationCount(count: Int) {
        editor!!.putInt(NOTIFICATIION_SESSION_COUNT, count).apply()
    }

    fun getAppRatingActionCount(): Int {
        return preferences?.getInt(APP_RATING_ACTION_COUNT, 0) ?: 0
    }

    fun setAppRatingActionCount(count: Int) {
        editor?.putInt(APP_RATING_ACTION_COUNT, count)?.apply() ?: return
    }

    /**
     * Counts only while remote config enables app rating. The read and the write are separate
     * steps, so two calls on different threads could both save the same count.
     */
    fun incrementAppRatingActionCount() {
        if (!AppRatingManager.getInstance().isConfigShowAppRating) {
            return
        }

        // Uses preferences!!, so this throws when preferences is null even though the editor write
        // below is null-safe.
        val actionCount = preferences!!.getInt(APP_RATING_ACTION_COUNT, 0) + 1

        editor?.putInt(APP_RATING_ACTION_COUNT, actionCount)?.apply() ?: return

    }

    fun setAppRatingRated(value: Boolean) {
        editor?.putBoolean(APP_RATING_USER_RATED, value)?.apply() ?: return
    }

    fun hasUserRatedApp(): Boolean {
        return preferences?.getBoolean(APP_RATING_USER_RATED, false) ?: false
    }

    fun setUseAdTagTest(value: Boolean) {
        editor?.putBoolean(AD_TAG_TESTING, value)?.apply() ?: return
    }

    fun useAdTagTest(): Boolean {
        return preferences?.getBoolean(AD_TAG_TESTING, false) ?: false
    }

    fun setUseArcSandbox(value: Boolean) {
        editor?.putBoolean(ARC_SANDBOX, value)?.apply() ?: return
    }

    fun useArcSandbox(): Boolean {
        return preferences?.getBoolean(ARC_SANDBOX, false) ?: false
    }

    fun isDarkMode(): Boolean = preferences?.getBoolean(DARK_MODE, false) ?: false

    fun setDarkMode(value: Boolean) {
        editor?.putBoolean(DARK_MODE, value)?.apply() ?: return
    }

    fun getDeepLink(): String {
        return preferences?.getString(DEEP_LINK, "") ?: ""
    }

    /**
     * Per SharedPreferences, putting a null string removes the key, so getDeepLink then returns
     * the empty default.
     */
    fun setDeepLink(value: String?) {
        editor?.putString(DEEP_LINK, value)?.apply() ?: return
    }

    /**
     * True when any of these eight switches is on, including the sandbox deep link and video
     * source flags that testModeString does not name.
     */
    fun isInTestMode(): Boolean {
        return isDevMode() || isStagingMode() || useArcSandbox() || isAmazonAdsDisabled() || useAdTagTest() || isSandBoxDeeplink() || shouldGetBadWeatherData() || displayVideoSource()
    }

    /**
     * Builds a label from the active switches. For example, dev mode plus staging gives "Test
     * Mode: endpoint test dir", and with no switches it gives "Test Mode:".
     */
    fun testModeString(): String {
        var mode = if (isDevMode()) {
            "Test Mode: endpoint"
        } else {
            "Test Mode:"
        }

        if (isStagingMode()) {
            mode += " test dir"
        }
        if (useArcSandbox()) {
            mode += " arc sandbox"
        }
        if (isAmazonAdsDisabled()) {
            mode += " amazon disabled"
        }
        if (shouldGetBadWeatherData()) {
            mode += " no weather data"
        }
        // Checked last, so ad tag testing blanks everything appended above.
        if (useAdTagTest()) {
            mode = ""
        }
        return mode
    }

    fun setLastSeenAd() {
        // A Float has 24 significant bits, so a millisecond timestamp is rounded. For values
        // between 2^40 and 2^41 ms, the steps are 131072 ms.
        editor?.putFloat(LAST_SEEN_SPLASH_AD, System.currentTimeMillis().toFloat())?.apply()
                ?: return
    }

    /**
     * Returns whole hours since the saved time, truncated: 90 minutes ago gives 5400000 ms and
     * then 1. With nothing saved, the 0 default yields hours since the epoch.
     */
    fun getLastSeenSplashAd(context: Context?): Long {
        val lastDisplayed = preferences!!.getFloat(LAST_SEEN_SPLASH_AD, 0f)
        val diff = (System.currentTimeMillis() - lastDisplayed).toLong()
        return TimeUnit.MILLISECONDS.toHours(diff)
    }

    fun onBoardingSeen(): Boolean {
        return preferences?.getBoolean(ONBOARDING_SEEN, false) ?: false
    }

    fun shouldShowWeatherAlertIcon(): Boolean {
        // Defaults to true, so the icon shows until it is turned off, including when preferences
        // is null.
        return preferences?.getBoolean(SHOW_WEATHER_ALERT_ICON, true) ?: true
    }

    fun setShouldShowWeatherAlertIcon(shouldShow: Boolean) {
        editor?.putBoolean(SHOW_WEATHER_ALERT_ICON, shouldShow)?.apply() ?: return
    }

    fun shouldGetBadWeatherData(): Boolean {
        return preferences?.getBoolean(BAD_WEATHER_DATA, false) ?: false
    }

    fun setShouldGetBadWeatherData(value: Boolean) {
        editor?.putBoolean(BAD_WEATHER_DATA, value)?.apply() ?: return
    }

    /**
     * Starts at 0 and changes only through setWeatherAlertsViewCount; this object does no
     * incrementing for it.
     */
    fun getWeatherAlertsViewCount(): Int {
        return preferences?.getInt(WEATHER_ALERTS_VIEW_COUNT, 0) ?: 0
    }

    fun setWeatherAlertsViewCount(count: Int) {
        editor?.putInt(WEATHER_ALERTS_VIEW_COUNT, count)?.apply() ?: return
    }

    fun setVisitorAgreementVersion(value: Int) {
        editor?.putInt(VISITOR_AGREEMENT, value)?.apply() ?: return
    }

    /**
     * 0 means no version has been saved.
     */
    fun getVisitorAgreementVersion(): Int {
        return preferences?.getInt(VISITOR_AGREEMENT, 0) ?: 0
    }

    fun setDisplayVideoSource(value: Boolean) {
        editor?.putBoolean(DISPLAY_VIDEO_SOURCE, value)?.apply() ?: return
    }

    /**
     * Besides its own use, this flag alone is enough to make isInTestMode return true.
     */
    fun displayVideoSource(): Boolean {
        return preferences?.getBoolean(DISPLAY_VIDEO_SOURCE, false) ?: false
    }

}
