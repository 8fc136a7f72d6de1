package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * The data sent with a TrackingType. Every parameter defaults to null: the generated adapters always
 * build these through the defaults constructor.
 */
sealed class TrackingTypeData {

    @JsonClass(generateAdapter = true)
    data class TrackingVideoTypeData(
        val position: Long? = null,
        val percentage: Int? = null,
        val arcVideo: ArcVideo? = null,
        val sessionId: String? = null
    ) : TrackingTypeData()

    @JsonClass(generateAdapter = true)
    data class TrackingAdTypeData(
        val position: Long? = null,
        val arcAd: ArcAd? = null,
        val sessionId: String? = null,
        val data: Any? = null
    ) : TrackingTypeData()

    @JsonClass(generateAdapter = true)
    data class TrackingSourceTypeData(
        val position: Long? = null,
        val source: String? = null,
        val sessionId: String? = null
    ) : TrackingTypeData()

    @JsonClass(generateAdapter = true)
    data class TrackingErrorTypeData(
        val arcVideo: ArcVideo? = null,
        val sessionId: String? = null,
        val adData: VideoAdAvail? = null
    ) : TrackingTypeData()
}
