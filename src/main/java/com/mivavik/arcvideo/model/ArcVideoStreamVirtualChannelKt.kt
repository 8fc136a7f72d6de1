/*
 * Derives image strings for a virtual channel from its first program's imageUrl, returning an
 * empty string when there are no programs or that program has no URL.
 */
package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.ArcXPVideoSDK

/**
 * @suppress
 */
fun ArcVideoStreamVirtualChannel.fallback(): String {
  val imageSrc = programs?.getOrNull(0)?.imageUrl
  return imageSrc ?: ""
}

/**
 * @suppress
 */
fun ArcVideoStreamVirtualChannel.thumbnail(): String {
  val imageUrl = programs?.getOrNull(0)?.imageUrl
  return if (imageUrl != null) {
    ArcXPVideoSDK.resizer().createThumbnail(imageUrl.substringAfter("https://")) ?: ""
  } else {
    ""
  }
}
