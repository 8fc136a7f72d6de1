package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * One beacon to fire: a tracking event of an ad in an avail, due at timestamp (ms of playback).
 * handled turns true once its beacons were sent; it is the only field with a default.
 */
@JsonClass(generateAdapter = true)
data class TrackingDataModel(
    val availId: String,
    val timestamp: Long,
    val adInfo: AdInfo,
    val isLast: Boolean,
    var handled: Boolean = false,
    val count: Int,
    val total: Int,
    val trackingEvent: TrackingEvent
)
