/*
 * Converts VideoAdAvail objects to and from JSON objects that must carry six keys. The constructor
 * takes Moshi once and gets child adapters for the ad list, for strings and for doubles, and
 * fromJson and toJson reuse them. fromJson puts each known key into a nullable local and builds
 * the object only after the closing brace, so key order in the input does not matter. toJson
 * writes the six keys back in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import kotlin.collections.emptySet

class VideoAdAvailJsonAdapter(moshi: Moshi) : JsonAdapter<VideoAdAvail>() {
    /**
     * selectName returns a key's position in this list, so this order must match the 0 to 5
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ads", "availId", "duration",
            "durationInSeconds", "startTime", "startTimeInSeconds")

    /**
     * The adapter is built from a parameterized List<AdInfo> type so that each element is read as
     * AdInfo.
     */
    private val adsAdapter: JsonAdapter<List<AdInfo>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, AdInfo::class.java), emptySet(),
            "ads")

    /**
     * One adapter serves availId, duration and startTime. The last argument only names the field
     * in error messages.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "availId")

    /**
     * One adapter serves both durationInSeconds and startTimeInSeconds.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.javaPrimitiveType,
            emptySet(), "durationInSeconds")

    /**
     * A capacity of 34 is the exact length of the result: 21 prefix characters, 12 for
     * VideoAdAvail and the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("VideoAdAvail").append(')')
    }

    override fun fromJson(reader: JsonReader): VideoAdAvail {
        var ads: List<AdInfo>? = null
        var availId: String? = null
        var duration: String? = null
        var durationInSeconds: Double? = null
        var startTime: String? = null
        var startTimeInSeconds: Double? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key that is not in options is dropped together with its whole value,
                    // nested or not, so extra JSON fields are ignored.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for any known key fails at once with unexpectedNull. If a key
                // appears twice, the later value overwrites the earlier one.
                0 -> ads = adsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ads", "ads",
                        reader)
                1 -> availId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("availId",
                        "availId", reader)
                2 -> duration = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("duration", "duration", reader)
                3 -> durationInSeconds = doubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("durationInSeconds", "durationInSeconds", reader)
                4 -> startTime = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("startTime", "startTime", reader)
                5 -> startTimeInSeconds = doubleAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("startTimeInSeconds", "startTimeInSeconds", reader)
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and fails here with missingProperty, so
        // all six are required. For example, an object with only ads and availId throws on
        // duration.
        return VideoAdAvail(
                ads = ads ?: throw Util.missingProperty("ads", "ads", reader),
                availId = availId ?: throw Util.missingProperty("availId", "availId", reader),
                duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
                durationInSeconds = durationInSeconds ?: throw
                        Util.missingProperty("durationInSeconds", "durationInSeconds", reader),
                startTime = startTime ?: throw Util.missingProperty("startTime", "startTime",
                        reader),
                startTimeInSeconds = startTimeInSeconds ?: throw
                        Util.missingProperty("startTimeInSeconds", "startTimeInSeconds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoAdAvail?) {
        // Null cannot be written directly. A caller that needs null output must wrap the adapter
        // with nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ads")
        adsAdapter.toJson(writer, value_.ads)
        writer.name("availId")
        stringAdapter.toJson(writer, value_.availId)
        writer.name("duration")
        stringAdapter.toJson(writer, value_.duration)
        writer.name("durationInSeconds")
        doubleAdapter.toJson(writer, value_.durationInSeconds)
        writer.name("startTime")
        stringAdapter.toJson(writer, value_.startTime)
        writer.name("startTimeInSeconds")
        doubleAdapter.toJson(writer, value_.startTimeInSeconds)
        writer.endObject()
    }
}
