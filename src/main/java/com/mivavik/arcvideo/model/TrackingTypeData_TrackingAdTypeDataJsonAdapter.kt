/*
 * Converts TrackingTypeData.TrackingAdTypeData to and from JSON with four optional properties.
 * fromJson records which names it saw in a bit mask. When all four were present, it calls the
 * primary constructor directly. Otherwise it calls, through reflection, a constructor that takes
 * the mask and fills each unseen parameter with its default. That constructor is looked up once
 * and cached in constructorRef.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
public class TrackingTypeData_TrackingAdTypeDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<TrackingTypeData.TrackingAdTypeData>() {
  /**
   * Capacity 57 is the exact length: 21 prefix characters, 35 for the nested type name and the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(57) { append("GeneratedJsonAdapter(").append("TrackingTypeData.TrackingAdTypeData").append(')') }

  private val options: JsonReader.Options = JsonReader.Options.of("position", "arcAd", "sessionId", "data")

  private val positionAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(), "position")

  private val arcAdAdapter: JsonAdapter<ArcAd> = moshi.adapter(ArcAd::class.java, emptySet(), "arcAd")

  private val sessionIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "sessionId")

  private val dataAdapter: JsonAdapter<Any> = moshi.adapter(Any::class.java, emptySet(), "data")

  @Volatile
  private var constructorRef: Constructor<TrackingTypeData.TrackingAdTypeData>? = null

  public override fun fromJson(reader: JsonReader): TrackingTypeData.TrackingAdTypeData {
    var position: Long? = null
    var arcAd: ArcAd? = null
    var sessionId: String? = null
    var data: Any? = null
    // Starts with every bit set. Reading the property at options index i clears bit i, so bits 0
    // to 3 record which of position, arcAd, sessionId and data were seen.
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // There is no null check: an explicit JSON null is stored and still clears the bit, so
          // the parameter gets null rather than its default.
          position = positionAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x1.inv()
        }
        1 -> {
          arcAd = arcAdAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x2.inv()
        }
        2 -> {
          sessionId = sessionIdAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x4.inv()
        }
        3 -> {
          data = dataAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing all four bits gives 0xfffffff0. For example, if only position and sessionId are
    // read, bits 0x1 and 0x4 are cleared, the mask is 0xfffffffa, and the reflective path supplies
    // defaults for arcAd and data.
    if (_mask == 0xfffffff0.toInt()) {
      return TrackingTypeData.TrackingAdTypeData(position, arcAd, sessionId, data)
    } else {
      // The parameter list must match the declared constructor exactly, including boxed
      // java.lang.Long for position, the int mask and the marker class, or getDeclaredConstructor
      // throws NoSuchMethodException.
      val localConstructor = this.constructorRef ?:
          
              TrackingTypeData.TrackingAdTypeData::class.java.getDeclaredConstructor(
              Long::class.javaObjectType,
              ArcAd::class.java,
              String::class.java,
              Any::class.java,
              Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // A set bit in the mask tells this constructor to use that parameter's default value, and
      // the trailing null fills the marker parameter.
      return localConstructor.newInstance(position,
          arcAd,
          sessionId,
          data,
          _mask,
          null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TrackingTypeData.TrackingAdTypeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("position")
    positionAdapter.toJson(writer, value_.position)
    writer.name("arcAd")
    arcAdAdapter.toJson(writer, value_.arcAd)
    writer.name("sessionId")
    sessionIdAdapter.toJson(writer, value_.sessionId)
    writer.name("data")
    dataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
