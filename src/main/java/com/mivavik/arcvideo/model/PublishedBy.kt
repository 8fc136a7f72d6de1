package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * Each name part is nullable, so any of the three keys may be absent.
 */
@JsonClass(generateAdapter = true)
data class PublishedBy(
    val email: String?,
    val name: String?,
    val lastname: String?
)
