/*
 * Converts JavascriptResource to and from a JSON object with the keys apiFramework and uri.
 * Reading matches each key against a fixed option list, decodes both values through one shared
 * string adapter and skips unknown keys. A field stays null when its key is absent or null.
 * Writing emits both keys in that order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class JavascriptResourceJsonAdapter(moshi: Moshi) : JsonAdapter<JavascriptResource>() {

    /**
     * The order here sets the indexes that selectName returns: apiFramework is 0 and uri is 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("apiFramework", "uri")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "apiFramework")

    override fun toString(): String {
        // The capacity equals the exact length of the result: 21 + 18 + 1 = 40 characters.
        return buildString(40) {
            append("GeneratedJsonAdapter(").append("JavascriptResource").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): JavascriptResource {
        var apiFramework: String? = null
        var uri: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> apiFramework = stringAdapter.fromJson(reader)
                1 -> uri = stringAdapter.fromJson(reader)
                -1 -> {
                    // selectName returned -1 for an unrecognised key, so its name and value are
                    // both discarded to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return JavascriptResource(
            apiFramework = apiFramework,
            uri = uri
        )
    }

    override fun toJson(writer: JsonWriter, value: JavascriptResource?) {

        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("apiFramework")
        stringAdapter.toJson(writer, value.apiFramework)
        writer.name("uri")
        stringAdapter.toJson(writer, value.uri)
        writer.endObject()
    }
}
