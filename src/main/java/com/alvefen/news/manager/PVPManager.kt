package com.alvefen.news.manager

import android.app.Fragment

/**
 * State of the persistent video player (PVP) that floats over the content screens.
 */
object PVPManager {

    /**
     * Sizes of the PVP; getSize() is the value compared by the video code.
     */
    enum class PVPTypes(private val size: Int) {
        /**
         * getSize gives 0 for SMALL and 1 for LARGE; the video code compares these numbers, so
         * keep them when adding sizes.
         */
        SMALL(0),
        LARGE(1);

        fun getSize(): Int = size
    }

    /** Set once the user has dragged the PVP, so screens stop resizing it on their own. */
    var userInteractedWithDrag: Boolean = false

    /** Whether the PVP was playing when it was closed, so reopening it resumes playback. */
    var pvpWasPlayingBeforeClosing: Boolean = false

    /**
     * Screens that play video in their own player; the PVP stays closed over them.
     */
    private val OWN_PLAYER_SCREENS = setOf("VideoFragment", "VideoListFragment", "VideoThumbnailFragment")

    /**
     * The PVP shows when the holder asks for it and the screen on top does not have its own
     * player. A null fragment means the home feed.
     */
    fun shouldShowPVP(fragment: Fragment?, display: Boolean): Boolean {
        // A false display always hides the PVP, whatever the screen.
        if (!display) {
            return false
        }
        // Screens are matched by simple class name, so renaming one of these classes means
        // updating the set.
        if (fragment != null && OWN_PLAYER_SCREENS.contains(fragment.javaClass.simpleName)) {
            return false
        }
        return true
    }
}
