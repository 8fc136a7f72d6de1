/*
 * Type, allow flag, parameters and location, all required; @Json maps params and computedLocation
 * to other JSON names.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArcTypeResponse(
		val type: String,
		val allow: Boolean,
		@Json(name = "_params") val params: TypeParams,
		@Json(name = "computed_location") val computedLocation: ComputedLocation
)
