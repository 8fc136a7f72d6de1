package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ProgramJsonAdapter(
  moshi: Moshi
  ): JsonAdapter<Program>() {
  /**
   * Index order here must match the when branches in fromJson: "id" is 0, "duration" is 6.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("id", "ansId", "name", "description", "url", "imageUrl", "duration")

  /**
   * One String adapter serves all six string fields; the "id" name only labels it.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "id")

  /**
   * javaObjectType gives the boxed Double, so JSON null reads back as null instead of failing.
   */
  private val doubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
      "duration")

  override fun toString(): String = buildString(29) {
    append("GeneratedJsonAdapter(").append("Program").append(')')
  }

  override fun fromJson(reader: JsonReader): Program {
    var id: String? = null
    var ansId: String? = null
    var name: String? = null
    var description: String? = null
    var url: String? = null
    var imageUrl: String? = null
    var duration: Double? = null
    reader.beginObject()
    // A repeated key overwrites the earlier value, so the last occurrence wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader)
        1 -> ansId = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        3 -> description = stringAdapter.fromJson(reader)
        4 -> url = stringAdapter.fromJson(reader)
        5 -> imageUrl = stringAdapter.fromJson(reader)
        6 -> duration = doubleAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both name and value must be skipped, or the next selectName would read the value as a
          // name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Keys never seen stay null; an empty object gives a Program with all fields null.
    return Program(
        id = id,
        ansId = ansId,
        name = name,
        description = description,
        url = url,
        imageUrl = imageUrl,
        duration = duration
    )
  }

  override fun toJson(writer: JsonWriter, value_: Program?) {
    if (value_ == null) {
      // Null fields are written as JSON null, but a null Program itself is rejected here.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("ansId")
    stringAdapter.toJson(writer, value_.ansId)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("description")
    stringAdapter.toJson(writer, value_.description)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("imageUrl")
    stringAdapter.toJson(writer, value_.imageUrl)
    writer.name("duration")
    doubleAdapter.toJson(writer, value_.duration)
    writer.endObject()
  }
}
