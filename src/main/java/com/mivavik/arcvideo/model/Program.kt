package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * Every field is nullable, so a JSON object missing any key still yields a Program.
 */
@JsonClass(generateAdapter = true)
data class Program (
    val id: String?,
    val ansId: String?,
    val name: String?,
    val description: String?,
    val url: String?,
    val imageUrl: String?,
    val duration: Double?
)
