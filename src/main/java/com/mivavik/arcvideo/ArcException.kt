/*
 * Unchecked exception carrying an optional SDK error type and an arbitrary payload with its
 * message; both are read-only outside the class and stay null unless a constructor sets them.
 */
package com.mivavik.arcvideo

import com.mivavik.arcvideo.model.ArcVideoSDKErrorType

class ArcException : RuntimeException {
    var type: ArcVideoSDKErrorType? = null
        private set
    var value: Any? = null
        private set

    constructor(type: ArcVideoSDKErrorType, message: String, value: Any?) : super(message) {
        this.type = type
        this.value = value
    }

    constructor(type: ArcVideoSDKErrorType, message: String) : super(message) {
        this.type = type
    }

    /**
     * Leaves both type and value null, so readers of type must handle null.
     */
    constructor(message: String) : super(message)
}
