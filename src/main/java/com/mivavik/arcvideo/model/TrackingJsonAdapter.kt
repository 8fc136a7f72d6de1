/*
 * Maps a Tracking object to and from a JSON object whose only recognised property,
 * in_url_headline, becomes inUrlHeadline. The property is optional and nullable, so decoding never
 * fails for its absence.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class TrackingJsonAdapter(moshi: Moshi) : JsonAdapter<Tracking>() {
  /**
   * Capacity 30 is the exact length: 21 prefix characters, 8 for the type name and the closing
   * parenthesis.
   */
  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("Tracking").append(')') }

  private val options: JsonReader.Options = JsonReader.Options.of("in_url_headline")

  private val inUrlHeadlineAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "inUrlHeadline")

  public override fun fromJson(reader: JsonReader): Tracking {
    // An absent in_url_headline and an explicit null both leave this null, and neither raises an
    // error.
    var inUrlHeadline: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> inUrlHeadline = inUrlHeadlineAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Tracking(
        inUrlHeadline = inUrlHeadline
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Tracking?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The snake_case JSON name is written back, so fromJson can read this output and restore the
    // same value.
    writer.name("in_url_headline")
    inUrlHeadlineAdapter.toJson(writer, value_.inUrlHeadline)
    writer.endObject()
  }
}
