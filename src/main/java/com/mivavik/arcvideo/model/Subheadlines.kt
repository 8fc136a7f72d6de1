/*
 * Holds one optional basic string, read and written through a Moshi adapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Subheadlines(
    val basic: String?
)
