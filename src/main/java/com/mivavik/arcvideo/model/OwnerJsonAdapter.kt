/*
 * Converts Owner to and from a JSON object whose only recognised key is name. Reading decodes name
 * with a nullable string adapter and skips every other key. name stays null when its key is absent
 * or null. Writing throws on a null Owner and otherwise emits the name key.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OwnerJsonAdapter(moshi: Moshi) : JsonAdapter<Owner>() {

    private val options: JsonReader.Options = JsonReader.Options.of("name")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "name")

    override fun toString(): String {
        // The capacity equals the length of the built text: 21 + 5 + 1 = 27.
        return buildString(27) {
            append("GeneratedJsonAdapter(").append("Owner").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Owner {
        var name: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> name = stringAdapter.fromJson(reader)
                -1 -> {
                    // An unrecognised key and its whole value are dropped.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Owner(name = name)
    }

    override fun toJson(writer: JsonWriter, value: Owner?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.endObject()
    }
}
