/*
 * Runs the video client against the local content server from TestServer, with the client created
 * for the "cmg-prod" environment. Each request answers through the shared callback, which stores
 * the last response, stream list, live list or error type in the test's fields.
 * TestServer.waitUntil then polls those fields while running the main looper, for up to ten
 * seconds. The success cases read the default served data. The error case serves a temporary
 * folder that holds only a truncated live answer, so both the callback errors and the suspend
 * variant's Failure are checked.
 */
package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoResponse
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel
import com.mivavik.arcvideo.model.VideoVO
import com.mivavik.arcvideo.util.Failure
import com.mivavik.arcvideo.util.Success
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.file.Files

/** The client as the app creates it ("cmg-prod"), reaching the stand-in through the app's video API setting. */
@RunWith(RobolectricTestRunner::class)
class ArcMediaClientTest {
    /**
     * The callback writes these and the waits and assertions read them; they start null, so a
     * non-null value shows that the matching answer has arrived.
     */
    private var response: ArcVideoResponse? = null
    private var streams: List<ArcVideoStream>? = null
    private var live: List<VideoVO>? = null
    private var error: ArcVideoSDKErrorType? = null

    private val callback = object : ArcVideoStreamCallback {
        override fun onVideoResponse(response: ArcVideoResponse?) { this@ArcMediaClientTest.response = response }
        override fun onVideoStream(videos: List<ArcVideoStream>?) { streams = videos }
        override fun onVideoStreamVirtual(arcVideoStreamVirtualChannel: ArcVideoStreamVirtualChannel?) {}
        override fun onLiveVideos(videos: List<VideoVO>?) { live = videos }
        override fun onError(type: ArcVideoSDKErrorType?, message: String?, value: Any?) { error = type }
    }

    @Test
    fun findsVideosByUuid() {
        val server = TestServer.start()
        try {
            val client = ArcMediaClient.initialize("cmg-prod")
            client.findByUuid("vod-1", callback, false)
            // The answer comes back asynchronously, so the test waits for the callback before
            // reading response.
            TestServer.waitUntil { response != null }
            assertNull(response!!.arcTypeResponse)
            val video = response!!.arcVideoStreams!![0]
            assertEquals("clip", video.videoType)
            // The second stream's URL must be the local server's address plus the media path.
            assertEquals(server.baseUrl() + "/video/media/vod-1.m3u8", video.streams[1].url)

            client.findByUuids(listOf("vod-1"), callback)
            TestServer.waitUntil { streams != null }
            assertEquals("vod-1", streams!![0].id)
            // The list lookup must have gone to the findByUuids path with the id as the uuids
            // query value.
            assertTrue(server.requests().contains("/video/v1/ansvideos/findByUuids?uuids=vod-1"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun findLiveParsesTheLiveVideos() {
        val server = TestServer.start()
        try {
            val client = ArcMediaClient.initialize("cmg-prod")
            client.findLive(callback)
            // Waiting on error as well ends the wait as soon as a failure arrives, not at the
            // timeout; live!! then fails the test.
            TestServer.waitUntil { live != null || error != null }
            val video = live!![0]
            assertEquals(0, video.contentConfig!!.videoLength)
            assertEquals("Station", video.promoImage!!.distributor.name)
            // A null entry in the served tags is kept in the list, not dropped.
            assertEquals(listOf("live", null), video.metaConfig!!.tags)
            assertEquals(server.baseUrl() + "/video/live/master.m3u8", video.liveEventConfig!!.videoUrl)
            assertEquals(live, (runBlocking { client.findLiveSuspend() } as Success).r)
        } finally {
            server.stop()
        }
    }

    @Test
    fun errorsReachTheListenerAndFailure() {
        // No video files, and a live answer cut short.
        val data = Files.createTempDirectory("video-api").toFile()
        File(data, "api/v1/generic").mkdirs()
        // The JSON stops inside an object, so parsing it fails; no file exists for the uuid
        // lookup.
        File(data, "api/v1/generic/findLive").writeText("[{\"id\": \"live-1\", \"promoImage\": {")
        val server = TestServer.start(data)
        try {
            val client = ArcMediaClient.initialize("cmg-prod")
            client.findByUuid("vod-1", callback, false)
            TestServer.waitUntil { error != null }
            assertEquals(ArcVideoSDKErrorType.SERVER_ERROR, error)
            assertNull(response)

            // Reset so the next wait sees a fresh error; if it stayed set, waitUntil would return
            // at once.
            error = null
            client.findLive(callback)
            TestServer.waitUntil { error != null }
            assertEquals(ArcVideoSDKErrorType.SERVER_ERROR, error)
            // The listener gets only the error, and no partial live list.
            assertNull(live)
            val failure = runBlocking { client.findLiveSuspend() }
            assertEquals(ArcVideoSDKErrorType.SERVER_ERROR, (failure as Failure).l.type)
        } finally {
            server.stop()
        }
    }
}
