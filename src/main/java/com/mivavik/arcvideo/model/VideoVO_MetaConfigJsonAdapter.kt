/*
 * Converts VideoVO.MetaConfig to and from JSON with Moshi, covering fifteen properties. Nested
 * Distributor, Editor and Topic values go to adapters Moshi resolves for those types. The plain
 * strings share one adapter, and the three string-list properties share another. fromJson fills
 * nullable locals by option index and builds the model once the object closes, while toJson writes
 * every name in the same fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class VideoVO_MetaConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO.MetaConfig>() {
  /**
   * Indices here drive the when in fromJson: "order" is index 4 and "topic" is index 14. Inserting
   * a name shifts every later branch, so both must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("distributor", "editor",
      "ideology", "keywords", "order", "playlists", "primarySiteNode", "secondarySiteNode",
      "section", "sectionDisplayName", "sectionURL", "sentiment", "subsection", "tags", "topic")

  private val distributorAdapter: JsonAdapter<VideoVO.MetaConfig.Distributor> =
      moshi.adapter(VideoVO.MetaConfig.Distributor::class.java, emptySet(), "distributor")

  private val editorAdapter: JsonAdapter<VideoVO.MetaConfig.Editor> =
      moshi.adapter(VideoVO.MetaConfig.Editor::class.java, emptySet(), "editor")

  /**
   * Although it is requested under "ideology", this single instance reads and writes all eight
   * plain String properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "ideology")

  /**
   * It is named for keywords, but it also serves playlists and tags, since all three are
   * List<String>. MutableList resolves to java.util.List.
   */
  private val keywordsAdapter: JsonAdapter<List<String>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      String::class.java), emptySet(), "keywords")

  /**
   * The boxed Integer type matches the nullable order property, so an absent order stays null.
   */
  private val integerAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "order")

  private val topicAdapter: JsonAdapter<VideoVO.MetaConfig.Topic> =
      moshi.adapter(VideoVO.MetaConfig.Topic::class.java, emptySet(), "topic")

  /**
   * 40 is 21 characters for the prefix, plus 18 for "VideoVO.MetaConfig", plus 1 for the
   * parenthesis.
   */
  public override fun toString(): String = buildString(40) {
      append("GeneratedJsonAdapter(").append("VideoVO.MetaConfig").append(')') }

  /**
   * Any subset of the fifteen names may appear, in any order. Missing ones stay null, and a
   * repeated name keeps the value read last.
   */
  public override fun fromJson(reader: JsonReader): VideoVO.MetaConfig {
    var distributor: VideoVO.MetaConfig.Distributor? = null
    var editor: VideoVO.MetaConfig.Editor? = null
    var ideology: String? = null
    var keywords: List<String>? = null
    var order: Int? = null
    var playlists: List<String>? = null
    var primarySiteNode: String? = null
    var secondarySiteNode: String? = null
    var section: String? = null
    var sectionDisplayName: String? = null
    var sectionURL: String? = null
    var sentiment: String? = null
    var subsection: String? = null
    var tags: List<String>? = null
    var topic: VideoVO.MetaConfig.Topic? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> distributor = distributorAdapter.fromJson(reader)
        1 -> editor = editorAdapter.fromJson(reader)
        2 -> ideology = stringAdapter.fromJson(reader)
        3 -> keywords = keywordsAdapter.fromJson(reader)
        4 -> order = integerAdapter.fromJson(reader)
        5 -> playlists = keywordsAdapter.fromJson(reader)
        6 -> primarySiteNode = stringAdapter.fromJson(reader)
        7 -> secondarySiteNode = stringAdapter.fromJson(reader)
        8 -> section = stringAdapter.fromJson(reader)
        9 -> sectionDisplayName = stringAdapter.fromJson(reader)
        10 -> sectionURL = stringAdapter.fromJson(reader)
        11 -> sentiment = stringAdapter.fromJson(reader)
        12 -> subsection = stringAdapter.fromJson(reader)
        13 -> tags = keywordsAdapter.fromJson(reader)
        14 -> topic = topicAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Drops the value of the name skipped just above, including whole nested structures, so
          // unknown fields never stop the read.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoVO.MetaConfig(
        distributor = distributor,
        editor = editor,
        ideology = ideology,
        keywords = keywords,
        order = order,
        playlists = playlists,
        primarySiteNode = primarySiteNode,
        secondarySiteNode = secondarySiteNode,
        section = section,
        sectionDisplayName = sectionDisplayName,
        sectionURL = sectionURL,
        sentiment = sentiment,
        subsection = subsection,
        tags = tags,
        topic = topic
    )
  }

  /**
   * Names are written in options order regardless of the order they were read in. Null properties
   * still get their name written, and what is emitted for the value is left to the field adapter
   * and the writer.
   */
  public override fun toJson(writer: JsonWriter, value_: VideoVO.MetaConfig?) {
    // Callers with a nullable value must wrap this adapter with nullSafe(), which writes JSON null
    // itself instead of calling here.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("distributor")
    distributorAdapter.toJson(writer, value_.distributor)
    writer.name("editor")
    editorAdapter.toJson(writer, value_.editor)
    writer.name("ideology")
    stringAdapter.toJson(writer, value_.ideology)
    writer.name("keywords")
    keywordsAdapter.toJson(writer, value_.keywords)
    writer.name("order")
    integerAdapter.toJson(writer, value_.order)
    writer.name("playlists")
    keywordsAdapter.toJson(writer, value_.playlists)
    writer.name("primarySiteNode")
    stringAdapter.toJson(writer, value_.primarySiteNode)
    writer.name("secondarySiteNode")
    stringAdapter.toJson(writer, value_.secondarySiteNode)
    writer.name("section")
    stringAdapter.toJson(writer, value_.section)
    writer.name("sectionDisplayName")
    stringAdapter.toJson(writer, value_.sectionDisplayName)
    writer.name("sectionURL")
    stringAdapter.toJson(writer, value_.sectionURL)
    writer.name("sentiment")
    stringAdapter.toJson(writer, value_.sentiment)
    writer.name("subsection")
    stringAdapter.toJson(writer, value_.subsection)
    writer.name("tags")
    keywordsAdapter.toJson(writer, value_.tags)
    writer.name("topic")
    topicAdapter.toJson(writer, value_.topic)
    writer.endObject()
  }
}
