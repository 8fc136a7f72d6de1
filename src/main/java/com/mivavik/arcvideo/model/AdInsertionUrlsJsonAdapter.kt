/*
 * Converts AdInsertionUrls to and from a JSON object with the keys "mt_master", "mt_root" and
 * "mt_session", all three handled by one shared String adapter. fromJson matches names in any
 * order against the options table by index, skips other keys, and builds the object from what it
 * found. toJson writes the three keys in table order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AdInsertionUrlsJsonAdapter(moshi: Moshi) : JsonAdapter<AdInsertionUrls>() {

    /**
     * Positions 0 to 2 here are the branch numbers in fromJson, so reordering these names means
     * reordering those branches.
     */
    private val options = JsonReader.Options.of("mt_master", "mt_root", "mt_session")
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "mt_master")

    override fun fromJson(reader: JsonReader): AdInsertionUrls? {
        var mtMaster: String? = null
        var mtRoot: String? = null
        var mtSession: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> mtMaster = stringAdapter.fromJson(reader)
                1 -> mtRoot = stringAdapter.fromJson(reader)
                2 -> mtSession = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // An absent key leaves its field null, and a repeated key keeps its last value, because
        // each match simply reassigns the local.
        return AdInsertionUrls(mtMaster, mtRoot, mtSession)
    }

    override fun toJson(writer: JsonWriter, value: AdInsertionUrls?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("mt_master")
        stringAdapter.toJson(writer, value.mt_master)
        writer.name("mt_root")
        stringAdapter.toJson(writer, value.mt_root)
        writer.name("mt_session")
        stringAdapter.toJson(writer, value.mt_session)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(AdInsertionUrls)"
}
