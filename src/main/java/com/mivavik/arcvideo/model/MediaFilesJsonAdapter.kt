/*
 * Converts MediaFiles to and from a JSON object with the keys mezzanine and mediaFilesList.
 * Reading loops over the keys, decodes mezzanine with a string adapter and mediaFilesList with a
 * list-of-JSONObject adapter, and skips any other key. Both properties are required. An explicit
 * JSON null throws at once, and a missing key throws after the object closes. Writing emits the
 * two keys in the same order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.json.JSONObject

class MediaFilesJsonAdapter(moshi: Moshi) : JsonAdapter<MediaFiles>() {

    private val options: JsonReader.Options = JsonReader.Options.of("mezzanine", "mediaFilesList")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mezzanine")

    /**
     * Built from a parameterized List<JSONObject> type so that the element type reaches the
     * adapter lookup.
     */
    private val mediaFilesListAdapter: JsonAdapter<List<JSONObject>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, JSONObject::class.java),
            emptySet(),
            "mediaFilesList"
        )

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("MediaFiles").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): MediaFiles {
        // Nullable locals let the code after the loop tell an absent key apart from a decoded
        // value.
        var mezzanine: String? = null
        var mediaFilesList: List<JSONObject>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    mezzanine = stringAdapter.fromJson(reader)
                    // A key that is present with a JSON null value fails here, and the error names
                    // the property and the reader's position.
                    if (mezzanine == null) {
                        throw Util.unexpectedNull(
                            "mezzanine",
                            "mezzanine",
                            reader
                        )
                    }
                }

                1 -> {
                    mediaFilesList = mediaFilesListAdapter.fromJson(reader)
                    if (mediaFilesList == null) {
                        throw Util.unexpectedNull(
                            "mediaFilesList",
                            "mediaFilesList",
                            reader
                        )
                    }
                }

                -1 -> {
                    // An unknown key is skipped along with its value, so the next hasNext sees the
                    // following key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The elvis throws for a key that never appeared. A duplicate key simply overwrites the
        // earlier value.
        return MediaFiles(
            mezzanine = mezzanine ?: throw Util.missingProperty(
                "mezzanine",
                "mezzanine",
                reader
            ),
            mediaFilesList = mediaFilesList ?: throw Util.missingProperty(
                "mediaFilesList",
                "mediaFilesList",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value: MediaFiles?) {

        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("mezzanine")
        stringAdapter.toJson(writer, value.mezzanine)
        writer.name("mediaFilesList")
        mediaFilesListAdapter.toJson(writer, value.mediaFilesList)
        writer.endObject()
    }
}
