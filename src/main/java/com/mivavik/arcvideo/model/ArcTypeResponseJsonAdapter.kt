/*
 * Maps ArcTypeResponse to and from a JSON object with the keys "type", "allow", "_params" and
 * "computed_location". fromJson holds each field in a nullable local while keys arrive in any
 * order, then builds the object after the JSON object is closed. Every field is required: an
 * explicit null fails at its key, an absent key fails at construction, and unknown keys are
 * skipped.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ArcTypeResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ArcTypeResponse>() {
    /**
     * The order here fixes the indices matched in fromJson (0 type, 1 allow, 2 _params, 3
     * computed_location), so reordering one side without the other breaks the mapping.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "allow", "_params", "computed_location")

    private val typeAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "type")
    private val allowAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "allow")
    private val paramsAdapter: JsonAdapter<TypeParams> = moshi.adapter(TypeParams::class.java, emptySet(), "params")
    private val computedLocationAdapter: JsonAdapter<ComputedLocation> = moshi.adapter(ComputedLocation::class.java, emptySet(), "computedLocation")

    override fun toString(): String = buildString(37) { append("GeneratedJsonAdapter(ArcTypeResponse)") }

    override fun fromJson(reader: JsonReader): ArcTypeResponse {
        reader.beginObject()
        var type: String? = null
        var allow: Boolean? = null
        var params: TypeParams? = null
        var computedLocation: ComputedLocation? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The Util errors take the property name first and then the JSON name, for example
                // ("params", "_params"), so a message names both.
                0 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                1 -> allow = allowAdapter.fromJson(reader) ?: throw Util.unexpectedNull("allow", "allow", reader)
                2 -> params = paramsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("params", "_params", reader)
                3 -> computedLocation = computedLocationAdapter.fromJson(reader) ?: throw Util.unexpectedNull("computedLocation", "computed_location", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The missing-key checks run in argument order, so if both "allow" and "_params" are
        // absent, the error reports allow.
        return ArcTypeResponse(
                type = type ?: throw Util.missingProperty("type", "type", reader),
                allow = allow ?: throw Util.missingProperty("allow", "allow", reader),
                params = params ?: throw Util.missingProperty("params", "_params", reader),
                computedLocation = computedLocation ?: throw Util.missingProperty("computedLocation", "computed_location", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ArcTypeResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are written in a fixed order under their JSON names, so fromJson can read the
        // output back.
        writer.beginObject()
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("allow")
        allowAdapter.toJson(writer, value_.allow)
        writer.name("_params")
        paramsAdapter.toJson(writer, value_.params)
        writer.name("computed_location")
        computedLocationAdapter.toJson(writer, value_.computedLocation)
        writer.endObject()
    }
}
