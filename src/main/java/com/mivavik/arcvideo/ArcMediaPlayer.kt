/*
 * The player is configured first (initMediaPlayer) and given media (initMedia); displayVideo
 * throws ArcException if either step is missing. With server-side ads on and a session URL,
 * displayVideo first sends the session request on an OkHttp thread. It posts the outcome to the
 * main thread and then plays the session manifest, or else the video's own URL. play tears down
 * any previous ExoPlayer, PlayerView and tracker subscription before building new ones, so at most
 * one of each is alive. Player callbacks, touches and tracker events all end in report, which
 * sends each event to the listener method matching its data type.
 */
package com.mivavik.arcvideo

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.mivavik.arcvideo.listeners.ArcVideoEventsListener
import com.mivavik.arcvideo.listeners.ArcVideoSDKErrorListener
import com.mivavik.arcvideo.listeners.VideoListener
import com.mivavik.arcvideo.model.ArcVideo
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData
import com.mivavik.arcvideo.model.VideoAdData
import com.mivavik.arcvideo.util.DependencyProvider
import com.mivavik.arcvideo.util.MoshiController
import com.mivavik.arcvideo.util.TrackingHelper
import com.mivavik.arcvideo.util.isLive
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import rx.Subscription
import java.io.IOException

/**
 * Plays an ArcVideo or ArcVideoStream with ExoPlayer in the ArcVideoFrame of its config and reports
 * playback, ad-beacon and error events to the listeners. Client-side ads (IMA) are not played; with
 * server-side ads on and a stream that names an ad session (adTagUrl), the session's manifest is
 * played and its beacons are fired from the playback position.
 */
class ArcMediaPlayer private constructor(private val context: Context) {

