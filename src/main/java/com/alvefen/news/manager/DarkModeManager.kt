package com.alvefen.news.manager

import android.content.Context
import android.content.res.Configuration

/**
 * Dark mode follows the system night setting. Java reaches the object both as
 * DarkModeManager.INSTANCE and through getInstance().
 */
object DarkModeManager {

    /**
     * Lets Java call DarkModeManager.getInstance() the same way it calls the Java singletons.
     */
    @JvmStatic
    fun getInstance(): DarkModeManager = this

    /**
     * True only when the context's configuration says night mode YES; undefined counts as light.
     */
    fun isDarkMode(context: Context?): Boolean {
        if (context == null) return false
        // The mask drops the other uiMode bits and keeps only the night field.
        val nightMode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return nightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * The mode the screens last applied; a configuration change that differs from it means the
     * system switched between light and dark.
     */
    var isPreviousDarkMode: Boolean = false
}
