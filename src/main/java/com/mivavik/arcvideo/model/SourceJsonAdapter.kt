/*
 * Reads and writes Source as a JSON object with name, system and edit_url members, all optional
 * strings. fromJson collects matched values in locals, skips unknown members, and builds the
 * Source after endObject. toJson writes the three members back in a fixed order, using edit_url as
 * the JSON name for editUrl.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SourceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Source>() {
    /**
     * fromJson's branches 0 to 2 follow this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "name",
            "system",
            "edit_url")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "name")

    override fun toString(): String = "GeneratedJsonAdapter(Source)"

    override fun fromJson(reader: JsonReader): Source {
        var name: String? = null
        var system: String? = null
        var editUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                1 -> system = stringAdapter.fromJson(reader)
                2 -> editUrl = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No member is required, so an empty object {} gives Source(null, null, null), and a
        // repeated name keeps its last value.
        return Source(
                name = name,
                system = system,
                editUrl = editUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: Source?) {
        // A null Source throws here; wrap the adapter in nullSafe() to allow it.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("system")
        stringAdapter.toJson(writer, value_.system)
        writer.name("edit_url")
        stringAdapter.toJson(writer, value_.editUrl)
        writer.endObject()
    }
}
