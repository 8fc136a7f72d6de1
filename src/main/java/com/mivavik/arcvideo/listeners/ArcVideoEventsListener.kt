/*
 * ArcMediaPlayer's report picks exactly one of these four methods from the runtime type of the
 * event's TrackingTypeData. On that path the data argument is never null.
 */
package com.mivavik.arcvideo.listeners

import com.mivavik.arcvideo.model.TrackingType
import com.mivavik.arcvideo.model.TrackingTypeData

/**
 * Playback, ad, source and error events of ArcMediaPlayer.
 */
interface ArcVideoEventsListener {
    fun onVideoTrackingEvent(type: TrackingType, videoData: TrackingTypeData.TrackingVideoTypeData?)

    fun onAdTrackingEvent(type: TrackingType, adData: TrackingTypeData.TrackingAdTypeData?)

    fun onSourceTrackingEvent(type: TrackingType, source: TrackingTypeData.TrackingSourceTypeData?)

    fun onError(type: TrackingType, video: TrackingTypeData.TrackingErrorTypeData?)
}
