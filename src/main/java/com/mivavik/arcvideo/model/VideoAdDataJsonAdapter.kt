/*
 * Converts VideoAdData objects to and from JSON, where any of the five keys may be absent or null.
 * fromJson reads known keys into locals and clears one bit of a mask for each key it sees. After
 * the object closes, the mask decides between calling the plain constructor and calling a
 * reflective one that fills defaults for the keys not seen. The reflective constructor is looked
 * up on first need and kept in constructorRef for later calls. toJson writes all five keys in a
 * fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import kotlin.collections.emptySet

class VideoAdDataJsonAdapter(moshi: Moshi) : JsonAdapter<VideoAdData>() {
    /**
     * Positions 0 to 4 here map to bits 1, 2, 4, 8 and 16 of the mask in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("manifestUrl", "trackingUrl",
            "adAvails", "error", "sessionId")

    /**
     * This nullable String adapter is shared by manifestUrl, trackingUrl and sessionId, so an
     * explicit JSON null is stored rather than rejected.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "manifestUrl")

    private val adAvailsAdapter: JsonAdapter<AvailList?> = moshi.adapter(AvailList::class.java,
            emptySet(), "adAvails")

    private val errorAdapter: JsonAdapter<Error?> = moshi.adapter(Error::class.java, emptySet(),
            "error")

    /**
     * It is volatile so that a constructor stored by one thread is visible to others. Two threads
     * may both look it up first, and either one stores an equivalent reference.
     */
    @Volatile
    private var constructorRef: Constructor<VideoAdData>? = null

    /**
     * 33 is 21 prefix characters, plus 11 for VideoAdData, plus the closing parenthesis.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("VideoAdData").append(')')
    }

    override fun fromJson(reader: JsonReader): VideoAdData {
        var manifestUrl: String? = null
        var trackingUrl: String? = null
        var adAvails: AvailList? = null
        var error: Error? = null
        var sessionId: String? = null
        // A set bit marks a property that was not read and takes its default value
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys and their values are skipped without changing the mask.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // Reading a key clears its bit even when the value is null, so an explicit
                    // null counts as present and is passed on instead of the default.
                    manifestUrl = stringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }
                1 -> {
                    trackingUrl = stringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
                2 -> {
                    adAvails = adAvailsAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                3 -> {
                    error = errorAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }
                4 -> {
                    sessionId = stringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }
            }
        }
        reader.endObject()
        // -32 is -1 with its low five bits cleared, which means every key was read. For example,
        // reading only manifestUrl and sessionId gives -1 and ~1 and ~16 = -18, which falls
        // through to the reflective path.
        if (mask == -32) {
            return VideoAdData(
                    manifestUrl = manifestUrl,
                    trackingUrl = trackingUrl,
                    adAvails = adAvails,
                    error = error,
                    sessionId = sessionId
            )
        }
        // The looked-up constructor takes the five values, then the int mask, then a parameter of
        // the marker type, and is found by that exact signature.
        val localConstructorRef = constructorRef
            ?: VideoAdData::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    AvailList::class.java, Error::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also {
                    constructorRef = it
                }
        // The trailing null fills the marker parameter. Each set bit in mask makes the constructor
        // use that property's declared default instead of the value passed.
        return localConstructorRef.newInstance(
            manifestUrl,
            trackingUrl,
            adAvails,
            error,
            sessionId,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoAdData?) {
        // Null cannot be written directly. A caller must wrap the adapter with nullSafe to get
        // null output.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Every key is written, null-valued ones included, in the same order as options.
        writer.name("manifestUrl")
        stringAdapter.toJson(writer, value_.manifestUrl)
        writer.name("trackingUrl")
        stringAdapter.toJson(writer, value_.trackingUrl)
        writer.name("adAvails")
        adAvailsAdapter.toJson(writer, value_.adAvails)
        writer.name("error")
        errorAdapter.toJson(writer, value_.error)
        writer.name("sessionId")
        stringAdapter.toJson(writer, value_.sessionId)
        writer.endObject()
    }
}
