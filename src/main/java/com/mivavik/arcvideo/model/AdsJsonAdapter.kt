/*
 * Converts Ads to and from a JSON object whose only known key is "ads", handing the array and each
 * AdInfo element to a list adapter obtained from Moshi. The list is required: an explicit null or
 * a missing key throws, while any other key is skipped with its value.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

internal class AdsJsonAdapter(moshi: Moshi) : JsonAdapter<Ads>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ads")

    private val adsAdapter: JsonAdapter<List<AdInfo>> = moshi.adapter(Types.newParameterizedType(List::class.java, AdInfo::class.java), emptySet(), "ads")

    override fun toString(): String = buildString(25) { append("GeneratedJsonAdapter(Ads)") }

    override fun fromJson(reader: JsonReader): Ads {
        reader.beginObject()
        var ads: List<AdInfo>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for the array fails here at the key itself; an absent key is only
                // caught after endObject, when the constructor argument is checked.
                0 -> ads = adsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ads", "ads", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Ads(ads = ads ?: throw Util.missingProperty("ads", "ads", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Ads?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ads")
        adsAdapter.toJson(writer, value_.ads)
        writer.endObject()
    }
}
