/*
 * One restriction entry: id, name, zips, dmas and countries lists, integer start and end times,
 * and an action string.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RestrictionItem(
    val id: String,
    val name: String,
    val zips: List<String>,
    val dmas: List<String>,
    val countries: List<String>,
    val startTime: Int,
    val endTime: Int,
    val action: String
)
