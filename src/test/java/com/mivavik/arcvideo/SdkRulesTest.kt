/*
 * Pins rules the SDK relies on: how the models that Moshi reads treat missing fields, nulls and
 * required fields, and how environment names become the video API base URL.
 */
package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.TrackingTypeData
import com.mivavik.arcvideo.util.DependencyProvider
import com.mivavik.arcvideo.util.MoshiController
import com.squareup.moshi.JsonDataException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SdkRulesTest {

    @Test
    fun moshiModelsKeepDefaultsNullsAndRequiredFields() {
        // The file is the one the content server returns for the vod-1 uuid lookup, read relative
        // to the working directory.
        val json = File("stubs/contentserver/data/video/v1/ansvideos/findByUuid@uuid=vod-1").readText()
        val video = MoshiController.fromJsonList(json, ArcVideoStream::class.java)!![0]
        // adTagUrl and status are absent: their defaults (null) apply; null values stay null.
        assertNull(video.adTagUrl)
        assertNull(video.shortUrl)
        assertEquals(120000L, video.duration)
        assertEquals("local", video.taxonomy!!.tags!![0].text)
        // The array brackets are stripped to leave one object, and adTagUrl is inserted before the
        // uuid key, so the same record now carries that field.
        assertEquals("ad.tag", MoshiController.fromJson(json.trim().removePrefix("[").removeSuffix("]")
            .replaceFirst("\"uuid\"", "\"adTagUrl\": \"ad.tag\", \"uuid\""), ArcVideoStream::class.java)!!.adTagUrl)
        // An object with only a type lacks the required fields, so reading it fails.
        assertThrows(JsonDataException::class.java) {
            MoshiController.fromJson("{\"type\":\"video\"}", ArcVideoStream::class.java)
        }

        val data = MoshiController.fromJson("{\"position\":5000,\"percentage\":null}",
            TrackingTypeData.TrackingVideoTypeData::class.java)!!
        // A null percentage compares equal to an instance built from the position alone.
        assertEquals(TrackingTypeData.TrackingVideoTypeData(5000L), data)
    }

    @Test
    fun everyEnvironmentNameMapsToTheAppsVideoApiSetting() {
        // The one-name and two-name forms both map to the same local address. A value that is
        // already a URL is used unchanged, with no trailing slash added.
        assertEquals("http://127.0.0.1:8089/", DependencyProvider.createVideoApiManager("cmg-prod").baseUrl)
        assertEquals("http://127.0.0.1:8089/", DependencyProvider.createVideoApiManager("cmg", "sandbox").baseUrl)
        assertEquals("http://127.0.0.1:9", DependencyProvider.createVideoApiManager("http://127.0.0.1:9").baseUrl)
        assertThrows(ArcException::class.java) { ArcMediaClient.initialize(" ") }
    }
}
