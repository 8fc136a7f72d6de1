/*
 * Advertising settings; both fields are nullable, so JSON may omit either.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Advertising(
		val adInsertionUrls: AdInsertionUrls?,
		val enableAdInsertion: Boolean?,
)
