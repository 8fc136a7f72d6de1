package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * All fields nullable, so partial promo JSON still parses.
 */
@JsonClass(generateAdapter = true)
data class PromoItemBasic(
    val type: String?,
    val version: String?,
    val credits: Credits?,
    val url: String?,
    val width: Int?,
    val height: Int?
)
