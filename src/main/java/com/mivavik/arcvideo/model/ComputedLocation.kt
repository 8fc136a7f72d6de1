package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * @suppress
 */
@JsonClass(generateAdapter = true)
data class ComputedLocation(
  val country: String?,
  val zip: String?,
  val dma: String?
)
