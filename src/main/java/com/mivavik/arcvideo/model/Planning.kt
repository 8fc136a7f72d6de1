/*
 * Holds a single optional Scheduling value, null when none is given.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Planning(val scheduling: Scheduling?)
