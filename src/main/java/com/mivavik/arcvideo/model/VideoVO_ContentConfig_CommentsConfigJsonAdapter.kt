/*
 * Converts the comment settings nested inside ContentConfig between JSON and a CommentsConfig
 * object. Three delegates obtained from Moshi cover its five flags, two integer counts and one
 * string, and fromJson and toJson both route every key through them. Reading follows the same
 * index-matching loop as the parent adapter. Writing always emits all eight keys in one fixed
 * order.
 */
package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.model.VideoVO.ContentConfig.CommentsConfig
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_ContentConfig_CommentsConfigJsonAdapter(moshi: Moshi) :
    JsonAdapter<CommentsConfig>() {
    /**
     * Each position must match its numbered branch in fromJson; for example, "max" at index 5
     * fills max, and "period" at index 6 fills period.
     */
    private val selectOptions: JsonReader.Options =
        JsonReader.Options.of(
            "allowComments",
            "allowPhotos",
            "allowVideos",
            "isDisplayable",
            "isModerated",
            "max",
            "period",
            "source"
        )

    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "allowComments")

    /**
     * This one boxed Int adapter serves both max and period; a non-integral JSON number in either
     * of them throws.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "max")

    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "source")

    /**
     * 58 is the exact length of "GeneratedJsonAdapter(VideoVO.ContentConfig.CommentsConfig)": 21
     * for the prefix, 36 for the type name and 1 for the closing bracket.
     */
    override fun toString(): String = buildString(58) {
        append("GeneratedJsonAdapter(").append("VideoVO.ContentConfig.CommentsConfig")
            .append(')')
    }

    /**
     * Missing keys and JSON nulls both leave their field null, and an empty object gives a
     * CommentsConfig with all eight fields null. A repeated key keeps its last value.
     */
    override fun fromJson(reader: JsonReader): CommentsConfig? {
        var allowComments: Boolean? = null
        var allowPhotos: Boolean? = null
        var allowVideos: Boolean? = null
        var isDisplayable: Boolean? = null
        var isModerated: Boolean? = null
        var max: Int? = null
        var period: Int? = null
        var source: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // An index of -1 means the name did not match and was not consumed, so it is skipped
            // together with its whole value.
            when (reader.selectName(selectOptions)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> allowComments = booleanAdapter.fromJson(reader)
                1 -> allowPhotos = booleanAdapter.fromJson(reader)
                2 -> allowVideos = booleanAdapter.fromJson(reader)
                3 -> isDisplayable = booleanAdapter.fromJson(reader)
                4 -> isModerated = booleanAdapter.fromJson(reader)
                5 -> max = integerAdapter.fromJson(reader)
                6 -> period = integerAdapter.fromJson(reader)
                7 -> source = stringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return CommentsConfig(
            allowComments = allowComments,
            allowPhotos = allowPhotos,
            allowVideos = allowVideos,
            isDisplayable = isDisplayable,
            isModerated = isModerated,
            max = max,
            period = period,
            source = source
        )
    }

    /**
     * Writes all eight keys in a fixed order, even when their values are null. A null
     * CommentsConfig throws here, so nullable writes need nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: CommentsConfig?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("allowComments")
        booleanAdapter.toJson(writer, value_.allowComments)
        writer.name("allowPhotos")
        booleanAdapter.toJson(writer, value_.allowPhotos)
        writer.name("allowVideos")
        booleanAdapter.toJson(writer, value_.allowVideos)
        writer.name("isDisplayable")
        booleanAdapter.toJson(writer, value_.isDisplayable)
        writer.name("isModerated")
        booleanAdapter.toJson(writer, value_.isModerated)
        writer.name("max")
        integerAdapter.toJson(writer, value_.max)
        writer.name("period")
        integerAdapter.toJson(writer, value_.period)
        writer.name("source")
        stringAdapter.toJson(writer, value_.source)
        writer.endObject()
    }
}
