/*
 * Wraps a nullable list of SubtitleUrl entries under the key "urls".
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubtitleUrls(
    val urls: List<SubtitleUrl>?
)
