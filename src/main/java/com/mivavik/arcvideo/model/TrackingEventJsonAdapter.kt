/*
 * Reads and writes a TrackingEvent as a JSON object with seven properties, all of them required.
 * fromJson walks the object once. It matches each name against the options table and decodes the
 * value through one of three nested adapters, which are resolved once from the Moshi instance
 * passed in. The event is built only after the object is closed, so checks for missing properties
 * run at the end. toJson writes the same seven names in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class TrackingEventJsonAdapter(moshi: Moshi) : JsonAdapter<TrackingEvent>() {
  /**
   * Capacity 35 is the exact length of the result: 21 characters of prefix, 13 for the type name
   * and one closing parenthesis.
   */
  public override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("TrackingEvent").append(')') }

  /**
   * selectName returns a name's index in this list, so the when branches in fromJson must keep the
   * same order, from beaconUrls at 0 to startTimeInSeconds at 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("beaconUrls", "duration", "durationInSeconds", "eventId", "eventType", "startTime", "startTimeInSeconds")

  private val beaconUrlsAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "beaconUrls")

  /**
   * This one adapter serves all five String properties, just as doubleAdapter serves both Double
   * ones.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "duration")

  private val doubleAdapter: JsonAdapter<Double> = moshi.adapter(Double::class.java, emptySet(), "durationInSeconds")

  public override fun fromJson(reader: JsonReader): TrackingEvent {
    // Each local stays null until its name is seen, and a repeated name overwrites the earlier
    // value.
    var beaconUrls: List<String>? = null
    var duration: String? = null
    var durationInSeconds: Double? = null
    var eventId: String? = null
    var eventType: String? = null
    var startTime: String? = null
    var startTimeInSeconds: Double? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // An explicit JSON null is rejected here with unexpectedNull. An absent property is
            // caught separately, by missingProperty after endObject.
            beaconUrls = beaconUrlsAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("beaconUrls", "beaconUrls", reader)
        }
        1 -> {
            duration = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("duration", "duration", reader)
        }
        2 -> {
            durationInSeconds = doubleAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("durationInSeconds", "durationInSeconds", reader)
        }
        3 -> {
            eventId = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("eventId", "eventId", reader)
        }
        4 -> {
            eventType = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("eventType", "eventType", reader)
        }
        5 -> {
            startTime = stringAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("startTime", "startTime", reader)
        }
        6 -> {
            startTimeInSeconds = doubleAdapter.fromJson(reader) ?:
                throw Util.unexpectedNull("startTimeInSeconds", "startTimeInSeconds", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Both the name and its value must be skipped, or the next hasNext and selectName would
          // land on the value instead of a name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Arguments are checked in the order written, so when several properties are missing the error
    // names the first of them, for example beaconUrls before startTime.
    return TrackingEvent(
        beaconUrls = beaconUrls ?: throw Util.missingProperty("beaconUrls", "beaconUrls", reader),
        duration = duration ?: throw Util.missingProperty("duration", "duration", reader),
        durationInSeconds = durationInSeconds ?: throw Util.missingProperty("durationInSeconds",
            "durationInSeconds", reader),
        eventId = eventId ?: throw Util.missingProperty("eventId", "eventId", reader),
        eventType = eventType ?: throw Util.missingProperty("eventType", "eventType", reader),
        startTime = startTime ?: throw Util.missingProperty("startTime", "startTime", reader),
        startTimeInSeconds = startTimeInSeconds ?: throw Util.missingProperty("startTimeInSeconds",
            "startTimeInSeconds", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: TrackingEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written unconditionally and in the same order as the options table, so the
    // output always carries all seven names.
    writer.beginObject()
    writer.name("beaconUrls")
    beaconUrlsAdapter.toJson(writer, value_.beaconUrls)
    writer.name("duration")
    stringAdapter.toJson(writer, value_.duration)
    writer.name("durationInSeconds")
    doubleAdapter.toJson(writer, value_.durationInSeconds)
    writer.name("eventId")
    stringAdapter.toJson(writer, value_.eventId)
    writer.name("eventType")
    stringAdapter.toJson(writer, value_.eventType)
    writer.name("startTime")
    stringAdapter.toJson(writer, value_.startTime)
    writer.name("startTimeInSeconds")
    doubleAdapter.toJson(writer, value_.startTimeInSeconds)
    writer.endObject()
  }
}
