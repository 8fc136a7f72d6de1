package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * One ad break (avail) of a server-side-ad session: its ads and where it sits in the stream.
 */
@JsonClass(generateAdapter = true)
data class VideoAdAvail(
    val ads: List<AdInfo>,
    val availId: String,
    val duration: String,
    val durationInSeconds: Double,
    val startTime: String,
    val startTimeInSeconds: Double
)
