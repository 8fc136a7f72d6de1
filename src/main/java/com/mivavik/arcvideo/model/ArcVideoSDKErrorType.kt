/*
 * Enumerates error categories, from player and renderer failures to server and stream-data
 * problems.
 */
package com.mivavik.arcvideo.model

enum class ArcVideoSDKErrorType {
    EXOPLAYER_ERROR,
    SOURCE_ERROR,
    RENDERER_ERROR,
    INIT_ERROR,
    SERVER_ERROR,
    VIDEO_STREAM_DATA_ERROR,
    NONCE_INITIALIZATION_ERROR
}
