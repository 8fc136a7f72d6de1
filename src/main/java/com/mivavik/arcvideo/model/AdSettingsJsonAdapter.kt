/*
 * Converts AdSettings to and from a JSON object with the keys "enabled", "url", "tag",
 * "encodingStatus" and "slate". fromJson matches each name by index against the options table,
 * skips unknown keys, and keeps the last value of a repeated key. toJson writes all five keys in
 * table order and passes the nested Slate to its own adapter. The three String fields share one
 * adapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AdSettingsJsonAdapter(moshi: Moshi) : JsonAdapter<AdSettings>() {

    /**
     * Branch numbers 0 to 4 in fromJson follow this order.
     */
    private val options = JsonReader.Options.of("enabled", "url", "tag", "encodingStatus", "slate")
    private val booleanAdapter = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "enabled")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "url")
    private val slateAdapter = moshi.adapter<Slate>(Slate::class.java, emptySet(), "slate")

    override fun fromJson(reader: JsonReader): AdSettings? {
        var enabled: Boolean? = null
        var url: String? = null
        var tag: String? = null
        var encodingStatus: String? = null
        var slate: Slate? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for "enabled" stops the read here with an error naming the
                    // field, since the constructor takes a non-null Boolean.
                    enabled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("enabled", "enabled", reader)
                }
                1 -> url = stringAdapter.fromJson(reader)
                2 -> tag = stringAdapter.fromJson(reader)
                3 -> encodingStatus = stringAdapter.fromJson(reader)
                4 -> slate = slateAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only enabled is checked for absence. An object without "enabled" throws a
        // missing-property error, while the other fields simply stay null, so {"enabled":true}
        // yields AdSettings(true, null, null, null, null).
        return AdSettings(enabled ?: throw Util.missingProperty("enabled", "enabled", reader), url, tag, encodingStatus, slate)
    }

    override fun toJson(writer: JsonWriter, value: AdSettings?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("enabled")
        booleanAdapter.toJson(writer, value.enabled)
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("tag")
        stringAdapter.toJson(writer, value.tag)
        writer.name("encodingStatus")
        stringAdapter.toJson(writer, value.encodingStatus)
        writer.name("slate")
        slateAdapter.toJson(writer, value.slate)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdSettings)"
}
