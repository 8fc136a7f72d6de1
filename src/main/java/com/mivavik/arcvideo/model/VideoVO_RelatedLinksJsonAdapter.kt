/*
 * Converts between a JSON object and VideoVO.RelatedLinks, a title and url pair, using one shared
 * String adapter for both values. fromJson fills each variable when its key is found and ignores
 * all other keys. toJson writes title and then url.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_RelatedLinksJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.RelatedLinks>() {

    /**
     * selectName returns 0 for title and 1 for url, matching the when branches below.
     */
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("title",
            "url")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "title")

    override fun toString(): String = buildString(42) {
                    append("GeneratedJsonAdapter(").append("VideoVO.RelatedLinks").append(')') }

    override fun fromJson(reader: JsonReader): VideoVO.RelatedLinks {
        var title: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated title key keeps only its last value, because the branch reassigns the
            // variable.
            when (reader.selectName(nameOptions)) {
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
        return VideoVO.RelatedLinks(
                title = title,
                url = url
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.RelatedLinks?) {
        // A null RelatedLinks throws, and nullSafe() is needed to write null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Both keys are emitted even when a property is null. The writer's serializeNulls setting
        // decides whether those null pairs appear.
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
