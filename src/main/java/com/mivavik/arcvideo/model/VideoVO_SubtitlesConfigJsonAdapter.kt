package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.model.VideoVO.SubtitlesConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_SubtitlesConfigJsonAdapter(moshi: Moshi) : JsonAdapter<SubtitlesConfig>() {
  /**
   * These names also decide which key fills each field. For example, a "logoUrl" key returns index
   * 1 and sets logoUrl.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("linkUrl", "logoUrl",
      "sponsoredVideo")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "linkUrl")

  /**
   * This adapter serves only sponsoredVideo, reading it as true, false or null.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "sponsoredVideo")

  override fun toString(): String = "GeneratedJsonAdapter(VideoVO.SubtitlesConfig)"

  /**
   * Keys may arrive in any order, since each value is matched by name. Missing keys leave null,
   * and a repeated key keeps its last value.
   */
  override fun fromJson(reader: JsonReader): SubtitlesConfig {
    var linkUrl: String? = null
    var logoUrl: String? = null
    var sponsoredVideo: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> linkUrl = stringAdapter.fromJson(reader)
        1 -> logoUrl = stringAdapter.fromJson(reader)
        2 -> sponsoredVideo = booleanAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unrecognised entries are consumed whole, including nested objects or arrays, so
          // decoding continues with the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The config is built only after endObject has confirmed that the whole object was read.
    return SubtitlesConfig(
        linkUrl = linkUrl,
        logoUrl = logoUrl,
        sponsoredVideo = sponsoredVideo
    )
  }

  override fun toJson(writer: JsonWriter, value_: SubtitlesConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Output order is always linkUrl, logoUrl, sponsoredVideo, whatever order the input used.
    writer.beginObject()
    writer.name("linkUrl")
    stringAdapter.toJson(writer, value_.linkUrl)
    writer.name("logoUrl")
    stringAdapter.toJson(writer, value_.logoUrl)
    writer.name("sponsoredVideo")
    booleanAdapter.toJson(writer, value_.sponsoredVideo)
    writer.endObject()
  }
}
