/*
 * Converts VideoVO.MetaConfig.Editor, which holds the email, lastname and name strings, to and
 * from a JSON object through a single shared String adapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class VideoVO_MetaConfig_EditorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO.MetaConfig.Editor>() {
  /**
   * selectName returns 0 for "email", 1 for "lastname" and 2 for "name", matching the when
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("email", "lastname", "name")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "email")

  /**
   * 47 is 21 for the prefix, plus 25 for "VideoVO.MetaConfig.Editor", plus 1 for the parenthesis.
   */
  public override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("VideoVO.MetaConfig.Editor").append(')') }

  /**
   * Reads names in any order and skips unknown ones. Any of the three that is absent reaches the
   * constructor as null, and a repeated name keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): VideoVO.MetaConfig.Editor {
    var email: String? = null
    var lastname: String? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> email = stringAdapter.fromJson(reader)
        1 -> lastname = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoVO.MetaConfig.Editor(
        email = email,
        lastname = lastname,
        name = name
    )
  }

  /**
   * Throws for a null model. Otherwise it always emits all three names, even for null properties.
   */
  public override fun toJson(writer: JsonWriter, value_: VideoVO.MetaConfig.Editor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("email")
    stringAdapter.toJson(writer, value_.email)
    writer.name("lastname")
    stringAdapter.toJson(writer, value_.lastname)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
