package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * A virtual channel: a schedule of programs played as one live stream. Only id is required.
 */
@JsonClass(generateAdapter = true)
data class ArcVideoStreamVirtualChannel(
    val id: String,
    val name: String?,
    val description: String?,
    val websites: List<Website>?,
    val path: String?,
    val published: Boolean?,
    val state: String?,
    val url: String?,
    val encodingProfile: String?,
    val programs: List<Program>?,
    val adSettings: AdSettings?,
    val createdAt: String?,
    val modifiedAt: String?
)
