package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * Carries a required manifest URL and a required tracking URL.
 */
@JsonClass(generateAdapter = true)
data class PostObject(val manifestUrl: String, val trackingUrl: String)
