/*
 * Holds one nullable headline string read from JSON key "in_url_headline".
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Tracking(
    @Json(name = "in_url_headline")
    val inUrlHeadline: String?
)
