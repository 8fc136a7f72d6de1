/*
 * Converts between a JSON object and VideoVO.PromoImage.Image, covering caption, credits, height,
 * photographer, url and width. Three shared adapters, for String, for a list of Any and for boxed
 * Int, are fetched from Moshi once at construction and reused in both directions. fromJson assigns
 * each value by its key's index in nameOptions and builds the Image after the object closes.
 * toJson writes the six keys back in that same order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VideoVO_PromoImage_ImageJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.PromoImage.Image>() {

    private val nameOptions: JsonReader.Options = JsonReader.Options.of("caption",
            "credits",
            "height",
            "photographer",
            "url",
            "width")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "caption")

    /**
     * The element type is Any, so credits can hold any JSON values, each decoded by Moshi's
     * adapter for Any.
     */
    private val stringListAdapter: JsonAdapter<List<Any?>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Any::class.java), emptySet(), "credits")

    /**
     * The boxed Int keeps height and width nullable, and the same adapter handles both.
     */
    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "height")

    /**
     * 21 + 24 + 1 = 46 characters, the exact output length.
     */
    override fun toString(): String = buildString(46) {
                    append("GeneratedJsonAdapter(").append("VideoVO.PromoImage.Image").append(')') }

    override fun fromJson(reader: JsonReader): VideoVO.PromoImage.Image {
        var caption: String? = null
        var credits: List<Any?>? = null
        var height: Int? = null
        var photographer: String? = null
        var url: String? = null
        var width: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // These indexes must stay aligned with nameOptions: 2 is height and 5 is width. So
            // {"width": 640} fills only width and leaves height null.
            when (reader.selectName(nameOptions)) {
                0 -> caption = stringAdapter.fromJson(reader)
                1 -> credits = stringListAdapter.fromJson(reader)
                2 -> height = integerAdapter.fromJson(reader)
                3 -> photographer = stringAdapter.fromJson(reader)
                4 -> url = stringAdapter.fromJson(reader)
                5 -> width = integerAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoVO.PromoImage.Image(
                caption = caption,
                credits = credits,
                height = height,
                photographer = photographer,
                url = url,
                width = width
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.PromoImage.Image?) {
        // Writing a null Image throws rather than emitting JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("caption")
        stringAdapter.toJson(writer, value_.caption)
        writer.name("credits")
        stringListAdapter.toJson(writer, value_.credits)
        writer.name("height")
        integerAdapter.toJson(writer, value_.height)
        writer.name("photographer")
        stringAdapter.toJson(writer, value_.photographer)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("width")
        integerAdapter.toJson(writer, value_.width)
        writer.endObject()
    }
}
