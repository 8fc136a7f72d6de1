/*
 * Reads and writes Credits as a JSON object whose only known key, by, holds an array, and each
 * element is handled by the adapter Moshi supplies for CreditsBy. Other keys are skipped, and an
 * absent by leaves the list null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class CreditsJsonAdapter(moshi: Moshi) : JsonAdapter<Credits>() {
  private val options: JsonReader.Options = JsonReader.Options.of("by")
  /**
   * The parameterized List<CreditsBy> type lets Moshi build a collection adapter that hands every
   * element to the CreditsBy adapter.
   */
  private val creditsByListAdapter: JsonAdapter<List<CreditsBy>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CreditsBy::class.java), emptySet(), "by")

  /**
   * 29 is the length of GeneratedJsonAdapter(Credits): 21 + 7 + 1.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Credits").append(')') }

  override fun fromJson(reader: JsonReader): Credits {
    reader.beginObject()
    var by: List<CreditsBy>? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> by = creditsByListAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Credits(
        by = by
    )
  }

  override fun toJson(writer: JsonWriter, value_: Credits?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("by")
    creditsByListAdapter.toJson(writer, value_.by)
    writer.endObject()
  }
}
