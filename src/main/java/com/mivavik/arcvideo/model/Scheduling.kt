/*
 * Holds one string field, which gets a fixed default text when it is absent.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Scheduling
@JvmOverloads constructor(
  val unknown: String = "Fill in details later"
)
