package com.mivavik.arcvideo.util

import android.util.Log
import com.mivavik.arcvideo.model.ArcVideoStream

val Any.TAG: String
    inline get() {
        var tag = javaClass.simpleName
        // Tags are cut to 23 characters, the old Android log tag limit; a 30 character class name
        // keeps its first 23.
        if (tag.length > 23)
            tag = tag.substring(0, 23)
        return tag
    }

fun ArcVideoStream.isLive(): Boolean {
    // Exact, case sensitive match, so "Live" is not live.
    return "live" == this.videoType
}

/**
 * Log a message
 * @param text the text to display
 */
inline fun Any.log(text: String): Int  {
    return Log.d(this.TAG, text);
}
