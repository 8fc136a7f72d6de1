/*
 * Converts TrackingTypeData.TrackingSourceTypeData to and from a JSON object with the keys
 * position, source and sessionId, using Moshi adapters fetched once when the adapter is built.
 * fromJson accepts the keys in any order, skips unknown ones, and keeps a bit mask of which keys
 * appeared. When all three appeared it calls the ordinary constructor. Otherwise it calls a
 * reflective constructor that takes the mask, so absent parameters get their declared defaults.
 * toJson always writes the three keys in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackingTypeData_TrackingSourceTypeDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TrackingTypeData.TrackingSourceTypeData>() {

  /**
   * The index of each name here is what selectName returns, so the when branches rely on this
   * order: 0 position, 1 source, 2 sessionId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("position", "source", "sessionId")

  private val positionAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "position")

  /**
   * Serves both source and sessionId, since both are nullable Strings.
   */
  private val sourceAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "source")

  /**
   * Volatile so a constructor cached by one thread is seen by others; threads that race may each
   * look it up, and the last write wins.
   */
  @Volatile
  private var constructorRef: Constructor<TrackingTypeData.TrackingSourceTypeData>? = null

  override fun toString(): String =
      "GeneratedJsonAdapter(TrackingTypeData.TrackingSourceTypeData)"

  override fun fromJson(reader: JsonReader): TrackingTypeData.TrackingSourceTypeData {
    // Starts with every bit set, and each key read clears its own bit (bit 0 position, bit 1
    // source, bit 2 sessionId); a key whose value is null still clears its bit.
    var mask0 = -1
    var position: Long? = null
    var source: String? = null
    var sessionId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          position = positionAdapter.fromJson(reader)
          // A repeated key clears the same bit again and overwrites the earlier value, so the last
          // occurrence wins.
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          source = sourceAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          sessionId = sourceAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are all clear, so every key was present; with only position and
    // sessionId present the mask is 0xfffffffa and the else branch runs.
    if (mask0 == 0xfffffff8.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TrackingTypeData.TrackingSourceTypeData(position, source, sessionId)
    } else {
      // The reflective constructor fills each parameter whose mask bit is still set with its
      // default, so a mask of 0xfffffffa gives source its default.
      val localConstructor: Constructor<TrackingTypeData.TrackingSourceTypeData> =
          this.constructorRef ?:
          TrackingTypeData.TrackingSourceTypeData::class.java.getDeclaredConstructor(
              Long::class.javaObjectType, String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing null fills the marker parameter, which only tells this constructor apart from
      // the ordinary one.
      return localConstructor.newInstance(position, source, sessionId, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: TrackingTypeData.TrackingSourceTypeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    positionAdapter.toJson(writer, value_.position)
    writer.name("source")
    sourceAdapter.toJson(writer, value_.source)
    writer.name("sessionId")
    sourceAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
