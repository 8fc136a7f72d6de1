/*
 * Holds five optional text fields and a duration that cannot be null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Slate(
  val id: String?,
  val filename: String?,
  val key: String?,
  val bucket: String?,
  val url: String?,
  val duration: Int
)
