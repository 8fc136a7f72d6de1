/*
 * Reads and writes TypeParams as a JSON object with the keys country, zip and dma. One shared
 * String adapter handles all three values. fromJson skips unknown keys, and a key that is absent
 * leaves its field null. toJson always writes the three keys in the same order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TypeParamsJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TypeParams>() {

  private val options: JsonReader.Options = JsonReader.Options.of("country", "zip", "dma")

  /**
   * Shared by all three fields, since each is a nullable String.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "country")

  override fun toString(): String = "GeneratedJsonAdapter(TypeParams)"

  /**
   * There is no mask or reflective constructor here, because TypeParams declares no defaults. A
   * missing key just stays null, and a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): TypeParams {
    var country: String? = null
    var zip: String? = null
    var dma: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> country = stringAdapter.fromJson(reader)
        1 -> zip = stringAdapter.fromJson(reader)
        2 -> dma = stringAdapter.fromJson(reader)
        else -> {}
      }
    }
    reader.endObject()
    return TypeParams(
        country = country,
        zip = zip,
        dma = dma
    )
  }

  override fun toJson(writer: JsonWriter, value_: TypeParams?) {
    // Null is refused here; wrapping the adapter with nullSafe() makes it write JSON null instead.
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
