/*
 * Reads and writes Site as a JSON object whose six keys map one to one onto its properties. One
 * string adapter serves all five text fields, and a boxed boolean adapter serves primary, so any
 * field may be null. Keys missing from the input leave their local null, and unknown keys are
 * skipped, so absent data never causes a failure.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("SimplifyBooleanWithConstants")
class SiteJsonAdapter(moshi: Moshi) : JsonAdapter<Site>() {
    /**
     * Each name's position here is the index that selectName returns, and the when branches below
     * match on it. "_id" sits at index 1 and feeds id.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "_id", "version",
        "name", "path", "primary"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "type"
    )
    /**
     * The object type, not the primitive one, lets a JSON null come back as null instead of
     * failing.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(
        Boolean::class.javaObjectType, emptySet(),
        "primary"
    )

    override fun toString(): String {
        return buildString(26) {
            append("GeneratedJsonAdapter(").append("Site").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Site {
        var type: String? = null
        var id: String? = null
        var version: String? = null
        var name: String? = null
        var path: String? = null
        var primary: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A key seen twice keeps its last value, because each read overwrites the local.
                0 -> type = stringAdapter.fromJson(reader)
                1 -> id = stringAdapter.fromJson(reader)
                2 -> version = stringAdapter.fromJson(reader)
                3 -> name = stringAdapter.fromJson(reader)
                4 -> path = stringAdapter.fromJson(reader)
                5 -> primary = booleanAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Site(
            type,
            id,
            version,
            name,
            path,
            primary
        )
    }

    override fun toJson(writer: JsonWriter, value_: Site?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        // Writing uses "_id" so that fromJson can read the output back.
        writer.name("_id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("path")
        stringAdapter.toJson(writer, value_.path)
        writer.name("primary")
        booleanAdapter.toJson(writer, value_.primary)
        writer.endObject()
    }
}
