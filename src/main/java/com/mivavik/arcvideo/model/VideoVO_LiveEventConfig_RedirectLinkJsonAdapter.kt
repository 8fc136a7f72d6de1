/*
 * Converts VideoVO.LiveEventConfig.RedirectLink to and from JSON. One String adapter is shared by
 * title and url, and reading and writing follow the same index-matched pattern as the other model
 * adapters here.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class VideoVO_LiveEventConfig_RedirectLinkJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO.LiveEventConfig.RedirectLink>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  /**
   * 58 is 21 prefix characters, plus 36 for the class name, plus the closing parenthesis.
   */
  public override fun toString(): String = buildString(58) {
      append("GeneratedJsonAdapter(").append("VideoVO.LiveEventConfig.RedirectLink").append(')') }

  /**
   * Unknown names are skipped and missing ones stay null, so an empty object gives a RedirectLink
   * with both title and url null. A repeated name keeps its last value.
   */
  public override fun fromJson(reader: JsonReader):
      VideoVO.LiveEventConfig.RedirectLink {
    var title: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = stringAdapter.fromJson(reader)
        1 -> url = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoVO.LiveEventConfig.RedirectLink(
        title = title,
        url = url
    )
  }

  public override fun toJson(writer: JsonWriter,
      value_: VideoVO.LiveEventConfig.RedirectLink?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
