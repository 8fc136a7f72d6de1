/*
 * Converts TrackingTypeData.TrackingVideoTypeData to and from a JSON object with the keys
 * position, percentage, arcVideo and sessionId. Each key has its own Moshi adapter, and the
 * ArcVideo value is passed to whatever adapter Moshi returns for that type. fromJson skips unknown
 * keys and clears one mask bit for each known key it reads. If all four keys were read it uses the
 * ordinary constructor; otherwise a cached reflective constructor applies defaults for the missing
 * ones. toJson writes the four keys in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackingTypeData_TrackingVideoTypeDataJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TrackingTypeData.TrackingVideoTypeData>() {

  /**
   * Branch numbers in fromJson follow this order: 0 position, 1 percentage, 2 arcVideo, 3
   * sessionId.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("position", "percentage",
      "arcVideo", "sessionId")

  private val positionAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "position")

  private val percentageAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "percentage")

  private val arcVideoAdapter: JsonAdapter<ArcVideo?> = moshi.adapter(ArcVideo::class.java,
      emptySet(), "arcVideo")

  private val sessionIdAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "sessionId")

  /**
   * Volatile so a lookup by one thread is seen by others; a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TrackingTypeData.TrackingVideoTypeData>? = null

  override fun toString(): String = "GeneratedJsonAdapter(TrackingTypeData.TrackingVideoTypeData)"

  override fun fromJson(reader: JsonReader): TrackingTypeData.TrackingVideoTypeData {
    // Bits 0 to 3 track position, percentage, arcVideo and sessionId; reading only percentage and
    // arcVideo leaves -1 with bits 1 and 2 cleared, which is 0xfffffff9.
    var mask0 = -1
    var position: Long? = null
    var percentage: Int? = null
    var arcVideo: ArcVideo? = null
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
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          percentage = percentageAdapter.fromJson(reader)
          mask0 = mask0 and (2.inv())
        }
        2 -> {
          arcVideo = arcVideoAdapter.fromJson(reader)
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          sessionId = sessionIdAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        else -> {}
      }
    }
    reader.endObject()
    // 0xfffffff0 is reached only when all four low bits are cleared; 0xfffffff9 still has bits 0
    // and 3 set, so position and sessionId take their defaults below.
    if (mask0 == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TrackingTypeData.TrackingVideoTypeData(position, percentage, arcVideo, sessionId)
    } else {
      // The parameter types must match the reflective constructor exactly: four nullable fields,
      // an Int mask, then the marker type.
      val localConstructor: Constructor<TrackingTypeData.TrackingVideoTypeData> =
          this.constructorRef ?:
          TrackingTypeData.TrackingVideoTypeData::class.java.getDeclaredConstructor(
              Long::class.javaObjectType, Int::class.javaObjectType, ArcVideo::class.java,
              String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the constructor which arguments to replace with defaults, and the final
      // null fills the marker parameter.
      return localConstructor.newInstance(position, percentage, arcVideo, sessionId, mask0, null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: TrackingTypeData.TrackingVideoTypeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    positionAdapter.toJson(writer, value_.position)
    writer.name("percentage")
    percentageAdapter.toJson(writer, value_.percentage)
    writer.name("arcVideo")
    arcVideoAdapter.toJson(writer, value_.arcVideo)
    writer.name("sessionId")
    sessionIdAdapter.toJson(writer, value_.sessionId)
    writer.endObject()
  }
}
