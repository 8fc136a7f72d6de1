/*
 * Maps the Syndication model to and from a JSON object with one optional boolean, "search", and
 * ignores every other key when reading.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SyndicationJsonAdapter(moshi: Moshi) : JsonAdapter<Syndication>() {
  private val options: JsonReader.Options = JsonReader.Options.of("search")

  /**
   * javaObjectType asks for the boxed Boolean adapter, which matches the nullable Boolean? type
   * rather than primitive boolean.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "search")

  /**
   * Capacity 33 equals the string's length: 21 for the prefix, 11 for the name and one for the
   * parenthesis.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Syndication").append(')') }

  override fun fromJson(reader: JsonReader): Syndication {
    // Stays null when "search" is absent, and a repeated key keeps its last value.
    var search: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> search = booleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Syndication(
        search = search
    )
  }

  override fun toJson(writer: JsonWriter, value_: Syndication?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("search")
    booleanAdapter.toJson(writer, value_.search)
    writer.endObject()
  }
}
