package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One video as the video API returns it (ANS). Only adTagUrl and status have defaults: the generated
 * adapter's mask marks exactly those two as optional.
 */
@JsonClass(generateAdapter = true)
data class ArcVideoStream(
    val type: String,
    @Json(name = "_id")
    val id: String,
    val uuid: String?,
    val version: String?,
    @Json(name = "canonical_url")
    val canonicalUrl: String,
    @Json(name = "short_url")
    val shortUrl: String?,
    @Json(name = "created_date")
    val createdDate: String,
    @Json(name = "last_updated_date")
    val lastUpdatedDate: String,
    @Json(name = "published_date")
    val publishedDate: String?,
    @Json(name = "first_publish_date")
    val firstPublishDate: String,
    @Json(name = "display_date")
    val displayDate: String,
    val headlines: Headlines?,
    val subheadlines: Subheadlines?,
    val description: Description?,
    val credits: Credits?,
    val taxonomy: Taxonomy?,
    @Json(name = "additional_properties")
    val additionalProperties: AdditionalProperties?,
    val duration: Long?,
    @Json(name = "video_type")
    val videoType: String,
    val streams: List<Stream>,
    val subtitles: SubtitleUrls?,
    @Json(name = "promo_image")
    val promoImage: PromoItemBasic,
    val adTagUrl: String? = null,
    val status: String? = null
)
