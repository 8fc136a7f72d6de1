/*
 * Checks that each ad tracking beacon fires once, as playback passes its position. The helper
 * fetches ad avails from the local server in the background. The test then calls checkTracking
 * with playback positions in milliseconds and counts the beacons among the requests the server
 * logged.
 */
package com.mivavik.arcvideo.util

import com.mivavik.arcvideo.TestServer
import com.mivavik.arcvideo.listeners.VideoListener
import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingHelperTest {

    @Test
    fun firesEachBeaconOnceWhenItsPositionIsReached() {
        val server = TestServer.start()
        try {
            val events = mutableListOf<TrackingType>()
            val helper = TrackingHelper(DependencyProvider.okHttpClient, object : VideoListener {
                override fun onTrackingEvent(type: TrackingType, data: TrackingTypeData) {
                    events.add(type)
                }
            })
            helper.fetchAvails(server.baseUrl() + "/video/ads/tracking.json")
            val beacons = { server.requests().filter { it.startsWith("/video/ads/beacon") } }
            // At 9 s, before the start beacon's position, nothing is requested.
            helper.checkTracking(9_000)
            assertEquals(emptyList<String>(), beacons())
            // The avails arrive in the background: keep playing at 12 s until the start beacon is seen.
            TestServer.waitUntil { helper.checkTracking(12_000); beacons().isNotEmpty() }
            // A second call at the same 12 s, plus a pause for any request in flight, still leaves
            // one start beacon: it is not sent again.
            helper.checkTracking(12_000)
            Thread.sleep(200)
            assertEquals(listOf("/video/ads/beacon?event=start"), beacons())
            assertEquals(listOf(TrackingType.AD_PLAY_STARTED), events)

            // 30 s passes the completion position, which gives the second beacon and event.
            helper.checkTracking(30_000)
            TestServer.waitUntil { beacons().size == 2 }
            assertEquals("/video/ads/beacon?event=complete", beacons()[1])
            assertEquals(TrackingType.AD_PLAY_COMPLETED, events[1])
        } finally {
            server.stop()
        }
    }
}
