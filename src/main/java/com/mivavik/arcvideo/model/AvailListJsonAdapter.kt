/*
 * Reads and writes AvailList as JSON with a single "avails" key. fromJson records in a bit mask
 * whether that key appeared and picks a constructor accordingly, so the class's default value
 * applies only when the key is absent. The reflective constructor is looked up once and cached.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * @suppress
 */
class AvailListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AvailList>() {
  private val options: JsonReader.Options = JsonReader.Options.of("avails")

  private val availsAdapter: JsonAdapter<List<VideoAdAvail>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      VideoAdAvail::class.java), emptySet(), "avails")

  override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("AvailList").append(')')
    }

  override fun fromJson(reader: JsonReader): AvailList {
    var avails: List<VideoAdAvail>? = null
    reader.beginObject()
    // All bits set means that no field has been seen yet; bit 0 belongs to avails.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          avails = availsAdapter.fromJson(reader)
          // Mark "avails" as present so its default value is not used.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A mask of 0xfffffffe means that avails was read, even as null, so the primary constructor
    // runs. For example, {"avails": null} gives null here without using the default.
    return if (mask0 == 0xfffffffe.toInt()) {
      AvailList(
          avails = avails
      )
    } else {
      // Otherwise the key was missing. The defaults constructor receives the mask, whose bit 0 is
      // still set and tells it to use the default for avails, plus a marker argument.
      val localConstructor: Constructor<AvailList> = this.constructorRef ?:
          AvailList::class.java.getDeclaredConstructor(List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      localConstructor.newInstance(
          avails,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: AvailList?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("avails")
    availsAdapter.toJson(writer, value.avails)
    writer.endObject()
  }

  /**
   * Volatile so that a constructor cached by one thread is seen by others. A race only repeats the
   * reflection lookup.
   */
  @Volatile
  private var constructorRef: Constructor<AvailList>? = null
}
