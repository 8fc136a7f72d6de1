/*
 * message defaults to null, so an Error can be built with no arguments.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Error(
	val message: String? = null
)
