/*
 * Converts PostObject to and from a JSON object with the keys manifestUrl and trackingUrl, both
 * required strings. Reading decodes each value through one shared string adapter and skips other
 * keys. It fails in two ways: a key whose value is JSON null throws as soon as it is read, and a
 * key that never appears throws once the object is closed. Writing emits both keys in declaration
 * order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PostObjectJsonAdapter(moshi: Moshi) : JsonAdapter<PostObject>() {

    /**
     * Index 0 is manifestUrl and index 1 is trackingUrl, matching the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("manifestUrl", "trackingUrl")

    /**
     * This one adapter serves both URL properties.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "manifestUrl")

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("PostObject").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): PostObject {
        var manifestUrl: String? = null
        var trackingUrl: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    manifestUrl = stringAdapter.fromJson(reader)
                    // An explicit null is refused here rather than stored, because the constructor
                    // needs non-null strings.
                    if (manifestUrl == null) {
                        throw Util.unexpectedNull(
                            "manifestUrl",
                            "manifestUrl",
                            reader
                        )
                    }
                }

                1 -> {
                    trackingUrl = stringAdapter.fromJson(reader)
                    if (trackingUrl == null) {
                        throw Util.unexpectedNull(
                            "trackingUrl",
                            "trackingUrl",
                            reader
                        )
                    }
                }

                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"manifestUrl":"a"} reaches this point with trackingUrl still null, so
        // missingProperty for trackingUrl is thrown.
        return PostObject(
            manifestUrl = manifestUrl ?: throw Util.missingProperty(
                "manifestUrl",
                "manifestUrl",
                reader
            ),
            trackingUrl = trackingUrl ?: throw Util.missingProperty(
                "trackingUrl",
                "trackingUrl",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: PostObject?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("manifestUrl")
        stringAdapter.toJson(writer, value.manifestUrl)
        writer.name("trackingUrl")
        stringAdapter.toJson(writer, value.trackingUrl)
        writer.endObject()
    }
}
