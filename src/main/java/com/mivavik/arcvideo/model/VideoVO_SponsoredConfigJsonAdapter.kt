/*
 * Converts a SubtitlesConfig to and from a JSON object using Moshi. fromJson matches each key to
 * an index in a fixed options table, reads the value with a String or Boolean adapter, and builds
 * the config once the object closes. toJson writes the same three keys in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.model.VideoVO.SponsoredConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_SponsoredConfigJsonAdapter(moshi: Moshi) : JsonAdapter<SponsoredConfig>() {
  /**
   * The position of each name sets the index that selectName returns. Indices 0, 1 and 2 match the
   * when branches in fromJson, so reordering these names changes which field each key fills.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("linkUrl", "logoUrl",
      "sponsoredVideo")

  /**
   * One nullable String adapter reads and writes both linkUrl and logoUrl. The "linkUrl" argument
   * is only the name passed to Moshi.
   */
  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "linkUrl")

  /**
   * The boxed Boolean type lets the field hold null as well as true or false.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "sponsoredVideo")

  override fun toString(): String = "GeneratedJsonAdapter(VideoVO.SponsoredConfig)"

  /**
   * A key that is missing leaves its field null. If a key appears twice, the later value
   * overwrites the earlier one: two "logoUrl" entries give the second.
   */
  override fun fromJson(reader: JsonReader): SponsoredConfig {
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
          // The value must be skipped after the name, or the next hasNext and selectName would
          // read that value as if it were a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SponsoredConfig(
        linkUrl = linkUrl,
        logoUrl = logoUrl,
        sponsoredVideo = sponsoredVideo
    )
  }

  override fun toJson(writer: JsonWriter, value_: SponsoredConfig?) {
    // A null config throws instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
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
