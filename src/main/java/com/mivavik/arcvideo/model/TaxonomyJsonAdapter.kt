/*
 * Converts Taxonomy to and from JSON, mapping "primary_site" and "seo_keywords" onto camelCase
 * properties. Each field has its own Moshi adapter chosen at construction, so nested Tag and Site
 * values are decoded by their adapters. Reading accepts keys in any order and skips unknown ones.
 * Writing emits all four keys in the order tags, primary_site, sites, seo_keywords.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class TaxonomyJsonAdapter(moshi: Moshi) : JsonAdapter<Taxonomy>() {
  /**
   * Positions 0 to 3 here are the branch numbers in fromJson, so the names must stay in this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("tags", "primary_site", "sites",
      "seo_keywords")

  private val tagsAdapter: JsonAdapter<List<Tag>?> =
      moshi.adapter<List<Tag>?>(Types.newParameterizedType(List::class.java, Tag::class.java),
      emptySet(), "tags")

  private val primarySiteAdapter: JsonAdapter<Site?> =
      moshi.adapter<Site?>(Site::class.java, emptySet(), "primarySite")

  private val sitesAdapter: JsonAdapter<List<Site>?> =
      moshi.adapter<List<Site>?>(Types.newParameterizedType(List::class.java, Site::class.java),
      emptySet(), "sites")

  private val seoKeywordsAdapter: JsonAdapter<List<String>?> =
      moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java),
      emptySet(), "seoKeywords")

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Taxonomy").append(')') }

  override fun fromJson(reader: JsonReader): Taxonomy {
    // Any key that is absent leaves its field null, so an empty object {} yields a Taxonomy with
    // four nulls.
    var tags: List<Tag>? = null
    var primarySite: Site? = null
    var sites: List<Site>? = null
    var seoKeywords: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> tags = tagsAdapter.fromJson(reader)
        1 -> primarySite = primarySiteAdapter.fromJson(reader)
        2 -> sites = sitesAdapter.fromJson(reader)
        3 -> seoKeywords = seoKeywordsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Taxonomy(
        tags = tags,
        primarySite = primarySite,
        sites = sites,
        seoKeywords = seoKeywords
    )
  }

  override fun toJson(writer: JsonWriter, value_: Taxonomy?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("tags")
    tagsAdapter.toJson(writer, value_.tags)
    // The written name is the snake_case one, so the output reads back through fromJson.
    writer.name("primary_site")
    primarySiteAdapter.toJson(writer, value_.primarySite)
    writer.name("sites")
    sitesAdapter.toJson(writer, value_.sites)
    writer.name("seo_keywords")
    seoKeywordsAdapter.toJson(writer, value_.seoKeywords)
    writer.endObject()
  }
}
