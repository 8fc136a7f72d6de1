/*
 * Converts Slate objects to and from JSON objects with Moshi. fromJson walks the object's members
 * once. It matches each name against options and hands the value to the String or Int adapter that
 * was fetched from the Moshi instance at construction. Values wait in local variables until
 * endObject, and only then is the Slate built. toJson writes the six properties back under the
 * same JSON names in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SlateJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Slate>() {
    /**
     * selectName returns the position of a name in this list, so the numbered branches in fromJson
     * must move with any reordering here.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "id",
            "filename",
            "key",
            "bucket",
            "url",
            "duration")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "id")

    /**
     * Requested as the primitive int type, unlike the String fields, because duration has no null
     * state.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "duration")

    override fun toString(): String = "GeneratedJsonAdapter(Slate)"

    override fun fromJson(reader: JsonReader): Slate {
        var id: String? = null
        var filename: String? = null
        var key: String? = null
        var bucket: String? = null
        var url: String? = null
        var duration: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                1 -> filename = stringAdapter.fromJson(reader)
                2 -> key = stringAdapter.fromJson(reader)
                3 -> bucket = stringAdapter.fromJson(reader)
                4 -> url = stringAdapter.fromJson(reader)
                5 -> {
                    // A duration that is present but null is rejected at once instead of being
                    // treated as absent.
                    duration = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                            "duration", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing string members stay null, but a missing duration throws missingProperty:
        // {"duration":30} yields a Slate with only duration set, while {"id":"a"} fails. A
        // repeated name keeps the last value read.
        return Slate(
                id = id,
                filename = filename,
                key = key,
                bucket = bucket,
                url = url,
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Slate?) {
        // Null input is refused; callers that need nulls wrap the adapter in nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)
        writer.name("key")
        stringAdapter.toJson(writer, value_.key)
        writer.name("bucket")
        stringAdapter.toJson(writer, value_.bucket)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("duration")
        intAdapter.toJson(writer, value_.duration)
        writer.endObject()
    }
}
