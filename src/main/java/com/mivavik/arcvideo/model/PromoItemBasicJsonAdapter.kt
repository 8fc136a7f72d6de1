package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PromoItemBasicJsonAdapter(
  moshi: Moshi
) : JsonAdapter<PromoItemBasic>() {
  /**
   * Positions must line up with fromJson: "type" is 0 through "height" is 5.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("type", "version", "credits", "url", "width", "height")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * The nested Credits object is parsed by whatever adapter the Moshi instance holds for Credits.
   */
  private val creditsAdapter: JsonAdapter<Credits?> = moshi.adapter(Credits::class.java, emptySet(),
      "credits")

  /**
   * Boxed Int keeps JSON null as null; width and height share this adapter.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
      "width")

  override fun toString(): String = buildString(36) {
    append("GeneratedJsonAdapter(").append("PromoItemBasic").append(')')
  }

  override fun fromJson(reader: JsonReader): PromoItemBasic {
    var type: String? = null
    var version: String? = null
    var credits: Credits? = null
    var url: String? = null
    var width: Int? = null
    var height: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Later duplicates of a key replace earlier values.
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader)
        1 -> version = stringAdapter.fromJson(reader)
        2 -> credits = creditsAdapter.fromJson(reader)
        3 -> url = stringAdapter.fromJson(reader)
        4 -> width = integerAdapter.fromJson(reader)
        5 -> height = integerAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping only the name would leave its value to be misread as the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Absent keys stay null, so an empty object yields all-null fields.
    return PromoItemBasic(
        type = type,
        version = version,
        credits = credits,
        url = url,
        width = width,
        height = height
    )
  }

  override fun toJson(writer: JsonWriter, value_: PromoItemBasic?) {
    if (value_ == null) {
      // Fields may be null and are written as JSON null; the object itself may not be.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("credits")
    creditsAdapter.toJson(writer, value_.credits)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("width")
    integerAdapter.toJson(writer, value_.width)
    writer.name("height")
    integerAdapter.toJson(writer, value_.height)
    writer.endObject()
  }
}
