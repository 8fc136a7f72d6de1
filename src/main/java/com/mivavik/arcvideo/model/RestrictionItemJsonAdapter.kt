/*
 * Converts RestrictionItem to and from a JSON object with Moshi. fromJson walks the object's keys,
 * matches each one to an index in the options table, and decodes its value through one of three
 * delegate adapters (string, list of strings, int) taken from the Moshi instance at construction.
 * Unknown keys are skipped. All eight fields are required: a JSON null throws as soon as it is
 * read, while a key that never appears throws only after the whole object has been consumed.
 * toJson writes the same eight keys in a fixed order and refuses a null value.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused")
class RestrictionItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RestrictionItem>() {
    /**
     * Key positions here are the indices that selectName returns, so reordering this list without
     * renumbering the when branches in fromJson would send values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "name",
        "zips",
        "dmas",
        "countries",
        "startTime",
        "endTime",
        "action"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id")

    /**
     * One list adapter is shared by zips, dmas and countries, since all three have the same
     * List<String> type.
     */
    private val stringListAdapter: JsonAdapter<List<String>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, String::class.java),
        emptySet(), "zips")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
        emptySet(), "startTime")

    override fun toString(): String {
        // The capacity is the exact output length: 21 characters for "GeneratedJsonAdapter(", 15
        // for "RestrictionItem" and 1 for ')', giving 37.
        return buildString(37) {
            append("GeneratedJsonAdapter(").append("RestrictionItem")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): RestrictionItem {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var zips: List<String>? = null
        var dmas: List<String>? = null
        var countries: List<String>? = null
        var startTime: Int? = null
        var endTime: Int? = null
        var action: String? = null
        // If a key appears twice, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            // For a known key, selectName consumes the name and returns its index. For an unknown
            // key it returns -1 without consuming the name, which is why the -1 branch calls
            // skipName before skipValue.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> zips = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("zips", "zips", reader)
                3 -> dmas = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dmas", "dmas", reader)
                4 -> countries = stringListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("countries", "countries", reader)
                5 -> startTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("startTime", "startTime", reader)
                6 -> endTime = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("endTime", "endTime", reader)
                7 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action", "action", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // The object must be closed before the presence checks below, so a missing key is reported
        // only after every key has been read.
        reader.endObject()
        // A key that never appeared leaves its local null, and missingProperty then throws; for
        // example, an object without "action" fails here even if the other seven keys are valid.
        return RestrictionItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            zips = zips ?: throw Util.missingProperty("zips", "zips", reader),
            dmas = dmas ?: throw Util.missingProperty("dmas", "dmas", reader),
            countries = countries ?: throw Util.missingProperty("countries", "countries", reader),
            startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
            endTime = endTime ?: throw Util.missingProperty("endTime", "endTime", reader),
            action = action ?: throw Util.missingProperty("action", "action", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: RestrictionItem?) {
        // Nulls are rejected rather than written, so a caller that needs to write null must wrap
        // this adapter with nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("zips")
        stringListAdapter.toJson(writer, value.zips)
        writer.name("dmas")
        stringListAdapter.toJson(writer, value.dmas)
        writer.name("countries")
        stringListAdapter.toJson(writer, value.countries)
        writer.name("startTime")
        intAdapter.toJson(writer, value.startTime)
        writer.name("endTime")
        intAdapter.toJson(writer, value.endTime)
        writer.name("action")
        stringAdapter.toJson(writer, value.action)
        writer.endObject()
    }
}
