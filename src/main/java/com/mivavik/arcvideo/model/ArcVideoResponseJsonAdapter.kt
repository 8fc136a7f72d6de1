/*
 * Converts an ArcVideoResponse to and from JSON, where both fields are nullable, so explicit nulls
 * and missing keys are both accepted. fromJson records in a bitmask whether arcVideoStreams, the
 * only parameter with a default, was present. When it was present, the primary constructor is
 * called directly. Otherwise the synthetic defaults constructor is found by reflection and cached
 * in a volatile field.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("unused")
public class ArcVideoResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ArcVideoResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("arcTypeResponse",
      "arcVideoStreams")

  private val nullableArcTypeResponseAdapter: JsonAdapter<ArcTypeResponse?> =
      moshi.adapter(ArcTypeResponse::class.java, emptySet(), "arcTypeResponse")

  private val nullableListOfArcVideoStreamAdapter: JsonAdapter<List<ArcVideoStream>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ArcVideoStream::class.java),
      emptySet(), "arcVideoStreams")

  @Volatile
  private var constructorRef: Constructor<ArcVideoResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("ArcVideoResponse").append(')') }

  override fun fromJson(reader: JsonReader): ArcVideoResponse {
    // Starts with all bits set; bit 0x2 stands for arcVideoStreams and is cleared once the key is
    // read, even if its value is null.
    var mask0 = -1
    var arcTypeResponse: ArcTypeResponse? = null
    var arcVideoStreams: List<ArcVideoStream>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // arcTypeResponse has no default and so no mask bit; a missing key leaves it null.
        0 -> arcTypeResponse = nullableArcTypeResponseAdapter.fromJson(reader)
        1 -> {
          arcVideoStreams = nullableListOfArcVideoStreamAdapter.fromJson(reader)
          mask0 = mask0 and (0x00000002).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 0x2 cleared is -3, meaning the key was present, so no defaults are needed.
    if (mask0 == -3) {
      return ArcVideoResponse(
        arcTypeResponse = arcTypeResponse,
        arcVideoStreams = arcVideoStreams
      )
    }
    // The defaults constructor takes the field values, then the mask, then a marker argument; the
    // first calls running at the same time may each do the lookup before one of them stores it.
    val constructorRef = this.constructorRef ?:
        ArcVideoResponse::class.java.getDeclaredConstructor(ArcTypeResponse::class.java,
        List::class.java, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // With bit 0x2 still set, the constructor ignores the passed null and uses the declared
    // default for arcVideoStreams.
    return constructorRef.newInstance(arcTypeResponse, arcVideoStreams, mask0, null)
  }

  override fun toJson(writer: JsonWriter, value: ArcVideoResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Both keys are always written, and null field values go through the nullable adapters.
    writer.beginObject()
    writer.name("arcTypeResponse")
    nullableArcTypeResponseAdapter.toJson(writer, value.arcTypeResponse)
    writer.name("arcVideoStreams")
    nullableListOfArcVideoStreamAdapter.toJson(writer, value.arcVideoStreams)
    writer.endObject()
  }
}
