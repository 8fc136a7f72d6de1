/*
 * Describes one stream: required height, width and url, plus optional size, type, bitrate and
 * provider; streamType maps to stream_type.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Stream(
    val height: Int,
    val width: Int,
    val filesize: Long?,
    @Json(name = "stream_type")
    val streamType: String?,
    val url: String,
    val bitrate: Int?,
    val provider: String?
)
