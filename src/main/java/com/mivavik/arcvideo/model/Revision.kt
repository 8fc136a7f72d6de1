/*
 * Wraps a single published string that may be null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Revision(val published: String?)
