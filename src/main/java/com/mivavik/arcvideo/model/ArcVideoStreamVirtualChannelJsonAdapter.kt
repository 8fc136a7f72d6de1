/*
 * Reads and writes ArcVideoStreamVirtualChannel objects as JSON through Moshi. fromJson matches
 * each object key against the options table by index, passes the value to the adapter for that
 * field's type, and builds the object after the closing brace is read. toJson writes all thirteen
 * keys in the same order. The adapter fields are obtained from the Moshi instance once, at
 * construction, and both directions share them, with one String adapter reused for every optional
 * text field.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * @suppress
 */
class ArcVideoStreamVirtualChannelJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ArcVideoStreamVirtualChannel>() {
  /**
   * The key order here fixes the indices that selectName returns, and the branches in fromJson
   * depend on them. Inserting a name shifts every later index: a new key placed before "path"
   * would make index 4 mean that new key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "description",
      "websites", "path", "published", "state", "url", "encodingProfile", "programs", "adSettings",
      "createdAt", "modifiedAt")

  /**
   * Typed non-null and used only for id, the one field that fromJson rejects when it is null or
   * absent.
   */
  private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
      "name")

  /**
   * The element type is built with Types.newParameterizedType so that Moshi resolves an adapter
   * for List<Website> rather than for a raw List.
   */
  private val websitesAdapter: JsonAdapter<List<Website>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Website::class.java), emptySet(), "websites")

  /**
   * Boolean::class.javaObjectType requests the boxed Boolean, so a JSON null can be read as a null
   * published value instead of a primitive.
   */
  private val publishedAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "published")

  private val programsAdapter: JsonAdapter<List<Program>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Program::class.java), emptySet(), "programs")

  private val adSettingsAdapter: JsonAdapter<AdSettings?> = moshi.adapter(AdSettings::class.java,
      emptySet(), "adSettings")

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("ArcVideoStreamVirtualChannel").append(')')
    }

  override fun fromJson(reader: JsonReader): ArcVideoStreamVirtualChannel {
    var id: String? = null
    var name: String? = null
    var description: String? = null
    var websites: List<Website>? = null
    var path: String? = null
    var published: Boolean? = null
    var state: String? = null
    var url: String? = null
    var encodingProfile: String? = null
    var programs: List<Program>? = null
    var adSettings: AdSettings? = null
    var createdAt: String? = null
    var modifiedAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key that is not in options yields -1. A duplicate key is read again, and its later value
      // overwrites the earlier one.
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for id fails here, while a missing id is caught only after the
          // loop.
          id = idAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> name = stringAdapter.fromJson(reader)
        2 -> description = stringAdapter.fromJson(reader)
        3 -> websites = websitesAdapter.fromJson(reader)
        4 -> path = stringAdapter.fromJson(reader)
        5 -> published = publishedAdapter.fromJson(reader)
        6 -> state = stringAdapter.fromJson(reader)
        7 -> url = stringAdapter.fromJson(reader)
        8 -> encodingProfile = stringAdapter.fromJson(reader)
        9 -> programs = programsAdapter.fromJson(reader)
        10 -> adSettings = adSettingsAdapter.fromJson(reader)
        11 -> createdAt = stringAdapter.fromJson(reader)
        12 -> modifiedAt = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and the value leaves the reader on the next key, so
          // unrecognised fields are ignored rather than causing a failure.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every field except id stays null when its key is absent or null. An absent id throws
    // missingProperty here.
    return ArcVideoStreamVirtualChannel(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name,
        description = description,
        websites = websites,
        path = path,
        published = published,
        state = state,
        url = url,
        encodingProfile = encodingProfile,
        programs = programs,
        adSettings = adSettings,
        createdAt = createdAt,
        modifiedAt = modifiedAt
    )
  }

  override fun toJson(writer: JsonWriter, value: ArcVideoStreamVirtualChannel?) {
    if (value == null) {
      // Null values are refused, and the message points callers to nullSafe() for nullable output.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every name is written even when its value is null; whether a null value actually appears in
    // the output depends on the writer's serializeNulls setting.
    writer.beginObject()
    writer.name("id")
    idAdapter.toJson(writer, value.id)
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("description")
    stringAdapter.toJson(writer, value.description)
    writer.name("websites")
    websitesAdapter.toJson(writer, value.websites)
    writer.name("path")
    stringAdapter.toJson(writer, value.path)
    writer.name("published")
    publishedAdapter.toJson(writer, value.published)
    writer.name("state")
    stringAdapter.toJson(writer, value.state)
    writer.name("url")
    stringAdapter.toJson(writer, value.url)
    writer.name("encodingProfile")
    stringAdapter.toJson(writer, value.encodingProfile)
    writer.name("programs")
    programsAdapter.toJson(writer, value.programs)
    writer.name("adSettings")
    adSettingsAdapter.toJson(writer, value.adSettings)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value.createdAt)
    writer.name("modifiedAt")
    stringAdapter.toJson(writer, value.modifiedAt)
    writer.endObject()
  }
}
