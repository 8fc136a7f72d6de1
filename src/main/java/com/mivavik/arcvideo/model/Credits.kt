/*
 * Holds the by list; @JsonClass makes Moshi use the generated CreditsJsonAdapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Credits(
	val by: List<CreditsBy>?
)
