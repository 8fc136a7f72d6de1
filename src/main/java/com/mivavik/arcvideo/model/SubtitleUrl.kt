/*
 * Holds one subtitle link: a nullable format string and URL.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SubtitleUrl(
    val format: String?,
    val url: String?
)
