/*
 * Holds a JavaScript resource's API framework and URI, both optional.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JavascriptResource(val apiFramework: String?, val uri: String?)
