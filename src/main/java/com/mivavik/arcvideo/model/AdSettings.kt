/*
 * Ad settings mapped by Moshi, where enabled is required and the other four are nullable.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdSettings(
    val enabled: Boolean,
    val url: String?,
    val tag: String?,
    val encodingStatus: String?,
    val slate: Slate?
)
