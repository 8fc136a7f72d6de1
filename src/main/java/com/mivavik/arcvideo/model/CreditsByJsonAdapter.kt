/*
 * Reads and writes CreditsBy as a JSON object with string keys type, name and org, using one
 * shared String adapter for all three. Keys not listed are skipped with their values, a missing
 * key leaves its property null, and a repeated key keeps its last value.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CreditsByJsonAdapter(moshi: Moshi) : JsonAdapter<CreditsBy>() {
  /**
   * Order matters: selectName returns 0 for type, 1 for name and 2 for org, matching the when
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "name", "org")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * 31 is the length of GeneratedJsonAdapter(CreditsBy): 21 + 9 + 1.
   */
  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("CreditsBy").append(')') }

  override fun fromJson(reader: JsonReader): CreditsBy {
    reader.beginObject()
    var type: String? = null
    var name: String? = null
    var org: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader)
        1 -> name = stringAdapter.fromJson(reader)
        2 -> org = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreditsBy(
        type = type,
        name = name,
        org = org
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreditsBy?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("org")
    stringAdapter.toJson(writer, value_.org)
    writer.endObject()
  }
}
