/*
 * Converts AdVerification to and from a JSON object with the keys "javascriptResource", "vendor"
 * and "verificationParameters". fromJson matches names by index against the options table, skips
 * unknown keys, and leaves absent fields null. toJson writes all three keys in table order. The
 * list goes through an adapter for List<JavascriptResource>, and vendor and verificationParameters
 * share one String adapter.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AdVerificationJsonAdapter(moshi: Moshi) : JsonAdapter<AdVerification>() {

    private val options = JsonReader.Options.of("javascriptResource", "vendor", "verificationParameters")
    /**
     * Types.newParameterizedType keeps the element type JavascriptResource, which a plain
     * List::class.java would lose to erasure, so Moshi can choose the adapter for each element.
     */
    private val javascriptResourceListAdapter = moshi.adapter<List<JavascriptResource>?>(Types.newParameterizedType(List::class.java, JavascriptResource::class.java), emptySet(), "javascriptResource")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "vendor")

    override fun fromJson(reader: JsonReader): AdVerification? {
        var javascriptResource: List<JavascriptResource>? = null
        var vendor: String? = null
        var verificationParameters: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> javascriptResource = javascriptResourceListAdapter.fromJson(reader)
                1 -> vendor = stringAdapter.fromJson(reader)
                2 -> verificationParameters = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Nothing here is required, so an empty object {} yields AdVerification(null, null, null).
        return AdVerification(javascriptResource, vendor, verificationParameters)
    }

    override fun toJson(writer: JsonWriter, value: AdVerification?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("javascriptResource")
        javascriptResourceListAdapter.toJson(writer, value.javascriptResource)
        writer.name("vendor")
        stringAdapter.toJson(writer, value.vendor)
        writer.name("verificationParameters")
        stringAdapter.toJson(writer, value.verificationParameters)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdVerification)"
}
