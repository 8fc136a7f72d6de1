/*
 * Pairs a mezzanine string with a list of JSON media file objects.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass
import org.json.JSONObject

@JsonClass(generateAdapter = true)
data class MediaFiles(val mezzanine: String, val mediaFilesList: List<JSONObject>)
