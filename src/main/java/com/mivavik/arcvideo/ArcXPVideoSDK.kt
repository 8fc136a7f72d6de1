package com.mivavik.arcvideo

/**
 * SDK-wide settings. resizer() makes thumbnail URLs through the image resizer at resizerBaseUrl;
 * with no resizer set there is no thumbnail (the callers fall back to "").
 */
object ArcXPVideoSDK {
    /**
     * JvmStatic lets Java read and set it on ArcXPVideoSDK directly.
     */
    @JvmStatic
    var resizerBaseUrl: String? = null

    /**
     * A new Resizer per call, so it uses the base URL set at that moment.
     */
    @JvmStatic
    fun resizer(): Resizer = Resizer(resizerBaseUrl)

    /**
     * E.g. base "B/" and image "img.jpg" give "B/400x225/img.jpg"; the trailing slash is trimmed
     * so none doubles.
     */
    class Resizer(private val baseUrl: String?) {
        /**
         * @param imageUrl the image URL without its "https://"
         * @return the URL of a THUMBNAIL_WIDTH x THUMBNAIL_HEIGHT thumbnail, or null without a resizer
         */
        fun createThumbnail(imageUrl: String): String? =
            baseUrl?.let { "${it.trimEnd('/')}/${THUMBNAIL_WIDTH}x$THUMBNAIL_HEIGHT/$imageUrl" }

        companion object {
            const val THUMBNAIL_WIDTH = 400
            const val THUMBNAIL_HEIGHT = 225
        }
    }
}
