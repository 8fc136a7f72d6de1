/*
 * Holds an optional type response and an optional list of video streams.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArcVideoResponse(
  var arcTypeResponse: ArcTypeResponse?,
  var arcVideoStreams: List<ArcVideoStream>? = null
)
