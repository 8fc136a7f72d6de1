package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PublishedByJsonAdapter(moshi: Moshi) : JsonAdapter<PublishedBy>() {

  /**
   * Order sets the indexes 0 to 2 used in fromJson's when branches.
   */
  private val options = JsonReader.Options.of("email", "name", "lastname")
  /**
   * One String adapter reads and writes all three fields.
   */
  private val stringAdapter = moshi.adapter<String?>(String::class.java, emptySet(),"email")

  override fun toString(): String = buildString(33) {
    append("GeneratedJsonAdapter(").append("PublishedBy").append(')')
  }

  override fun fromJson(reader: JsonReader): PublishedBy {
    var email: String? = null
    var name: String? = null
    var lastname: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> email = stringAdapter.fromJson(reader)
        1 -> name = stringAdapter.fromJson(reader)
        // If a key repeats, the last value read is kept.
        2 -> lastname = stringAdapter.fromJson(reader)
        -1 -> {
          reader.skipName() // Unknown name, skip it.
          // The value is skipped too, keeping the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys not present stay null.
    return PublishedBy(
        email = email,
        name = name,
        lastname = lastname
    )
  }

  override fun toJson(writer: JsonWriter, value_: PublishedBy?) {
    // Null field values are fine, but a null PublishedBy is not; use nullSafe() for that.
    if (value_ == null) throw NullPointerException(
        "value_ was null! Wrap in .nullSafe() to write nullable values."
    )
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("lastname")
    stringAdapter.toJson(writer, value_.lastname)
    writer.endObject()
  }
}
