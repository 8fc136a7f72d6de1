/*
 * Reads and writes Headlines as a JSON object with string keys basic and meta_title, and
 * meta_title fills metaTitle. Both values go through one String adapter. Unknown keys are skipped
 * with their values, and absent keys leave their properties null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class HeadlinesJsonAdapter(moshi: Moshi) : JsonAdapter<Headlines>() {
  /**
   * The JSON name meta_title, not the property name, is matched here; index 0 is basic and index 1
   * is meta_title.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("basic", "meta_title")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "basic")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("Headlines").append(')') }

  override fun fromJson(reader: JsonReader): Headlines {
    reader.beginObject()
    var basic: String? = null
    var metaTitle: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> basic = stringAdapter.fromJson(reader)
        1 -> metaTitle = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Headlines(
        basic = basic,
        metaTitle = metaTitle
    )
  }

  override fun toJson(writer: JsonWriter, value_: Headlines?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("basic")
    stringAdapter.toJson(writer, value_.basic)
    // The key written here must match the name read in options, or a round trip would lose
    // metaTitle.
    writer.name("meta_title")
    stringAdapter.toJson(writer, value_.metaTitle)
    writer.endObject()
  }
}
