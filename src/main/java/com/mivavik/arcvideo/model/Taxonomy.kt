/*
 * Holds tags, a primary site, sites and SEO keywords, all nullable, two of them under snake_case
 * JSON names.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Taxonomy(
    val tags: List<Tag>?,
    @Json(name = "primary_site")
    val primarySite: Site?,
    val sites: List<Site>?,
    @Json(name = "seo_keywords")
    val seoKeywords: List<String>?
)
