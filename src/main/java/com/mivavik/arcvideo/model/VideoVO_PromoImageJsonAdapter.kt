/*
 * Converts between a JSON object holding a single image key and VideoVO.PromoImage, passing that
 * nested value to the adapter Moshi returns for VideoVO.PromoImage.Image.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class VideoVO_PromoImageJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.PromoImage>() {

    /**
     * With one name in the list, selectName returns 0 for image and -1 for any other key.
     */
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("image")

    private val imageAdapter: JsonAdapter<VideoVO.PromoImage.Image?> = moshi.adapter(VideoVO.PromoImage.Image::class.java,
            emptySet(), "image")

    /**
     * 40 is 21 + 18 + 1, the exact length of the result.
     */
    override fun toString(): String = buildString(40) {
                    append("GeneratedJsonAdapter(").append("VideoVO.PromoImage").append(')') }

    /**
     * An empty object, or one without an image key, produces a PromoImage whose image is null.
     */
    override fun fromJson(reader: JsonReader): VideoVO.PromoImage {
        var image: VideoVO.PromoImage.Image? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(nameOptions)) {
                0 -> image = imageAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoVO.PromoImage(
                image = image
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.PromoImage?) {
        // A null PromoImage throws. The nested image may still be null and is handed to
        // imageAdapter as it is.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("image")
        imageAdapter.toJson(writer, value_.image)
        writer.endObject()
    }
}
