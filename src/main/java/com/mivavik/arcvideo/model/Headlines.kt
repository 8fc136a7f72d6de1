/*
 * @Json(name = "meta_title") binds metaTitle to the JSON key meta_title.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Headlines(
	val basic: String?,
	@Json(name = "meta_title")
	val metaTitle: String?
)
