/*
 * Converts VideoVO.MetaConfig.Distributor to and from JSON. Three String properties share one
 * adapter and additionalProperties goes through a map adapter. Unknown names are skipped on read,
 * and all four names are written in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class VideoVO_MetaConfig_DistributorJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO.MetaConfig.Distributor>() {
  private val options: JsonReader.Options = JsonReader.Options.of("additionalProperties",
      "category", "name", "subcategory")

  /**
   * The value type is the wildcard "? extends Object", so values are read by Moshi's untyped
   * adapter as maps, lists, strings, doubles, booleans or null. They are written back according to
   * their runtime type.
   */
  private val mapAdapter:
      JsonAdapter<Map<String, *>> = moshi.adapter(Types.newParameterizedType(MutableMap::class.java,
      String::class.java, Types.subtypeOf(Any::class.java)), emptySet(), "additionalProperties")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "category")

  /**
   * 52 is 21 for the prefix, plus 30 for the class name, plus 1 for the parenthesis: the exact
   * length of the returned string.
   */
  public override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("VideoVO.MetaConfig.Distributor").append(')') }

  /**
   * Only the explicit "additionalProperties" key fills the map. Other unknown names are skipped
   * rather than collected into it, and an empty object returns a Distributor with all four
   * properties null.
   */
  public override fun fromJson(reader: JsonReader): VideoVO.MetaConfig.Distributor {
    var additionalProperties: Map<String, *>? = null
    var category: String? = null
    var name: String? = null
    var subcategory: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> additionalProperties = mapAdapter.fromJson(reader)
        1 -> category = stringAdapter.fromJson(reader)
        2 -> name = stringAdapter.fromJson(reader)
        3 -> subcategory = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoVO.MetaConfig.Distributor(
        additionalProperties = additionalProperties,
        category = category,
        name = name,
        subcategory = subcategory
    )
  }

  public override fun toJson(writer: JsonWriter, value_: VideoVO.MetaConfig.Distributor?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("additionalProperties")
    mapAdapter.toJson(writer, value_.additionalProperties)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("subcategory")
    stringAdapter.toJson(writer, value_.subcategory)
    writer.endObject()
  }
}
