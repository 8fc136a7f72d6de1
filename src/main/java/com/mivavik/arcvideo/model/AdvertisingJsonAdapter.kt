/*
 * Reads and writes Advertising as a JSON object with the keys "adInsertionUrls" and
 * "enableAdInsertion". Both fields are nullable: a missing key or an explicit null yields null,
 * and unknown keys are skipped. As a result, fromJson does not fail on absent fields. toJson
 * writes both keys on each call, so a null field appears as JSON null rather than being left out.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AdvertisingJsonAdapter(moshi: Moshi) : JsonAdapter<Advertising>() {
    private val options: JsonReader.Options = JsonReader.Options.of("adInsertionUrls", "enableAdInsertion")

    private val adInsertionUrlsAdapter: JsonAdapter<AdInsertionUrls?> = moshi.adapter(AdInsertionUrls::class.java, emptySet(), "adInsertionUrls")
    /**
     * javaObjectType requests the boxed Boolean, whose adapter accepts JSON null; the primitive
     * boolean adapter would reject it.
     */
    private val enableAdInsertionAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(), "enableAdInsertion")

    override fun toString(): String = buildString(33) { append("GeneratedJsonAdapter(Advertising)") }

    override fun fromJson(reader: JsonReader): Advertising {
        reader.beginObject()
        var adInsertionUrls: AdInsertionUrls? = null
        var enableAdInsertion: Boolean? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> adInsertionUrls = adInsertionUrlsAdapter.fromJson(reader)
                1 -> enableAdInsertion = enableAdInsertionAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Advertising(adInsertionUrls = adInsertionUrls, enableAdInsertion = enableAdInsertion)
    }

    override fun toJson(writer: JsonWriter, value_: Advertising?) {
        // Only the fields may be null; a null Advertising itself is rejected.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("adInsertionUrls")
        adInsertionUrlsAdapter.toJson(writer, value_.adInsertionUrls)
        writer.name("enableAdInsertion")
        enableAdInsertionAdapter.toJson(writer, value_.enableAdInsertion)
        writer.endObject()
    }
}
