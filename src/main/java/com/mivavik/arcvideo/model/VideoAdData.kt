/*
 * A mutable holder in which each of the five properties is optional and defaults to null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoAdData(
    var manifestUrl: String? = null,
    var trackingUrl: String? = null,
    var adAvails: AvailList? = null,
    var error: Error? = null,
    var sessionId: String? = null
)
