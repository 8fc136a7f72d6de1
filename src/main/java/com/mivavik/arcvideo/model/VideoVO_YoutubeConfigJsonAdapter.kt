/*
 * Converts a VideoVO.YoutubeConfig to and from a JSON object with four keys: three strings read
 * through one shared string adapter, plus the category read as an integer. fromJson collects the
 * values into locals and builds the object after the closing brace. toJson writes the keys back in
 * the table's order. Every field is nullable and optional.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_YoutubeConfigJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.YoutubeConfig>() {
    /**
     * The index selectName returns is the key's position here, so "youtubeVideoCategory" lands in
     * branch 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("youtubePlaylistId",
            "youtubePlaylistItemId", "youtubeVideoCategory", "youtubeVideoId")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "youtubePlaylistId")
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "youtubeVideoCategory")

    /**
     * The capacity 43 matches the result: a 21-character prefix, a 21-character type name and one
     * closing parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("VideoVO.YoutubeConfig").append(')')
    }

    /**
     * A missing key leaves its field null. With duplicate keys, the last value read is kept.
     */
    override fun fromJson(reader: JsonReader): VideoVO.YoutubeConfig {
        var youtubePlaylistId: String? = null
        var youtubePlaylistItemId: String? = null
        var youtubeVideoCategory: Int? = null
        var youtubeVideoId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped together with their entire value, nested content
                    // included.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> youtubePlaylistId = stringAdapter.fromJson(reader)
                1 -> youtubePlaylistItemId = stringAdapter.fromJson(reader)
                2 -> youtubeVideoCategory = intAdapter.fromJson(reader)
                3 -> youtubeVideoId = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return VideoVO.YoutubeConfig(youtubePlaylistId, youtubePlaylistItemId, youtubeVideoCategory,
        youtubeVideoId)
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.YoutubeConfig?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each value is preceded by its key name, in the same order the options table lists them.
        writer.beginObject()
        writer.name("youtubePlaylistId")
        stringAdapter.toJson(writer, value_.youtubePlaylistId)
        writer.name("youtubePlaylistItemId")
        stringAdapter.toJson(writer, value_.youtubePlaylistItemId)
        writer.name("youtubeVideoCategory")
        intAdapter.toJson(writer, value_.youtubeVideoCategory)
        writer.name("youtubeVideoId")
        stringAdapter.toJson(writer, value_.youtubeVideoId)
        writer.endObject()
    }
}
