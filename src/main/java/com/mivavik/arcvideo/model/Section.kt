/*
 * Pairs an optional id with a required primary flag.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Section(
  val id: String?,
  val primary: Boolean
)
