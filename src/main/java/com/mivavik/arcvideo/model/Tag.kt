package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * A taxonomy tag; text is required.
 */
@JsonClass(generateAdapter = true)
data class Tag(
    val text: String
)
