/*
 * Converts Scheduling to and from a JSON object with a single "unknown" key. While reading, a
 * bitmask records whether that key appeared. If it did, the object is built through the plain
 * constructor. If it did not, Kotlin's default-argument constructor is used so the declared
 * default applies. Other keys are skipped, and writing always emits the key.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("SimplifyBooleanWithConstants")
class SchedulingJsonAdapter(moshi: Moshi) : JsonAdapter<Scheduling>() {
    private val options: JsonReader.Options = JsonReader.Options.of("unknown")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(
        String::class.java,
        emptySet(), "unknown"
    )

    override fun toString(): String {
        return buildString(32) {
            append("GeneratedJsonAdapter(").append("Scheduling").append(')')
        }
    }

    @Volatile private var cachedConstructor: Constructor<Scheduling>? = null

    override fun fromJson(reader: JsonReader): Scheduling {
        var unknown: String? = null
        // All bits start set, and a set bit means "use this parameter's default". An empty object
        // {} leaves -1 and so yields the default text.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    unknown = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull(
                            "unknown", "unknown", reader
                        )
                    // Clear the bit for the "unknown" parameter: it was present.
                    mask0 = mask0 and 0x00000001.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffe means bit 0 was cleared, so "unknown" was read and cannot be null here. Any
        // other mask goes through the defaults constructor.
        if (mask0 == 0xfffffffe.toInt()) {
            return Scheduling(
                unknown!!
            )
        } else {
            // The reflective lookup of the (String, int mask, marker) constructor runs on the
            // first call only and is then kept in the volatile field.
            val localConstructor: Constructor<Scheduling> = this.cachedConstructor
                ?: Scheduling::class.java.getDeclaredConstructor(String::class.java,
                Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.cachedConstructor = it }
            return localConstructor.newInstance(
                unknown,
                mask0,
                /* DefaultConstructorMarker */null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: Scheduling?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("unknown")
        stringAdapter.toJson(writer, value_.unknown)
        writer.endObject()
    }
}