    private var config: ArcMediaPlayerConfig? = null
    private var eventsListener: ArcVideoEventsListener? = null
    private var errorListener: ArcVideoSDKErrorListener? = null
    private var video: ArcVideo? = null
    /**
     * Set from a stream's adTagUrl and cleared by initMedia(ArcVideo), so a plain video never
     * reuses an earlier stream's ad session.
     */
    private var adSessionUrl: String? = null
    /**
     * The session request in flight. Posted callbacks compare their call with it by identity and
     * drop results from a call that was cancelled or replaced.
     */
    private var adSessionCall: Call? = null
    private var player: SimpleExoPlayer? = null
    private var playerView: PlayerView? = null
    private var trackerSubscription: Subscription? = null
    /**
     * When true, a new player starts at volume 0 whatever volume holds.
     */
    private var startMuted = false
    /**
     * Kept in 0..1 by setVolume and applied to each new player unless startMuted.
     */
    private var volume = 1f
    /**
     * Reused by getCurrentTimelinePosition so that each call fills the same Period object.
     */
    private val period = Timeline.Period()
    /**
     * The OkHttp callbacks post here, because the player and views are only touched on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        const val SDK_VERSION = "1.6.1"

        @JvmStatic
        fun createPlayer(context: Context): ArcMediaPlayer = ArcMediaPlayer(context)
    }

    /** Routes what VideoTracker and TrackingHelper see to the events listener. */
    private val videoListener = object : VideoListener {
        override fun onTrackingEvent(type: TrackingType, data: TrackingTypeData) {
            report(type, data)
        }
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // Only the ended state is reported; buffering, ready and idle changes are not.
            if (state == Player.STATE_ENDED) {
                report(TrackingType.ON_PLAY_COMPLETED, videoData())
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Source and renderer failures get their own types; every other ExoPlayer error type
            // becomes EXOPLAYER_ERROR.
            val type = when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> ArcVideoSDKErrorType.SOURCE_ERROR
                ExoPlaybackException.TYPE_RENDERER -> ArcVideoSDKErrorType.RENDERER_ERROR
                else -> ArcVideoSDKErrorType.EXOPLAYER_ERROR
            }
            // A null exception message falls back to the enum name, e.g. "SOURCE_ERROR".
            errorListener?.onError(type, error.message ?: type.name, error)
            // Each player error goes to both listeners: the error listener above and the events
            // listener as ON_ERROR_OCCURRED.
            report(TrackingType.ON_ERROR_OCCURRED, TrackingTypeData.TrackingErrorTypeData(video))
        }
    }

    fun initMediaEvents(listener: ArcVideoEventsListener) {
        eventsListener = listener
    }

    fun trackErrors(listener: ArcVideoSDKErrorListener) {
        errorListener = listener
    }

    fun initMediaPlayer(config: ArcMediaPlayerConfig) {
        this.config = config
        // Copied here, so a later setStartMuted wins only until initMediaPlayer runs again.
        startMuted = config.isStartMuted
    }

    /** Same as initMediaPlayer: the config is used from the next displayVideo/playVideo on. */
    fun configureMediaPlayer(config: ArcMediaPlayerConfig) {
        initMediaPlayer(config)
    }

    fun initMedia(video: ArcVideo) {
        this.video = video
        adSessionUrl = null
    }

    /**
     * Plays the stream of the preferred type (the first stream when none is of that type). The
     * stream's adTagUrl is its server-side-ad session.
     */
    fun initMedia(stream: ArcVideoStream) {
        // Falls back to HLS when no config is set yet. With the extension ".m3u8", the streams
        // [a.mp4, b.m3u8] pick b.m3u8. With no match the first stream is used, and an empty list
        // gives a null URL, which play reports as VIDEO_STREAM_DATA_ERROR.
        val extension = (config?.preferredStreamType ?: ArcMediaPlayerConfig.PreferredStreamType.HLS).extension
        val url = (stream.streams.firstOrNull { it.url.contains(extension) } ?: stream.streams.firstOrNull())?.url
        // The stream URL becomes the video id, which play treats as the URL to load.
        this.video = ArcVideo.Builder()
            .setId(url)
            .setIsLive(stream.isLive())
            .setHeadline(stream.headlines?.basic)
            .setStartPos(0L)
            .build()
        adSessionUrl = stream.adTagUrl
    }

    /**
     * Shows the player in the config's frame and starts the video; with server-side ads it first
     * opens the ad session (in the background).
     */
    fun displayVideo() {
        val video = this.video ?: throw ArcException(ArcVideoSDKErrorType.INIT_ERROR, "initMedia was not called")
        val config = this.config ?: throw ArcException(ArcVideoSDKErrorType.INIT_ERROR, "initMediaPlayer was not called")
        val sessionUrl = adSessionUrl
        // All three conditions must hold; otherwise the video id is played with no tracking URL.
        if (config.isEnableAds && config.isServerSideAds && sessionUrl != null) {
            openAdSession(sessionUrl, config, video)
        } else {
            play(video.id, null)
        }
    }

    fun playVideo() {
        displayVideo()
    }

    private fun openAdSession(sessionUrl: String, config: ArcMediaPlayerConfig, video: ArcVideo) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, and it escapes from
        // displayVideo. Configured ad params are appended in insertion order after any query
        // already present.
        val url = HttpUrl.get(sessionUrl).newBuilder()
        config.adParams.forEach { (key, value) -> url.addQueryParameter(key, value) }
        val call = DependencyProvider.okHttpClient.newCall(Request.Builder().url(url.build()).build())
        // Stored before enqueue so that the callbacks below can recognise their own call.
        adSessionCall = call
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post {
                    if (adSessionCall !== call) return@post
                    adSessionCall = null
                    errorListener?.onError(ArcVideoSDKErrorType.SERVER_ERROR, e.message ?: e.toString(), e)
                    // A failed session request still plays the video, only without ads tracking.
                    play(video.id, null)
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. Any read or parse exception turns into a null adData,
                // not a crash on the OkHttp thread.
                val adData = response.use {
                    try {
                        it.body()?.string()?.let { json -> MoshiController.fromJson(json, VideoAdData::class.java) }
                    } catch (e: Exception) {
                        null
                    }
                }
                mainHandler.post {
                    if (adSessionCall !== call) return@post
                    adSessionCall = null
                    val base = HttpUrl.get(sessionUrl)
                    // Relative manifest and tracking URLs are resolved against the session URL; an
                    // absolute one is kept as is. A null from resolve falls back to the video id,
                    // or to no tracking.
                    val manifest = adData?.manifestUrl?.let { base.resolve(it)?.toString() }
                    val tracking = adData?.trackingUrl?.let { base.resolve(it)?.toString() }
                    // Bad or empty session JSON is reported as MALFORMED_AD_AVAIL, and playback
                    // still goes ahead with the video id.
                    if (adData == null) {
                        report(TrackingType.MALFORMED_AD_AVAIL, TrackingTypeData.TrackingErrorTypeData(video))
                    }
                    play(manifest ?: video.id, tracking)
                }
            }
        })
    }

    private fun play(url: String?, trackingUrl: String?) {
        // Returns without playing or reporting if config or video is missing.
        val config = this.config ?: return
        val video = this.video ?: return
        if (url == null) {
            errorListener?.onError(ArcVideoSDKErrorType.VIDEO_STREAM_DATA_ERROR, "no stream to play", video)
            return
        }
        // Releasing first keeps a single player, view and tracker subscription alive when play
        // runs again.
        release()
        val httpFactory = DefaultHttpDataSource.Factory()
        config.userAgent?.let { httpFactory.setUserAgent(it) }
        val exoPlayer = SimpleExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSourceFactory(context, httpFactory)))
            .build()
        exoPlayer.addListener(playerListener)
        exoPlayer.volume = if (startMuted) 0f else volume
        player = exoPlayer

        // With no frame, playerView stays null, and showControls, hideControls and
        // isControlsVisible do nothing or return false.
        config.videoFrame?.let { frame ->
            val view = PlayerView(frame.context)
            view.player = exoPlayer
            view.controllerAutoShow = config.isAutoShowControls
            view.controllerShowTimeoutMs = config.controlsShowTimeoutMs
            // Returning true consumes every touch. Only ACTION_UP either reports the touch or
            // toggles the controls, depending on the config.
            view.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    if (config.isDisableControlsToggleWithTouch) {
                        report(TrackingType.ON_PLAYER_TOUCHED, videoData())
                    } else if (view.isControllerVisible) {
                        view.hideController()
                    } else {
                        view.showController()
                    }
                    v.performClick()
                }
                true
            }
            // Clearing the frame drops any view still in it before the new one is added at full
            // size.
            frame.removeAllViews()
            frame.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            playerView = view
        }

        // A new TrackingHelper is made for each play; avails are fetched only when the ad session
        // gave a tracking URL.
        val trackingHelper = TrackingHelper(DependencyProvider.okHttpClient, videoListener)
        trackingUrl?.let { trackingHelper.fetchAvails(it) }
        // The tracker runs only when the config has an activity; its subscription is kept so
        // release can unsubscribe it.
        config.activity?.let { activity ->
            trackerSubscription = VideoTracker.getInstance(videoListener, exoPlayer, trackingHelper, video.isLive, activity)
                .obs.subscribe()
        }

        exoPlayer.setMediaItem(MediaItem.fromUri(Uri.parse(url)))
        exoPlayer.prepare()
        // The seek happens after prepare and only for a positive start position;
        // initMedia(ArcVideoStream) sets 0, so streams start at the default position.
        if (video.startPos > 0) {
            exoPlayer.seekTo(video.startPos)
        }
        exoPlayer.playWhenReady = true
    }

    /**
     * Reports ON_PLAY_PAUSED even when already paused. With no player, nothing is reported.
     */
    fun pause() {
        player?.let {
            it.pause()
            report(TrackingType.ON_PLAY_PAUSED, videoData())
        }
    }

    fun resume() {
        player?.let {
            it.play()
            report(TrackingType.ON_PLAY_RESUMED, videoData())
        }
    }

    /** Stops playback and removes the player from the frame. */
    fun finish() {
        // Cancelling and clearing the session call makes its posted result fail the identity
        // check, so a finished player is not started again.
        adSessionCall?.cancel()
        adSessionCall = null
        release()
    }

    private fun release() {
        // The tracker is stopped before the player it watches is released.
        trackerSubscription?.unsubscribe()
        trackerSubscription = null
        player?.let {
            it.removeListener(playerListener)
            it.release()
        }
        player = null
        playerView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        playerView = null
    }

    /** @param ms the position to play from, in milliseconds */
    fun seekTo(ms: Int) {
        // Takes an Int of milliseconds, widened to Long for ExoPlayer.
        player?.seekTo(ms.toLong())
    }

    fun showControls() {
        playerView?.showController()
    }

    fun hideControls() {
        playerView?.hideController()
    }

    fun isControlsVisible(): Boolean = playerView?.isControllerVisible ?: false

    /** @param volume 0 to 100 */
    fun setVolume(volume: Int) {
        // Clamped and scaled, e.g. 50 gives 0.5 and 150 gives 1.0. The new value is applied to a
        // running player at once, even if it started muted.
        this.volume = volume.coerceIn(0, 100) / 100f
        player?.volume = this.volume
    }

    fun setStartMuted(muted: Boolean) {
        // Read only when play builds the next player.
        startMuted = muted
    }

    /** Position in the current window, in milliseconds. */
    fun getPlayerPosition(): Long = player?.currentPosition ?: 0L

    /** Position from the start of the current period (of a live stream: of the stream), in milliseconds. */
    fun getCurrentTimelinePosition(): Long {
        // Example for a live stream: a window position of 30000 ms and a period positionInWindowMs
        // of -3600000 give 3630000 ms. With no player the result is 0; with an empty timeline it
        // is the plain position.
        val exoPlayer = player ?: return 0L
        val timeline = exoPlayer.currentTimeline
        if (timeline.isEmpty) return exoPlayer.currentPosition
        return exoPlayer.currentPosition - timeline.getPeriod(exoPlayer.currentPeriodIndex, period).positionInWindowMs
    }

    fun getSdkVersion(): String = SDK_VERSION

    /**
     * Snapshot of the current position and video; the middle field is left null.
     */
    private fun videoData() = TrackingTypeData.TrackingVideoTypeData(getPlayerPosition(), null, video)

    private fun report(type: TrackingType, data: TrackingTypeData) {
        // Events are dropped while no events listener is set.
        val listener = eventsListener ?: return
        when (data) {
            is TrackingTypeData.TrackingVideoTypeData -> listener.onVideoTrackingEvent(type, data)
            is TrackingTypeData.TrackingAdTypeData -> listener.onAdTrackingEvent(type, data)
            is TrackingTypeData.TrackingSourceTypeData -> listener.onSourceTrackingEvent(type, data)
            is TrackingTypeData.TrackingErrorTypeData -> listener.onError(type, data)
        }
    }
}
