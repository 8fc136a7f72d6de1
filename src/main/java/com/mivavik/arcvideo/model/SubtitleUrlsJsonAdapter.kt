/*
 * Reads and writes SubtitleUrls as a JSON object whose only known key, "urls", holds an array of
 * SubtitleUrl objects.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SubtitleUrlsJsonAdapter(moshi: Moshi) : JsonAdapter<SubtitleUrls>() {
  private val options: JsonReader.Options = JsonReader.Options.of("urls")

  /**
   * Built from the parameterized type List<SubtitleUrl>, so Moshi resolves an element adapter for
   * SubtitleUrl rather than a raw list adapter.
   */
  private val urlsAdapter: JsonAdapter<List<SubtitleUrl>?> =
      moshi.adapter<List<SubtitleUrl>?>(Types.newParameterizedType(List::class.java,
      SubtitleUrl::class.java), emptySet(), "urls")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("SubtitleUrls").append(')') }

  override fun fromJson(reader: JsonReader): SubtitleUrls {
    var urls: List<SubtitleUrl>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Index 0 is the only entry in options, so every other name hits -1 and is skipped with
        // its value; unknown keys never fail the parse.
        0 -> urls = urlsAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SubtitleUrls(
        urls = urls
    )
  }

  override fun toJson(writer: JsonWriter, value_: SubtitleUrls?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("urls")
    urlsAdapter.toJson(writer, value_.urls)
    writer.endObject()
  }
}
