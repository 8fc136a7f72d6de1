package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoResponse
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel
import com.mivavik.arcvideo.util.DependencyProvider
import com.mivavik.arcvideo.util.Failure
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArcMediaClientTest {
    private val server = TestServer.start()
    private var response: ArcVideoResponse? = null
    private var streams: List<ArcVideoStream>? = null
    private var error: ArcVideoSDKErrorType? = null

    private val callback = object : ArcVideoStreamCallback {
        override fun onVideoResponse(response: ArcVideoResponse?) { this@ArcMediaClientTest.response = response }
        override fun onVideoStream(videos: List<ArcVideoStream>?) { streams = videos }
        override fun onVideoStreamVirtual(arcVideoStreamVirtualChannel: ArcVideoStreamVirtualChannel?) {}
        override fun onError(type: ArcVideoSDKErrorType?, message: String?, value: Any?) { error = type }
    }

    private val pattern = DependencyProvider.baseUrlPattern

    @Before
    fun pointAtServer() {
        DependencyProvider.baseUrlPattern = server.baseUrl()
    }

    @After
    fun stop() {
        DependencyProvider.baseUrlPattern = pattern
        server.stop()
    }

    @Test
    fun findsVideosByUuid() {
        val client = ArcMediaClient.initialize("cmg-prod")
        client.findByUuid("vod-1", callback, false)
        TestServer.waitUntil { response != null }
        assertNull(response!!.arcTypeResponse)
        val video = response!!.arcVideoStreams!![0]
        assertEquals("clip", video.videoType)
        assertEquals(server.baseUrl() + "/video/media/vod-1.m3u8", video.streams[1].url)

        client.findByUuids(listOf("vod-1"), callback)
        TestServer.waitUntil { streams != null }
        assertEquals("vod-1", streams!![0].id)
        assertTrue(server.requests().contains("/video/v1/ansvideos/findByUuids?uuids=vod-1"))
    }

    @Test
    fun errorsReachTheListenerAndFailure() {
        val client = ArcMediaClient.initialize("cmg-prod")
        client.findByUuid("no-such-video", callback, false)
        TestServer.waitUntil { error != null }
        assertEquals(ArcVideoSDKErrorType.SERVER_ERROR, error)
        assertNull(response)

        val live = runBlocking { client.findLiveSuspend() }
        assertEquals(ArcVideoSDKErrorType.SERVER_ERROR, (live as Failure).l.type)
    }
}
