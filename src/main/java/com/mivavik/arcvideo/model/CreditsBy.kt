/*
 * Holds three optional strings, which Moshi reads and writes through CreditsByJsonAdapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreditsBy(
	val type: String?,
	val name: String?,
	val org: String?
)
