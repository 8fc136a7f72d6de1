package com.alvefen.news.manager

import com.alvefen.news.events.TopElectionReadyEvent
import com.alvefen.news.ui.ElectionRaceModel
import org.greenrobot.eventbus.EventBus

/**
 * Holds the top race of the election results for the home election widget. The election feed
 * (MappingManager.getElectionResults) stores its result in topRace; the screens then get
 * TopElectionReadyEvent.
 */
object ElectionWidgetManager {

    /** True once a top race has been stored. */
    var electionsReady: Boolean = false
        /**
         * Only the topRace setter changes this, so it stays equal to topRace being non-null.
         */
        private set

    /**
     * Set when a deep link asks for the elections page before the results are in; the first
     * TopElectionReadyEvent subscriber clears it and navigates.
     */
    var navigateToElectionsWhenReady: Boolean = false

    var topRace: ElectionRaceModel? = null
        set(value) {
            field = value
            electionsReady = value != null
            if (value != null) {
                // Posted on the setter's thread every time a non-null race is set, even the same
                // one; setting null posts nothing.
                EventBus.getDefault().post(TopElectionReadyEvent())
            }
        }
}
