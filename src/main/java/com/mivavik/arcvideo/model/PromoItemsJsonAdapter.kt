package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PromoItemsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PromoItems>() {
  /**
   * Only "basic" is recognised; every other key takes the -1 branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("basic")

  private val basicAdapter: JsonAdapter<PromoItemBasic?> = moshi.adapter(PromoItemBasic::class.java,
      emptySet(), "basic")

  override fun toString(): String = buildString(32) {
    append("GeneratedJsonAdapter(").append("PromoItems").append(')')
  }

  override fun fromJson(reader: JsonReader): PromoItems {
    var basic: PromoItemBasic? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for "basic" also leaves it null.
        0 -> basic = basicAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys, including nested objects, are skipped whole so parsing continues.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return PromoItems(
        basic = basic
    )
  }

  override fun toJson(writer: JsonWriter, value_: PromoItems?) {
    if (value_ == null) {
      // Callers must wrap with nullSafe() to write a null PromoItems.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("basic")
    basicAdapter.toJson(writer, value_.basic)
    writer.endObject()
  }
}
