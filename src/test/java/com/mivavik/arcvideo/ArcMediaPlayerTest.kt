/*
 * Drives the player end to end in a Robolectric activity: it attaches to an ArcVideoFrame, loads a
 * media URL on the local content server, and is then paused, resumed and finished. Two listeners
 * are registered before setup: tracking events go into a list and SDK errors into a variable. The
 * server has no playable playlist at that URL, so the run ends in a SOURCE_ERROR. The server's
 * request log shows the player did ask for that URL.
 */
package com.mivavik.arcvideo

import android.app.Activity
import com.mivavik.arcvideo.listeners.ArcVideoEventsListener
import com.mivavik.arcvideo.listeners.ArcVideoSDKErrorListener
import com.mivavik.arcvideo.model.ArcVideo
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData
import com.mivavik.arcvideo.views.ArcVideoFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArcMediaPlayerTest {

    @Test
    fun playsAnArcVideoInTheFrameAndReportsItsEvents() {
        val server = TestServer.start()
        try {
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val frame = ArcVideoFrame(activity)
            val events = mutableListOf<TrackingType>()
            var error: ArcVideoSDKErrorType? = null
            val player = ArcMediaPlayer.createPlayer(activity)
            player.initMediaEvents(object : ArcVideoEventsListener {
                override fun onVideoTrackingEvent(type: TrackingType, videoData: TrackingTypeData.TrackingVideoTypeData?) { events.add(type) }
                override fun onAdTrackingEvent(type: TrackingType, adData: TrackingTypeData.TrackingAdTypeData?) { events.add(type) }
                override fun onSourceTrackingEvent(type: TrackingType, source: TrackingTypeData.TrackingSourceTypeData?) { events.add(type) }
                override fun onError(type: TrackingType, video: TrackingTypeData.TrackingErrorTypeData?) { events.add(type) }
            })
            player.trackErrors(object : ArcVideoSDKErrorListener {
                override fun onError(errorType: ArcVideoSDKErrorType, message: String, value: Any?) { error = errorType }
            })
            // The config hands the player the activity and the frame it draws into.
            player.initMediaPlayer(ArcMediaPlayerConfig.Builder().setActivity(activity).setVideoFrame(frame).build())
            val url = server.baseUrl() + "/video/media/vod-1.m3u8"
            // The id carries the full stream URL; the video starts at position 0 and is not live.
            player.initMedia(ArcVideo.Builder().setId(url).setIsLive(false).setStartPos(0L).build())
            player.displayVideo()

            // Showing the video adds exactly one child view to the frame.
            assertEquals(1, frame.childCount)
            player.pause()
            player.resume()
            // The stand-in serves no playable playlist at that URL: the player reports a source error.
            TestServer.waitUntil { error != null }
            assertEquals(ArcVideoSDKErrorType.SOURCE_ERROR, error)
            assertTrue(server.requests().contains("/video/media/vod-1.m3u8"))
            // ON_PLAY_STARTED is filtered out wherever it appears, so the check holds whether or
            // not a start was reported before the error; the other events must come in exactly
            // this order.
            assertEquals(listOf(TrackingType.ON_PLAY_PAUSED, TrackingType.ON_PLAY_RESUMED, TrackingType.ON_ERROR_OCCURRED),
                events.filter { it != TrackingType.ON_PLAY_STARTED })

            player.finish()
            // finish removes the view that displayVideo added, leaving the frame empty.
            assertEquals(0, frame.childCount)
        } finally {
            server.stop()
        }
    }
}
