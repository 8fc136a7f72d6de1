/*
 * Holds one tracking event's beacon URLs, timing and identifiers; @JsonClass asks Moshi for a
 * generated adapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class TrackingEvent(
    public val beaconUrls: List<String>,
    public val duration: String,
    public val durationInSeconds: Double,
    public val eventId: String,
    public val eventType: String,
    public val startTime: String,
    public val startTimeInSeconds: Double
)
