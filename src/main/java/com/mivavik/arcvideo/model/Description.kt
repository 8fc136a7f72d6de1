/*
 * Wraps one optional string, basic, which Moshi serializes through DescriptionJsonAdapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Description(
	val basic: String?
)
