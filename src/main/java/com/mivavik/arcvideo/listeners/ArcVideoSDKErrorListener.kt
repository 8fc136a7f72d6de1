package com.mivavik.arcvideo.listeners

import com.mivavik.arcvideo.model.ArcVideoSDKErrorType

/**
 * Errors of the player (ExoPlayer, source, server).
 */
interface ArcVideoSDKErrorListener {
    fun onError(errorType: ArcVideoSDKErrorType, message: String, value: Any?)
}
