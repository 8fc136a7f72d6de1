/*
 * Converts between a JSON object and VideoVO.ProducerConfig.ProducerInfo, whose four string
 * properties are read and written through one shared String adapter. fromJson collects values by
 * key position in nameOptions, skips unknown keys and builds the object after endObject. toJson
 * writes the four keys in the same order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_ProducerConfig_ProducerInfoJsonAdapter(moshi: Moshi) :
        JsonAdapter<VideoVO.ProducerConfig.ProducerInfo>() {

    private val nameOptions: JsonReader.Options = JsonReader.Options.of("email",
            "lastname",
            "name",
            "samAccountName")

    /**
     * The name email is passed here, yet this adapter is shared by all four properties.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "email")

    /**
     * 21 + 35 + 1 = 57, which is the exact length of the returned text.
     */
    override fun toString(): String = buildString(57) {
                    append("GeneratedJsonAdapter(").append("VideoVO.ProducerConfig.ProducerInfo").append(')') }

    override fun fromJson(reader: JsonReader): VideoVO.ProducerConfig.ProducerInfo {
        var email: String? = null
        var lastname: String? = null
        var name: String? = null
        var samAccountName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A branch runs for each key found. A key missing from the input leaves its variable
            // null, and the ProducerInfo is still built.
            when (reader.selectName(nameOptions)) {
                0 -> email = stringAdapter.fromJson(reader)
                1 -> lastname = stringAdapter.fromJson(reader)
                2 -> name = stringAdapter.fromJson(reader)
                3 -> samAccountName = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the whole value keeps the reader aligned on the next key, however
                    // deeply that value is nested.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoVO.ProducerConfig.ProducerInfo(
                email = email,
                lastname = lastname,
                name = name,
                samAccountName = samAccountName
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.ProducerConfig.ProducerInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("lastname")
        stringAdapter.toJson(writer, value_.lastname)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("samAccountName")
        stringAdapter.toJson(writer, value_.samAccountName)
        writer.endObject()
    }
}
