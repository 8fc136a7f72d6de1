/*
 * Describes a site in which all six fields are optional. The id comes from the "_id" key.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Site(
  val type: String?,
  @Json(name = "_id") val id: String?,
  val version: String?,
  val name: String?,
  val path: String?,
  val primary: Boolean?
)
