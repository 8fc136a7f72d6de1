/*
 * Three nullable strings (country, zip, dma), read and written as JSON by TypeParamsJsonAdapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TypeParams(
    val country: String?,
    val zip: String?,
    val dma: String?
)
