/*
 * Reads and writes Section as a JSON object with the keys "id" and "primary". Keys are matched by
 * their position in the options list, so the when branches must follow that order. An id may be
 * null or absent, but primary must be present and non-null or reading fails.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("SimplifyBooleanWithConstants")
class SectionJsonAdapter(moshi: Moshi) : JsonAdapter<Section>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "primary")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "id"
    )
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType!!, emptySet(),
        "primary"
    )

    override fun toString(): String {
        return buildString(29) {
            append("GeneratedJsonAdapter(").append("Section").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Section {
        var id: String? = null
        var primary: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader)
                // A JSON null for primary is rejected at once, before the end of the object is
                // reached.
                1 -> primary = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                        "primary", "primary", reader
                    )
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the primary key never appeared, the local stays null and is reported as a missing
        // property. For example, {"id":"a"} throws here.
        return Section(id, primary ?: throw Util.missingProperty("primary",
            "primary", reader
        ))
    }

    override fun toJson(writer: JsonWriter, value_: Section?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Both keys are written in declaration order. A null Section is rejected above.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("primary")
        booleanAdapter.toJson(writer, value_.primary)
        writer.endObject()
    }
}
