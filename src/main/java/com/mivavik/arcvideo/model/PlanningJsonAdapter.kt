/*
 * Converts Planning to and from a JSON object that holds a single scheduling key. The nested value
 * is decoded by the adapter Moshi supplies for Scheduling, so its format rules live there. Unknown
 * keys are skipped, and a missing scheduling key yields a Planning with null scheduling.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class PlanningJsonAdapter(moshi: Moshi) : JsonAdapter<Planning>() {

    private val options: JsonReader.Options = JsonReader.Options.of("scheduling")

    /**
     * Looked up once at construction and then reused for every read and write.
     */
    private val schedulingAdapter: JsonAdapter<Scheduling?> =
        moshi.adapter(Scheduling::class.java, emptySet(), "scheduling")

    override fun toString(): String {
        return buildString(30) {
            append("GeneratedJsonAdapter(").append("Planning").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): Planning {
        var scheduling: Scheduling? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> scheduling = schedulingAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Planning(scheduling = scheduling)
    }

    override fun toJson(writer: JsonWriter, value: Planning?) {
        // A null Planning is rejected. A caller that wants JSON null must wrap this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("scheduling")
        schedulingAdapter.toJson(writer, value.scheduling)
        writer.endObject()
    }
}
