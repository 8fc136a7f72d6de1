/*
 * Converts Restriction to and from a JSON object with Moshi. fromJson reads "id" and "name"
 * through a string adapter and "restrictions" through a list adapter whose elements are decoded by
 * whatever adapter Moshi supplies for RestrictionItem. Unknown keys are skipped. A null value
 * throws when it is read, and a missing key throws once the object is closed. toJson writes the
 * three keys in a fixed order and refuses a null value.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("DEPRECATION", "unused")
class RestrictionJsonAdapter(
    moshi: Moshi,
    ) : JsonAdapter<Restriction>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "name",
        "restrictions")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Each element of restrictions passes through Moshi's adapter for RestrictionItem, so that
     * adapter's required-field rules apply to every list entry.
     */
    private val restrictionItemListAdapter: JsonAdapter<List<RestrictionItem>> = moshi.adapter(
        Types.newParameterizedType(List::class.java, RestrictionItem::class.java),
        emptySet(), "restrictions")

    override fun toString(): String {
        // Capacity 33 is the exact length: 21 characters for "GeneratedJsonAdapter(", 11 for
        // "Restriction" and 1 for ')'.
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("Restriction")
            append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Restriction {
        reader.beginObject()
        var id: String? = null
        var name: String? = null
        var restrictions: List<RestrictionItem>? = null
        while (reader.hasNext()) {
            // Indices follow the order of options. An unknown key yields -1 with its name still
            // unconsumed, so the -1 branch must skip the name and then the value.
            when (reader.selectName(options)) {
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
                2 -> restrictions = restrictionItemListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("restrictions", "restrictions", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Locals still null at this point mean the key was absent, and missingProperty throws for
        // the first such field in this order.
        return Restriction(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            name = name ?: throw Util.missingProperty("name", "name", reader),
            restrictions = restrictions ?: throw Util.missingProperty("restrictions", "restrictions", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: Restriction?) {
        // Writing null is refused here; callers wrap the adapter with nullSafe() when a null
        // Restriction must be written.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("name")
        stringAdapter.toJson(writer, value.name)
        writer.name("restrictions")
        restrictionItemListAdapter.toJson(writer, value.restrictions)
        writer.endObject()
    }
}
