/*
 * Holds a website's id, primary flag and optional section list.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Website(
    val id: String?,
    val primary: Boolean,
    val sections: List<Section>?
)
