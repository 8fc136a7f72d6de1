package com.mivavik.arcvideo.listeners

import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData

/**
 * Receives what VideoTracker and TrackingHelper observe during playback.
 */
interface VideoListener {
    fun onTrackingEvent(type: TrackingType, data: TrackingTypeData)
}
