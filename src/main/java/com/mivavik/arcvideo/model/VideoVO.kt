/*
 * Describes one video record as nested immutable data classes that Moshi maps to and from JSON,
 * with every key named explicitly by @Json, and adds two extension functions that derive image
 * strings from it. Reading goes through per-class adapters such as VideoVOJsonAdapter, which fill
 * each constructor from the matching JSON keys. Both extensions follow the same chain, promoImage
 * then image then url, and turn any missing link in that chain into an empty string rather than
 * null.
 */
package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.ArcXPVideoSDK
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every top-level property is nullable, so a VideoVO can be built from a JSON object holding any
 * subset of these keys. Properties without a default (id, contentConfig, dummy, imageResizerUrls,
 * producerConfig, subtitlesConfig) must still be named whenever the constructor is called
 * directly.
 */
@JsonClass(generateAdapter = true)
public data class VideoVO(

  @Json(name = "id") public val id: String?,

  @Json(name = "adConfig") public val adConfig: AdConfig? = null,

  @Json(name = "associatedContent") public val associatedContent: VideoVO.AssociatedContent? = null,

  @Json(name = "contentConfig") public val contentConfig: VideoVO.ContentConfig?,

  @Json(name = "customFields") public val customFields: Map<String, Any>? = null,

  @Json(name = "dummy") public val dummy: Boolean?,

  @Json(name = "embedConfig") public val embedConfig: VideoVO.EmbedConfig? = null,

  @Json(name = "hideInPlaylist") public val hideInPlaylist: Boolean? = null,

  @Json(name = "imageResizerUrls") public val imageResizerUrls: List<VideoVO.ImageResizer>?,

  @Json(name = "liveEventConfig") public val liveEventConfig: VideoVO.LiveEventConfig? = null,

  @Json(name = "metaConfig") public val metaConfig: VideoVO.MetaConfig? = null,

  @Json(name = "platform") public val platform: String? = null,

  @Json(name = "playlistName") public val playlistName: String? = null,

  @Json(name = "producerConfig") public val producerConfig: VideoVO.ProducerConfig?,

  @Json(name = "promoImage") public val promoImage: VideoVO.PromoImage? = null,

  @Json(name = "sponsoredConfig") public val sponsoredConfig: VideoVO.SponsoredConfig? = null,

  @Json(name = "subtitlesConfig") public val subtitlesConfig: VideoVO.SubtitlesConfig?,

  @Json(name = "syncContentEnabled") public val syncContentEnabled: Boolean? = null,

  @Json(name = "synchronizedToMethode") public val synchronizedToMethode: Boolean? = null,

  @Json(name = "truthTellerEnabled") public val truthTellerEnabled: Boolean? = null,

  @Json(name = "variantExclusions") public val variantExclusions: List<String>? = null
) {
  @JsonClass(generateAdapter = true)
  public data class AssociatedContent(

    @Json(name = "contentId") public val contentId: String?,

    @Json(name = "contentType") public val contentType: String?
  )

  @JsonClass(generateAdapter = true)
  public data class ContentConfig(

    @Json(name = "videoLength") public val videoLength: Int? = null
  )

  // Unlike the outer class, childDirected and source are non-nullable and have no default, so an
  // EmbedConfig cannot be constructed without both.
  @JsonClass(generateAdapter = true)
  public data class EmbedConfig(

    @Json(name = "allowedSites") public val allowedSites: List<String>? = null,

    @Json(name = "childDirected") public val childDirected: Boolean,

    @Json(name = "embedStatus") public val embedStatus: String? = null,

    @Json(name = "sensitiveContentNotification")
    public val sensitiveContentNotification: Boolean? = null,

    @Json(name = "source") public val source: String
  )

  // Both fields are required strings, and a list of these fills imageResizerUrls.
  @JsonClass(generateAdapter = true)
  public data class ImageResizer(

    @Json(name = "resizerUrl") public val resizerUrl: String,

    @Json(name = "size") public val size: String
  )

  @JsonClass(generateAdapter = true)
  public data class LiveEventConfig(

    @Json(name = "brightcoveAccountId") public val brightcoveAccountId: String? = null,

    @Json(name = "brightcoveId") public val brightcoveId: String? = null,

    @Json(name = "previewUrl") public val previewUrl: String? = null,

    @Json(name = "videoUrl") public val videoUrl: String? = null
  )

  // These list types allow null elements as well as a null list, so a caller must check each entry
  // and not only the list.
  @JsonClass(generateAdapter = true)
  public data class MetaConfig(

    @Json(name = "articlesReferences") public val articlesReferences: List<String?>? = null,

    @Json(name = "canonicalUrl") public val canonicalUrl: String? = null,

    @Json(name = "findifyTags") public val findifyTags: List<String?>? = null,

    @Json(name = "tags") public val tags: List<String?>? = null
  )

  @JsonClass(generateAdapter = true)
  public data class ProducerConfig(

    @Json(name = "provider") public val provider: String
  )

  // The fields distributor, id and image are required, while createdAt, updatedAt and
  // rightsExpirationDate are plain optional strings.
  @JsonClass(generateAdapter = true)
  public data class PromoImage(

    @Json(name = "createdAt") public val createdAt: String? = null,

    @Json(name = "distributor") public val distributor: VideoVO.PromoImage.Distributor,

    @Json(name = "id") public val id: String,

    @Json(name = "image") public val image: VideoVO.PromoImage.Image,

    @Json(name = "rightsExpirationDate") public val rightsExpirationDate: String? = null,

    @Json(name = "updatedAt") public val updatedAt: String? = null
  ) {
    @JsonClass(generateAdapter = true)
    public data class Distributor(

      @Json(name = "name") public val name: String
    )

    // url is the only required field here, and it is the value that fallback and thumbnail read.
    @JsonClass(generateAdapter = true)
    public data class Image(

      @Json(name = "caption") public val caption: String? = null,

      @Json(name = "id") public val id: String? = null,

      @Json(name = "url") public val url: String
    )
  }

  @JsonClass(generateAdapter = true)
  public data class SponsoredConfig(

    @Json(name = "ads") public val ads: Boolean? = null,

    @Json(name = "advertiserName") public val advertiserName: String? = null,

    @Json(name = "country") public val country: String? = null,

    @Json(name = "enabled") public val enabled: Boolean? = null,

    @Json(name = "type") public val type: String? = null
  )

  @JsonClass(generateAdapter = true)
  public data class SubtitlesConfig(

    @Json(name = "languages") public val languages: List<String>
  )
}

/**
 * Returns the promo image URL unchanged, or an empty string when promoImage or its image is
 * absent.
 */
public fun VideoVO.fallback(): String = this.promoImage?.image?.url ?: ""

/**
 * Builds a thumbnail string from the promo image URL through the SDK resizer. It returns an empty
 * string when there is no URL or when createThumbnail yields null.
 */
public fun VideoVO.thumbnail(): String {
  val mCallBackUrl = this.promoImage?.image?.url
  return mCallBackUrl?.let{
    ArcXPVideoSDK.resizer().createThumbnail(mCallBackUrl.substringAfter("https://")) ?: ""
  } ?: ""
}
