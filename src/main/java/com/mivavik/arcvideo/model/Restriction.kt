/*
 * Describes a named restriction set made of RestrictionItem entries, all fields required.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Restriction(
    val id: String,
    val name: String,
    val restrictions: List<RestrictionItem>
)
