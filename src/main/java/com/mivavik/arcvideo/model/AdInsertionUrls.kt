/*
 * A Moshi-generated adapter maps JSON keys mt_master, mt_root and mt_session to these nullable
 * strings.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdInsertionUrls(
    val mt_master: String?,
    val mt_root: String?,
    val mt_session: String?
)
