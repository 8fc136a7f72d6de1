/*
 * Converts AdditionalProperties to and from a JSON object whose only known key is "advertising",
 * and its value goes through the Advertising adapter. fromJson skips every other key, so an object
 * with only unknown keys still yields AdditionalProperties(null). toJson writes that one key.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdditionalPropertiesJsonAdapter(moshi: Moshi) : JsonAdapter<AdditionalProperties>() {

    private val options = JsonReader.Options.of("advertising")
    private val advertisingAdapter = moshi.adapter<Advertising>(Advertising::class.java, emptySet(), "advertising")

    override fun fromJson(reader: JsonReader): AdditionalProperties? {
        var advertising: Advertising? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> advertising = advertisingAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AdditionalProperties(advertising)
    }

    override fun toJson(writer: JsonWriter, value: AdditionalProperties?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("advertising")
        advertisingAdapter.toJson(writer, value.advertising)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdditionalProperties)"
}
