/*
 * Converts TrackingTypeData.TrackingErrorTypeData to and from JSON with three optional properties:
 * arcVideo, sessionId and adData. Each name seen during fromJson clears a bit in a mask. If all
 * three were seen, the primary constructor is called directly. If any is missing, a reflected
 * constructor fills in the defaults, and that constructor is cached in constructorRef after its
 * first lookup.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
public class TrackingTypeData_TrackingErrorTypeDataJsonAdapter(moshi: Moshi) :
    JsonAdapter<TrackingTypeData.TrackingErrorTypeData>() {
  /**
   * Capacity 60 is the exact length: 21 prefix characters, 38 for the nested type name and the
   * closing parenthesis.
   */
  public override fun toString(): String = buildString(60) {
      append("GeneratedJsonAdapter(").append("TrackingTypeData.TrackingErrorTypeData")
      .append(')') }

  private val options: JsonReader.Options = JsonReader.Options.of("arcVideo", "sessionId", "adData")

  private val arcVideoAdapter: JsonAdapter<ArcVideo> = moshi.adapter(ArcVideo::class.java, emptySet(), "arcVideo")

  private val sessionIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "sessionId")

  private val adDataAdapter: JsonAdapter<VideoAdAvail> = moshi.adapter(VideoAdAvail::class.java, emptySet(), "adData")

  @Volatile
  private var constructorRef: Constructor<TrackingTypeData.TrackingErrorTypeData>? = null

  public override fun fromJson(reader: JsonReader): TrackingTypeData.TrackingErrorTypeData {
    var arcVideo: ArcVideo? = null
    var sessionId: String? = null
    var adData: VideoAdAvail? = null
    // Bit 0 tracks arcVideo, bit 1 sessionId and bit 2 adData. Each bit starts set and is cleared
    // once its name is read, even if the value is null.
    var _mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          arcVideo = arcVideoAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x1.inv()
        }
        1 -> {
          sessionId = sessionIdAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x2.inv()
        }
        2 -> {
          adData = adDataAdapter.fromJson(reader)
          // $mask is inverted
          _mask = _mask and 0x4.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 means bits 0 to 2 are all cleared. For example, a JSON object holding only
    // sessionId leaves the mask at 0xfffffffd, so the reflective path runs and arcVideo and adData
    // take their defaults.
    if (_mask == 0xfffffff8.toInt()) {
      return TrackingTypeData.TrackingErrorTypeData(arcVideo, sessionId, adData)
    } else {
      // The types must match the declared parameters in order, ending with the int mask and the
      // marker class, or the lookup throws NoSuchMethodException.
      val localConstructor = this.constructorRef ?:
          
              TrackingTypeData.TrackingErrorTypeData::class.java.getDeclaredConstructor(
              ArcVideo::class.java,
              String::class.java,
              VideoAdAvail::class.java,
              Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Passing the mask makes the constructor use the default for each parameter whose bit is
      // still set, and the final null fills the marker.
      return localConstructor.newInstance(arcVideo,
          sessionId,
          adData,
          _mask,
          null)
    }
  }

  public override fun toJson(writer: JsonWriter, value_: TrackingTypeData.TrackingErrorTypeData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // All three names are written even when a value is null, and each value is handed to its
    // nested adapter.
    writer.beginObject()
    writer.name("arcVideo")
    arcVideoAdapter.toJson(writer, value_.arcVideo)
    writer.name("sessionId")
    sessionIdAdapter.toJson(writer, value_.sessionId)
    writer.name("adData")
    adDataAdapter.toJson(writer, value_.adData)
    writer.endObject()
  }
}
