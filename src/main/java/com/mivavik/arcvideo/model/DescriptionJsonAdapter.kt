/*
 * Reads and writes Description as a JSON object with one string key, basic. Any other key is
 * skipped along with its value, a missing basic yields null, and toJson always emits the basic
 * key.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DescriptionJsonAdapter(moshi: Moshi) : JsonAdapter<Description>() {
  private val options: JsonReader.Options = JsonReader.Options.of("basic")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "basic")

  /**
   * 33 is the length of GeneratedJsonAdapter(Description): 21 + 11 + 1.
   */
  override fun toString(): String = buildString(33) {
      append("GeneratedJsonAdapter(").append("Description").append(')') }

  /**
   * beginObject throws if the next token is not an object, so a bare string or array fails here
   * instead of producing a Description.
   */
  override fun fromJson(reader: JsonReader): Description {
    reader.beginObject()
    var basic: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> basic = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Description(
        basic = basic
    )
  }

  override fun toJson(writer: JsonWriter, value_: Description?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("basic")
    stringAdapter.toJson(writer, value_.basic)
    writer.endObject()
  }
}
