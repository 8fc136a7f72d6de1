/*
 * Converts Revision to and from a JSON object with Moshi, using one string adapter for the only
 * key, "published". Unlike the other model adapters, nothing is required: an absent key leaves
 * published null, and the value read is stored without a null check. Unknown keys are skipped, and
 * toJson refuses a null Revision.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("DEPRECATION", "unused")
class RevisionJsonAdapter(
    moshi: Moshi,
    ) : JsonAdapter<Revision>() {
    private val options: JsonReader.Options = JsonReader.Options.of("published")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "published")

    override fun toString(): String {
        // Capacity 30 is the exact length: 21 characters for "GeneratedJsonAdapter(", 8 for
        // "Revision" and 1 for ')'.
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("Revision")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Revision {
        reader.beginObject()
        var published: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // No unexpectedNull check here, because published is nullable; whatever the string
                // adapter returns is kept.
                0 -> published = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No missingProperty check either, so an empty object {} produces a Revision with
        // published equal to null.
        return Revision(
            published = published
        )
    }

    override fun toJson(writer: JsonWriter, value: Revision?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("published")
        stringAdapter.toJson(writer, value.published)
        writer.endObject()
    }
}
