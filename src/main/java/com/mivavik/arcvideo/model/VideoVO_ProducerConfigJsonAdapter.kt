/*
 * Converts between a JSON object and VideoVO.ProducerConfig, whose two properties, createdBy and
 * firstPublishedBy, are both ProducerInfo objects. Reading and writing of those nested objects is
 * handed to the single adapter Moshi returns for ProducerInfo. This class only handles the outer
 * braces and the two keys.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_ProducerConfigJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.ProducerConfig>() {

    private val nameOptions: JsonReader.Options = JsonReader.Options.of("createdBy",
            "firstPublishedBy")

    /**
     * One adapter serves both keys, and the nested fields are handled by whatever adapter Moshi
     * resolves for ProducerInfo.
     */
    private val producerInfoAdapter: JsonAdapter<VideoVO.ProducerConfig.ProducerInfo?> =
            moshi.adapter(VideoVO.ProducerConfig.ProducerInfo::class.java, emptySet(), "createdBy")

    override fun toString(): String = buildString(44) {
                    append("GeneratedJsonAdapter(").append("VideoVO.ProducerConfig").append(')') }

    override fun fromJson(reader: JsonReader): VideoVO.ProducerConfig {
        var createdBy: VideoVO.ProducerConfig.ProducerInfo? = null
        var firstPublishedBy: VideoVO.ProducerConfig.ProducerInfo? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Index 0 is createdBy and index 1 is firstPublishedBy, following nameOptions. An
            // input with neither key yields a ProducerConfig with both properties null.
            when (reader.selectName(nameOptions)) {
                0 -> createdBy = producerInfoAdapter.fromJson(reader)
                1 -> firstPublishedBy = producerInfoAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoVO.ProducerConfig(
                createdBy = createdBy,
                firstPublishedBy = firstPublishedBy
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.ProducerConfig?) {
        // A null ProducerConfig is rejected outright instead of being written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("createdBy")
        producerInfoAdapter.toJson(writer, value_.createdBy)
        writer.name("firstPublishedBy")
        producerInfoAdapter.toJson(writer, value_.firstPublishedBy)
        writer.endObject()
    }
}
