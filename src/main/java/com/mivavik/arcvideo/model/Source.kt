/*
 * Holds optional name, system and edit URL strings; editUrl maps to JSON edit_url.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Source(
    val name: String?,
    val system: String?,
    @Json(name = "edit_url")
    val editUrl: String?
)
