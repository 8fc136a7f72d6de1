/*
 * Ad list for Moshi, where the ads list itself is declared non-nullable.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Ads(
    val ads: List<AdInfo>
)
