package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

/**
 * A missing "basic" key leaves basic null rather than failing.
 */
@JsonClass(generateAdapter = true)
data class PromoItems(val basic: PromoItemBasic?)
