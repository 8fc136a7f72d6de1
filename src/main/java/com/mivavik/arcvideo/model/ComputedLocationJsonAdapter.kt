/*
 * Converts a JSON object with string keys country, zip and dma to and from a ComputedLocation,
 * passing all three values through one shared String adapter. fromJson skips any other key along
 * with its value and keeps the last value of a repeated key. toJson always writes the three keys
 * in the same fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ComputedLocationJsonAdapter(moshi: Moshi) : JsonAdapter<ComputedLocation>() {
  /**
   * selectName returns the index of a matched name, so the branches 0, 1 and 2 below rely on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("country", "zip", "dma")
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "country")

  /**
   * Capacity 38 is the exact length of GeneratedJsonAdapter(ComputedLocation): 21 + 16 + 1.
   */
  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ComputedLocation").append(')') }

  override fun fromJson(reader: JsonReader): ComputedLocation {
    reader.beginObject()
    var country: String? = null
    var zip: String? = null
    var dma: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> country = stringAdapter.fromJson(reader)
        1 -> zip = stringAdapter.fromJson(reader)
        2 -> dma = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ComputedLocation(
        country = country,
        zip = zip,
        dma = dma
    )
  }

  override fun toJson(writer: JsonWriter, value_: ComputedLocation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("country")
    stringAdapter.toJson(writer, value_.country)
    writer.name("zip")
    stringAdapter.toJson(writer, value_.zip)
    writer.name("dma")
    stringAdapter.toJson(writer, value_.dma)
    writer.endObject()
  }
}
