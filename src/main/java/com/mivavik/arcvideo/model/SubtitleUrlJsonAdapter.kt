/*
 * Converts SubtitleUrl to and from a JSON object with optional "format" and "url" strings, reading
 * keys in any order and writing both keys in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubtitleUrlJsonAdapter(moshi: Moshi) : JsonAdapter<SubtitleUrl>() {
  /**
   * The branch numbers in fromJson follow this order ("format" is 0, "url" is 1), so reordering
   * here swaps the fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("format", "url")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter<String?>(String::class.java, emptySet(), "format")

  /**
   * Capacity 33 is the exact length: 21 characters of prefix, 11 of the name, and one parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("SubtitleUrl").append(')') }

  override fun fromJson(reader: JsonReader): SubtitleUrl {
    var format: String? = null
    var url: String? = null
    reader.beginObject()
    // A missing key leaves its field null, and a repeated key keeps its last value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> format = stringAdapter.fromJson(reader)
        1 -> url = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SubtitleUrl(
        format = format,
        url = url
    )
  }

  override fun toJson(writer: JsonWriter, value_: SubtitleUrl?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("format")
    stringAdapter.toJson(writer, value_.format)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
