/*
 * Checks the video tracker's start and quarter milestones against a fake ExoPlayer built with a
 * dynamic proxy; a local variable sets the position it reports. Subscribing to the tracker's
 * observable reports the start at 0 percent. Moving the position to 80 of 100 seconds and then
 * unsubscribing reports 25, 50 and 75 percent, each once.
 */
package com.mivavik.arcvideo

import android.app.Activity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.SinglePeriodTimeline
import com.mivavik.arcvideo.listeners.VideoListener
import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData
import com.mivavik.arcvideo.util.DependencyProvider
import com.mivavik.arcvideo.util.TrackingHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class VideoTrackerTest {

    @Test
    fun reportsPlayStartAndQuarterMilestones() {
        var positionMs = 0L
        // The timeline length is in microseconds: 100,000,000 µs is the same 100 s that
        // getDuration reports in milliseconds.
        val timeline = SinglePeriodTimeline(100_000_000L, true, false, false, null, MediaItem.fromUri("http://127.0.0.1/v.m3u8"))
        // A player 100 s long whose position the test sets.
        val player = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ExoPlayer::class.java)) { _, method, _ ->
            when (method.name) {
                "getCurrentPosition" -> positionMs
                "getDuration" -> 100_000L
                "isPlayingAd" -> false
                "getCurrentTimeline" -> timeline
                "getCurrentPeriodIndex" -> 0
                else -> null
            }
        } as ExoPlayer
        val events = mutableListOf<Pair<TrackingType, Int?>>()
        val listener = object : VideoListener {
            override fun onTrackingEvent(type: TrackingType, data: TrackingTypeData) {
                // Each event is recorded with its percentage, so the cast assumes that every event
                // carries video data.
                events.add(type to (data as TrackingTypeData.TrackingVideoTypeData).percentage)
            }
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tracker = VideoTracker.getInstance(listener, player, TrackingHelper(DependencyProvider.okHttpClient, null), false, activity)

        val subscription = tracker.obs.subscribe()
        assertEquals(listOf(TrackingType.ON_PLAY_STARTED to 0), events)
        // 80 s of 100 s is 80 percent, past the 25, 50 and 75 marks but short of 100, so exactly
        // three milestones follow the start.
        positionMs = 80_000L
        subscription.unsubscribe()
        assertEquals(listOf(TrackingType.ON_PLAY_STARTED to 0, TrackingType.VIDEO_PERCENTAGE_WATCHED to 25,
            TrackingType.VIDEO_PERCENTAGE_WATCHED to 50, TrackingType.VIDEO_PERCENTAGE_WATCHED to 75), events)
    }
}
