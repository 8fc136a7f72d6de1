/*
 * Named, versioned playlist of streams; all three fields are non-nullable.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ArcVideoPlaylist(
		val playlistName: String,
		val version: String,
		val playlistItems: List<ArcVideoStream>
)
