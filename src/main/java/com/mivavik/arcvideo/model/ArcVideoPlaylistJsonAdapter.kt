/*
 * Converts an ArcVideoPlaylist to and from a JSON object with three required keys. fromJson
 * matches each key against a fixed options table and sends its value to the right delegate
 * adapter. The string adapter is shared by playlistName and version, and the list adapter handles
 * the stream items. Unknown keys are skipped, while an explicit null or an absent required key
 * throws. toJson writes all three keys in a fixed order and rejects a null playlist.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
public class ArcVideoPlaylistJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ArcVideoPlaylist>() {
  /**
   * The order here fixes the indices that selectName returns (0 playlistName, 1 version, 2
   * playlistItems), so reordering these names needs matching changes to the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("playlistName",
      "version", "playlistItems")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "playlistName")

  private val listOfArcVideoStreamAdapter: JsonAdapter<List<ArcVideoStream>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ArcVideoStream::class.java),
      emptySet(), "playlistItems")

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ArcVideoPlaylist").append(')') }

  override fun fromJson(reader: JsonReader): ArcVideoPlaylist {
    // These locals stay null until their key is read, and an explicit JSON null throws inside the
    // loop, so a null left after the loop means the key never appeared.
    var playlistName: String? = null
    var version: String? = null
    var playlistItems: List<ArcVideoStream>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // If a key appears twice, the later value simply overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> playlistName = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("playlistName", "playlistName", reader)
        1 -> version = stringAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("version", "version", reader)
        2 -> playlistItems = listOfArcVideoStreamAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("playlistItems", "playlistItems", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, an object holding only playlistName and version gets through the loop but
    // throws missingProperty for playlistItems here.
    return ArcVideoPlaylist(
        playlistName = playlistName ?: throw Util.missingProperty("playlistName", "playlistName",
            reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        playlistItems = playlistItems ?: throw Util.missingProperty("playlistItems",
            "playlistItems", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: ArcVideoPlaylist?) {
    // A null playlist is rejected rather than written as JSON null; callers needing that must use
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("playlistName")
    stringAdapter.toJson(writer, value.playlistName)
    writer.name("version")
    stringAdapter.toJson(writer, value.version)
    writer.name("playlistItems")
    listOfArcVideoStreamAdapter.toJson(writer, value.playlistItems)
    writer.endObject()
  }
}
