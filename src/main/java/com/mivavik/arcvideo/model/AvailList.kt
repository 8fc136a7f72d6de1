package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * @suppress
 */
@JsonClass(generateAdapter = true)
data class AvailList(
  var avails: List<VideoAdAvail>? = null
)
