/*
 * Maps Stream to and from a JSON object with seven members. fromJson scans the members once and
 * sends each matched name to a per-type adapter taken from Moshi at construction, storing the
 * result in a local. Unknown names are skipped. After endObject it checks that height, width and
 * url were present. toJson writes all seven members back in a fixed order under their JSON names.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class StreamJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Stream>() {
    /**
     * selectName returns the position in this list, so the when branches 0 to 6 depend on this
     * order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "height",
            "width",
            "filesize",
            "stream_type",
            "url",
            "bitrate",
            "provider")

    /**
     * Primitive int serves the required height and width; the object-type adapter further down
     * serves the nullable bitrate.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "height")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "filesize")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "streamType")

    /**
     * url gets its own String adapter, apart from the one shared by streamType and provider,
     * although both are requested for String with no qualifiers.
     */
    private val urlAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "url")

    private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "bitrate")

    override fun toString(): String = "GeneratedJsonAdapter(Stream)"

    override fun fromJson(reader: JsonReader): Stream {
        var height: Int? = null
        var width: Int? = null
        var filesize: Long? = null
        var streamType: String? = null
        var url: String? = null
        var bitrate: Int? = null
        var provider: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null for a required field fails here with unexpectedNull before the rest
                    // of the object is read, as it does for width and url.
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height",
                            "height", reader)
                }
                1 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width",
                            "width", reader)
                }
                2 -> filesize = longAdapter.fromJson(reader)
                3 -> streamType = stringAdapter.fromJson(reader)
                4 -> {
                    url = urlAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url",
                            reader)
                }
                5 -> bitrate = integerAdapter.fromJson(reader)
                6 -> provider = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Optional fields left unset stay null. {"height":720,"width":1280,"url":"u","extra":1}
        // gives Stream(720, 1280, null, null, "u", null, null), with extra skipped; dropping width
        // instead throws missingProperty for width.
        return Stream(
                height = height ?: throw Util.missingProperty("height", "height", reader),
                width = width ?: throw Util.missingProperty("width", "width", reader),
                filesize = filesize,
                streamType = streamType,
                url = url ?: throw Util.missingProperty("url", "url", reader),
                bitrate = bitrate,
                provider = provider
        )
    }

    override fun toJson(writer: JsonWriter, value_: Stream?) {
        // Null input throws; nullSafe() is needed to write a null Stream.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("filesize")
        longAdapter.toJson(writer, value_.filesize)
        writer.name("stream_type")
        stringAdapter.toJson(writer, value_.streamType)
        writer.name("url")
        urlAdapter.toJson(writer, value_.url)
        writer.name("bitrate")
        integerAdapter.toJson(writer, value_.bitrate)
        writer.name("provider")
        stringAdapter.toJson(writer, value_.provider)
        writer.endObject()
    }
}
