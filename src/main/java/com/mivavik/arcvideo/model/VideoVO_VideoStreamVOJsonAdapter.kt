/*
 * Converts a VideoVO.VideoStreamVO to and from a JSON object with nine keys: four integer fields
 * and five string fields. Reading matches each key against a fixed name table and stores its value
 * in a local variable. The object is built only after the closing brace is reached. Writing emits
 * all nine keys in that same order. One string adapter and one integer adapter, both taken from
 * the Moshi instance at construction, serve every field, and no key is required.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_VideoStreamVOJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.VideoStreamVO>() {
    /**
     * A key's position in this list is the index selectName returns, so "bitrate" yields 1.
     * Reordering this list without changing the when branches in fromJson would store values in
     * the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("audioCodec", "bitrate",
            "fileSize", "height", "provider", "type", "url", "videoCodec", "width")

    /**
     * Shared by all five string fields; a single adapter instance is enough because it keeps no
     * per-field state here.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "audioCodec")
    /**
     * Uses the boxed Integer type to match the nullable Int? fields, and is shared by all four of
     * them.
     */
    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
         "bitrate")

    /**
     * The capacity 43 is the exact result length: 21 characters of prefix, 21 of type name and 1
     * for the parenthesis.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("VideoVO.VideoStreamVO").append(')')
    }

    /**
     * Each local starts null and stays null if its key never appears. A repeated key overwrites
     * the earlier value, so the last occurrence wins.
     */
    override fun fromJson(reader: JsonReader): VideoVO.VideoStreamVO {
        var audioCodec: String? = null
        var bitrate: Int? = null
        var fileSize: Int? = null
        var height: Int? = null
        var provider: String? = null
        var type: String? = null
        var url: String? = null
        var videoCodec: String? = null
        var width: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unmatched key has both its name and its whole value discarded, including
                    // nested objects or arrays, so extra keys do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> audioCodec = stringAdapter.fromJson(reader)
                1 -> bitrate = intAdapter.fromJson(reader)
                2 -> fileSize = intAdapter.fromJson(reader)
                3 -> height = intAdapter.fromJson(reader)
                4 -> provider = stringAdapter.fromJson(reader)
                5 -> type = stringAdapter.fromJson(reader)
                6 -> url = stringAdapter.fromJson(reader)
                7 -> videoCodec = stringAdapter.fromJson(reader)
                8 -> width = intAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return VideoVO.VideoStreamVO(audioCodec, bitrate, fileSize, height, provider, type, url, videoCodec,
        width)
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.VideoStreamVO?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each key is named before its value and in the same order as the options table; a null
        // field is handed to the adapter unchanged.
        writer.beginObject()
        writer.name("audioCodec")
        stringAdapter.toJson(writer, value_.audioCodec)
        writer.name("bitrate")
        intAdapter.toJson(writer, value_.bitrate)
        writer.name("fileSize")
        intAdapter.toJson(writer, value_.fileSize)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("provider")
        stringAdapter.toJson(writer, value_.provider)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("videoCodec")
        stringAdapter.toJson(writer, value_.videoCodec)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.endObject()
    }
}
