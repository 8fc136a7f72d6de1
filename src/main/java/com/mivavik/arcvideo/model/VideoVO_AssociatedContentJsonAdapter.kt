/*
 * Converts VideoVO.AssociatedContent to and from a JSON object with the two string keys contentId
 * and contentType, using one shared String delegate for both. Reading follows the same pattern as
 * the VideoVO adapter: known keys fill nullable locals, unknown keys are skipped, and missing keys
 * stay null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_AssociatedContentJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO.AssociatedContent>() {
  private val nameOptions: JsonReader.Options = JsonReader.Options.of("contentId", "contentType")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "contentId")

  /**
   * The capacity 47 is 21 characters for "GeneratedJsonAdapter(", 25 for
   * "VideoVO.AssociatedContent" and 1 for the parenthesis.
   */
  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("VideoVO.AssociatedContent").append(')')
  }

  override fun fromJson(reader: JsonReader): VideoVO.AssociatedContent {
      var contentId: String? = null
      var contentType: String? = null
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(nameOptions)) {
          0 -> contentId = stringAdapter.fromJson(reader)
          1 -> contentType = stringAdapter.fromJson(reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      return VideoVO.AssociatedContent(
          contentId = contentId,
          contentType = contentType
      )
  }

  /**
   * Writes both keys even when their values are null, subject to the writer's serializeNulls
   * setting. Like the VideoVO adapter, it throws on a null value.
   */
  override fun toJson(writer: JsonWriter, value_: VideoVO.AssociatedContent?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("contentId")
      stringAdapter.toJson(writer, value_.contentId)
      writer.name("contentType")
      stringAdapter.toJson(writer, value_.contentType)
      writer.endObject()
  }
}
