/*
 * Declares callbacks for each stage of a cast session (start, resume, suspend, end); failure,
 * suspension and end callbacks pass integer codes, while started and resuming pass a session id.
 */
package com.mivavik.arcvideo.cast

interface ArcCastSessionManagerListener {
    fun onSessionStarting()

    fun onSessionStarted(
        sessionId: String
    )

    fun onSessionStartFailed(
        error: Int
    )

    fun onSessionEnding()

    fun onSessionResumed(
        wasSuspended: Boolean
    )

    fun onSessionResumeFailed(
        error: Int
    )

    fun onSessionSuspended(
        reason: Int
    )

    fun onSessionEnded(
        error: Int
    )

    fun onSessionResuming(
        sessionId: String
    )
}
