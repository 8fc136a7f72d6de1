/*
 * Converts between a JSON object and VideoVO.RelatedCategory, whose id, name and uuid are all
 * nullable strings handled by one String adapter from Moshi. fromJson accepts the keys in any
 * order and skips unknown ones. toJson always writes id, name and uuid, in that order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_RelatedCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.RelatedCategory>() {

    /**
     * This order fixes the selectName results: id is 0, name is 1 and uuid is 2.
     */
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("id",
            "name",
            "uuid")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * 45 is 21 + 23 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(45) {
                    append("GeneratedJsonAdapter(").append("VideoVO.RelatedCategory").append(')') }

    override fun fromJson(reader: JsonReader): VideoVO.RelatedCategory {
        var id: String? = null
        var name: String? = null
        var uuid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // For {"uuid":"x","extra":1}, uuid lands in branch 2, while extra returns -1 and is
            // skipped. That leaves id and name null.
            when (reader.selectName(nameOptions)) {
                0 -> id = stringAdapter.fromJson(reader)
                1 -> name = stringAdapter.fromJson(reader)
                2 -> uuid = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoVO.RelatedCategory(
                id = id,
                name = name,
                uuid = uuid
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.RelatedCategory?) {
        // A null RelatedCategory throws rather than being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.endObject()
    }
}
