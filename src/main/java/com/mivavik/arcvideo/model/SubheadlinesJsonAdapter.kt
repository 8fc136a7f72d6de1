/*
 * Reads and writes Subheadlines as a JSON object holding one optional string, basic. fromJson
 * skips every other member and builds the object after endObject, so {} and {"other":1} both give
 * Subheadlines(null). toJson writes the basic member alone.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SubheadlinesJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Subheadlines>() {
    private val options: JsonReader.Options = JsonReader.Options.of("basic")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "basic")

    override fun toString(): String = "GeneratedJsonAdapter(Subheadlines)"

    override fun fromJson(reader: JsonReader): Subheadlines {
        var basic: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If basic appears more than once, the last value read wins.
                0 -> basic = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Subheadlines(
                basic = basic
        )
    }

    override fun toJson(writer: JsonWriter, value_: Subheadlines?) {
        // A null Subheadlines is refused; use nullSafe() to write nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("basic")
        stringAdapter.toJson(writer, value_.basic)
        writer.endObject()
    }
}
