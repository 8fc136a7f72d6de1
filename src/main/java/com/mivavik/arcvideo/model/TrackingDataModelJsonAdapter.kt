/*
 * Converts TrackingDataModel to and from a JSON object with Moshi. Each delegate adapter is built
 * once from the supplied Moshi and reused for every field of its type. fromJson reads keys in any
 * order into nullable locals. It then builds the model with the primary constructor when "handled"
 * was present, or else through a reflected default-argument constructor cached in constructorRef.
 * toJson writes all eight keys in one fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackingDataModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TrackingDataModel>() {
    /**
     * Each name's position is the index selectName returns, so this order must match branches 0 to
     * 7 in fromJson; unlisted names yield -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("availId",
            "timestamp", "adInfo", "isLast", "handled", "count", "total", "trackingEvent")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "availId")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "timestamp")

    private val adInfoAdapter: JsonAdapter<AdInfo> = moshi.adapter(AdInfo::class.java, emptySet(),
            "adInfo")

    /**
     * Shared by isLast and handled, as intAdapter below serves both count and total.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
            emptySet(), "isLast")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "count")

    private val trackingEventAdapter: JsonAdapter<TrackingEvent> = moshi.adapter(TrackingEvent::class.java,
            emptySet(), "trackingEvent")

    @Volatile
    private var constructorRef: Constructor<TrackingDataModel>? = null

    override fun toString(): String {
        // 39 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 17 for
        // "TrackingDataModel" and 1 for ")".
        return buildString(39) {
            append("GeneratedJsonAdapter(").append("TrackingDataModel").append(')')
        }
    }
    override fun fromJson(reader: JsonReader): TrackingDataModel {
        // Starts as false so the reflective path has a non-null value for the primitive parameter;
        // havinHandledData, not this value, records whether the key was read.
        var handled: Boolean? = false
        reader.beginObject()
        var havinHandledData = false
        var availId: String? = null
        var timestamp: Long? = null
        var adInfo: AdInfo? = null
        var isLast: Boolean? = null
        var count: Int? = null
        var total: Int? = null
        var trackingEvent: TrackingEvent? = null
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, since each branch just reassigns its
            // local.
            when (reader.selectName(options)) {
                -1 -> {
                // Unknown name, skip it.
                reader.skipName()
                reader.skipValue()
                }
                0 -> {
                // An explicit JSON null fails here with unexpectedNull, while an absent key is
                // reported by missingProperty only after the whole object is read.
                availId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("availId",
                       "availId", reader)
                }
                1 -> {
                timestamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timestamp",
                        "timestamp", reader)
                }
                2 -> {
                adInfo = adInfoAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adInfo",
                        "adInfo", reader)
                }
                3 -> {
                isLast = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isLast",
                        "isLast", reader)
                }
                4 -> {
                handled = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("handled",
                        "handled", reader)
                havinHandledData = true
                }
                5 -> {
                count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
                        reader)
                }
                6 -> {
                total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total", "total",
                        reader)
                }
                7 -> {
                trackingEvent = trackingEventAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("trackingEvent", "trackingEvent", reader)
                }
            }
        }
        reader.endObject()
        // An object with every key but "handled" takes the else branch, and adding "handled":true
        // selects this one; in both branches any other absent key throws missingProperty.
        if (havinHandledData) {
            // handled!! cannot fail, because havinHandledData is set only after handled got a
            // non-null value.
            return TrackingDataModel(
                    availId = availId ?: throw Util.missingProperty("availId", "availId",
                            reader),
                    timestamp = timestamp ?: throw Util.missingProperty("timestamp", "timestamp",
                            reader),
                    adInfo = adInfo ?: throw Util.missingProperty("adInfo", "adInfo", reader),
                    isLast = isLast ?: throw Util.missingProperty("isLast", "isLast", reader),
                    handled = handled!!,
                    count = count ?: throw Util.missingProperty("count", "count", reader),
                    total = total ?: throw Util.missingProperty("total", "total", reader),
                    trackingEvent = trackingEvent ?: throw Util.missingProperty("trackingEvent",
                            "trackingEvent", reader)
            )
        } else {
            // The volatile field is read once into a local; if it is null, getDeclaredConstructor
            // runs and also stores the result back.
            val localConstructorRef = this.constructorRef
            // The signature is the eight field types plus an Int bitmask and a
            // DefaultConstructorMarker. The -1 mask sets every bit, so each parameter that
            // declares a default uses it, replacing the false placeholder for handled. The
            // trailing null fills the marker slot.
            return (localConstructorRef ?:
                    TrackingDataModel::class.java.getDeclaredConstructor(String::class.java,
                        Long::class.javaPrimitiveType, AdInfo::class.java, Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, TrackingEvent::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
                    availId ?: throw Util.missingProperty("availId", "availId", reader),
                    timestamp ?: throw Util.missingProperty("timestamp", "timestamp", reader),
                    adInfo ?: throw Util.missingProperty("adInfo", "adInfo", reader),
                    isLast ?: throw Util.missingProperty("isLast", "isLast", reader),
                    handled,
                    count ?: throw Util.missingProperty("count", "count", reader),
                    total ?: throw Util.missingProperty("total", "total", reader),
                    trackingEvent ?: throw Util.missingProperty("trackingEvent", "trackingEvent",
                            reader),
                    -1, /* DefaultConstructorMarker */
                    null)
        }
    }

    /**
     * Output always has all eight keys in the options order, though fromJson accepts them in any
     * order.
     */
    override fun toJson(writer: JsonWriter, value_: TrackingDataModel?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.") }
        writer.beginObject()
        writer.name("availId")
        this.stringAdapter.toJson(writer, value_.availId)
        writer.name("timestamp")
        this.longAdapter.toJson(writer, value_.timestamp)
        writer.name("adInfo")
        this.adInfoAdapter.toJson(writer, value_.adInfo)
        writer.name("isLast")
        this.booleanAdapter.toJson(writer, value_.isLast)
        writer.name("handled")
        this.booleanAdapter.toJson(writer, value_.handled)
        writer.name("count")
        this.intAdapter.toJson(writer, value_.count)
        writer.name("total")
        this.intAdapter.toJson(writer, value_.total)
        writer.name("trackingEvent")
        this.trackingEventAdapter.toJson(writer, value_.trackingEvent)
        writer.endObject()
    }
}
