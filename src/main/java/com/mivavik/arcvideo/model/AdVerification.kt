/*
 * Ad verification data for Moshi, with all three fields nullable, the list included.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AdVerification(
    val javascriptResource: List<JavascriptResource>?,
    val vendor: String?,
    val verificationParameters: String?
)
