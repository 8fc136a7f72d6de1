/*
 * Converts Website to and from JSON with the keys id, primary and sections. Unlike the other
 * fields, primary is a non-null Boolean, so reading fails if its value is JSON null or if the key
 * is missing. id and sections may be absent or null. Sections are read through a List<Section>
 * adapter obtained from Moshi, which handles each element in turn.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class WebsiteJsonAdapter(moshi: Moshi) : JsonAdapter<Website>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "primary",
            "sections")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "id")
    /**
     * Uses the primitive boolean type, so this adapter's result type is non-null Boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
        emptySet(),
        "primary")
    /**
     * Requests an adapter for the parameterized type List<Section> rather than a raw List, so
     * elements are decoded as Section.
     */
    private val sectionListAdapter: JsonAdapter<List<Section>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, Section::class.java), emptySet(),
            "sections")

    /**
     * The capacity 29 matches the result: 21 prefix characters, 7 for "Website" and 1 parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Website").append(')')
    }

    override fun fromJson(reader: JsonReader): Website {
        var id: String? = null
        // Kept nullable here only so the code after the loop can tell whether the key was ever
        // seen.
        var primary: Boolean? = null
        var sections: List<Section>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader)
                1 -> {
                    // A JSON null for "primary" fails immediately rather than leaving the value
                    // unset.
                    primary = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "primary",
                            "primary", reader)
                }
                2 -> sections = sectionListAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // If "primary" never appeared, missingProperty throws only after the whole object has been
        // consumed, including any skipped keys.
        return Website(id, primary ?: throw Util.missingProperty("primary", "primary",
                reader), sections)
    }

    override fun toJson(writer: JsonWriter, value_: Website?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("primary")
        booleanAdapter.toJson(writer, value_.primary)
        writer.name("sections")
        sectionListAdapter.toJson(writer, value_.sections)
        writer.endObject()
    }
}
