/*
 * Polls a player's playback position about once a second through an RxJava observable and turns it
 * into tracking events for a listener. Each poll posts work to the Activity's UI thread. That work
 * reads the position from an ExoPlayer or CastPlayer, hands it to the tracking helper, and on
 * five-second boundaries computes percent watched to fire play-started and 25/50/75 percent
 * events. lastPercent holds the highest percent seen, so each milestone fires once until reset or
 * attachPlayer clears it. Instances come only from getInstance, which attaches the player first;
 * subscribing to obs starts polling and unsubscribing runs one last check.
 */
package com.mivavik.arcvideo

import android.app.Activity
import android.util.Log
import com.mivavik.arcvideo.listeners.VideoListener
import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData
import com.mivavik.arcvideo.util.TrackingHelper
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.ext.cast.CastPlayer
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import rx.Observable

class VideoTracker
private constructor(private var listener: VideoListener?, private val trackingHelper: TrackingHelper, private val isLive: Boolean, val mContext: Activity) {

    // Weak, so the tracker does not keep the player reachable; once it is collected, reads give 0
    // or null and checks emit nothing.
    private var playerRef: WeakReference<Player>? = null
    private var lastPercent = 0.0
    private var playStarted = false
    // getPeriod fills this object in place on each read instead of allocating a new Period per
    // poll.
    private val period = Timeline.Period()
    val obs: Observable<Unit>

    init {
        // The callable only posts work and returns at once; repeatWhen resubscribes after each
        // completion, giving one poll per second until unsubscribed.
        obs = Observable.fromCallable { pollProgress(this) }
                .repeatWhen { delayRepeats(it) }
                .doOnUnsubscribe { onUnsubscribeTracking(this) }
    }

    fun reset() {
        lastPercent = 0.0
    }

    private val positionMs: Long
        get() {
            var position: Long = 0
            try {
                // Calculation for ExoPlayer.
                val exoPlayer: ExoPlayer?
                exoPlayer = playerRef?.get() as? ExoPlayer
                if (exoPlayer != null) {
                    try {
                        // Converts window time to period time, e.g. currentPosition 12000 with
                        // positionInWindowMs 2000 gives 10000.
                        position = exoPlayer.currentPosition - exoPlayer.currentTimeline.getPeriod(exoPlayer.currentPeriodIndex, period).positionInWindowMs
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        Log.e("ArcVideoSDK", "Exception", e)
                    }
                }

                // Calculation for CastPlayer.
                val castPlayer: CastPlayer?
                castPlayer = playerRef?.get() as? CastPlayer
                // Both casts are tried in turn; if a read throws, position stays at its earlier
                // value.
                if (castPlayer != null) {
                    try {
                        position = castPlayer.currentPosition - castPlayer.currentTimeline.getPeriod(castPlayer.currentPeriodIndex, period).positionInWindowMs
                    } catch (e: ArrayIndexOutOfBoundsException) {
                        Log.e("ArcVideoSDK", "Exception", e)
                    }

                }
            } catch (e: Exception) {
                Log.e("ArcVideoSDK", "Exception", e)
            }

            return position
        }

    private fun checkProgress() {
        try {
            val posMs = positionMs
            trackingHelper.checkTracking(posMs)

            // Integer division, so 10400 ms gives 10 and passes, while 11400 gives 11 and does
            // not; one-second polling usually lands once in each passing second.
            if (posMs / 1000 % 5 == 0L) {
                val isAd = playerRef?.get()?.isPlayingAd

                // getting the value of duration from the player
                val duration = playerRef?.get()?.duration?.toDouble()
                val currentPosition = getCurrentPosition()

                if (isAd == false && duration != null) {
                    // Uses the raw player position rather than the period-adjusted one, e.g. 30000
                    // of 120000 gives 25.
                    var percent = currentPosition / duration * 100
                    // A negative percent, as from a negative duration, starts playback only for
                    // live streams.
                    if (lastPercent == 0.0 && (isLive || percent >= 0)) {
                        //Playback has started
                        if (!playStarted) {
                            dispatchEvent(TrackingType.ON_PLAY_STARTED, TrackingTypeData.TrackingVideoTypeData(posMs, 0))
                            playStarted = true
                            // Bumped to 1 so lastPercent leaves zero after this poll.
                            if (percent == 0.0) {
                                percent = 1.0
                            }
                        }
                    }
                    // Each milestone fires when crossed, so a jump from 10 to 80 fires all three
                    // in one poll.
                    if (percent >= 25 && lastPercent < 25) {
                        dispatchEvent(TrackingType.VIDEO_PERCENTAGE_WATCHED, TrackingTypeData.TrackingVideoTypeData(posMs, 25))
                    }
                    if (percent >= 50 && lastPercent < 50) {
                        dispatchEvent(TrackingType.VIDEO_PERCENTAGE_WATCHED, TrackingTypeData.TrackingVideoTypeData(posMs, 50))
                    }
                    if (percent >= 75 && lastPercent < 75) {
                        dispatchEvent(TrackingType.VIDEO_PERCENTAGE_WATCHED, TrackingTypeData.TrackingVideoTypeData(posMs, 75))
                    }
                    // lastPercent only grows, so seeking back never re-fires a milestone.
                    lastPercent = if (percent > lastPercent) percent else lastPercent
                }
            }
        } catch (e: Exception) {
            Log.e("ArcVideoSDK", "Exception: " + e.message, e)
        }

    }

    private fun getCurrentPosition(): Double {
        val exoPlayer: ExoPlayer?
        exoPlayer = playerRef?.get() as? ExoPlayer
        var position=0.0
        if (exoPlayer != null) {
            position = exoPlayer.currentPosition.toDouble()
        }

        val castPlayer: CastPlayer?
        castPlayer = playerRef?.get() as? CastPlayer
        if (castPlayer != null) {
            // checkProgress runs on the main thread already, so the position is read here.
            position = castPlayer.currentPosition.toDouble()
        }
        return position
    }

    @Synchronized
    private fun dispatchEvent(type: TrackingType, data: TrackingTypeData) {
        // Live streams get play-started and other events but never percentage events.
        if (type != TrackingType.VIDEO_PERCENTAGE_WATCHED || !isLive) {
            if (listener != null) {
                listener!!.onTrackingEvent(type, data)
            }
        }
    }

    private fun attachPlayer(player: Player) {
        playerRef = WeakReference(player)
        lastPercent = 0.0
    }

    fun setListener(listener: VideoListener?) {
        this.listener = listener
    }

    companion object {

        @JvmStatic
        fun getInstance(
            listener: VideoListener?,
            exoPlayer: Player,
            trackingHelper: TrackingHelper,
            isLive: Boolean,
            context: Activity
        ): VideoTracker {
            val videoTrackerObject = VideoTracker(listener, trackingHelper, isLive, context)
            videoTrackerObject.attachPlayer(exoPlayer)
            videoTrackerObject.setListener(listener)
            return videoTrackerObject
        }

        /**
         * Repeats the poll one second after each completion.
         *
         * @param observable Observable
         * @return Observable
         **/
        private fun delayRepeats(observable: Observable<out Void>): Observable<*> {
            // Each completion is mapped to a one-second timer, and the timer's emission triggers
            // the resubscription.
            return observable.concatMap { this.tickDelay(it) }
        }

        private fun tickDelay(v: Void?): Observable<Long> {
            return Observable.timer(1, TimeUnit.SECONDS)
        }

        private fun pollProgress(tracker: VideoTracker) {
            // Runs the check on the main thread, where the player is read.
            tracker.mContext.runOnUiThread { runProgressCheck(tracker) }
        }

        private fun runProgressCheck(tracker: VideoTracker) {
            tracker.checkProgress()
        }

        private fun onUnsubscribeTracking(tracker: VideoTracker) {
            // Runs one last check on unsubscribe, so progress made after the final tick is still
            // counted.
            tracker.mContext.runOnUiThread { runFinalCheck(tracker) }
        }

        private fun runFinalCheck(tracker: VideoTracker) {
            tracker.checkProgress()
        }

    }
}
