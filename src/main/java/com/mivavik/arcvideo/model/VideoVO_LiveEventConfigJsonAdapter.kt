/*
 * Converts a VideoVO.LiveEventConfig to and from a JSON object with Moshi. The constructor asks
 * Moshi once for one adapter per distinct field type, and both directions hand each property to
 * those adapters, so one String adapter serves seven properties. fromJson matches names to the
 * options table by index, fills nullable locals and passes them to the constructor. toJson writes
 * all eleven names in a fixed order.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

public class VideoVO_LiveEventConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO.LiveEventConfig>() {
  /**
   * Each name's position is the index selectName returns, so the when branches in fromJson depend
   * on this order. For example, "draft" is third here and lands in branch 2. Inserting or
   * reordering a name shifts every later branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("closedCaptionsIngestionUrl",
      "displayDate", "draft", "redirectLink", "streamName", "streams", "uuid", "videoContentId",
      "youtubeEventId", "youtubeEventState", "youtubeStreamId")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "closedCaptionsIngestionUrl")

  /**
   * javaObjectType requests the boxed java.lang.Long adapter, which matches the nullable Long the
   * model holds.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "displayDate")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaObjectType,
      emptySet(), "draft")

  private val redirectLinkAdapter: JsonAdapter<VideoVO.LiveEventConfig.RedirectLink> =
      moshi.adapter(VideoVO.LiveEventConfig.RedirectLink::class.java, emptySet(), "redirectLink")

  /**
   * MutableList maps to java.util.List, so this resolves an adapter for
   * List<VideoVO.VideoStreamVO>. Each element is handled by whatever adapter Moshi has for
   * VideoStreamVO.
   */
  private val streamsAdapter:
      JsonAdapter<List<VideoVO.VideoStreamVO>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      VideoVO.VideoStreamVO::class.java), emptySet(), "streams")

  /**
   * The capacity 45 is the exact length of the result: 21 characters for the prefix, 23 for the
   * class name and 1 for the closing parenthesis.
   */
  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("VideoVO.LiveEventConfig").append(')') }

  /**
   * A name that is absent leaves its local at null, and a name that appears twice keeps the value
   * read last. An input of {} yields a LiveEventConfig with every property null.
   */
  public override fun fromJson(reader: JsonReader): VideoVO.LiveEventConfig {
    var closedCaptionsIngestionUrl: String? = null
    var displayDate: Long? = null
    var draft: Boolean? = null
    var redirectLink: VideoVO.LiveEventConfig.RedirectLink? = null
    var streamName: String? = null
    var streams: List<VideoVO.VideoStreamVO>? = null
    var uuid: String? = null
    var videoContentId: String? = null
    var youtubeEventId: String? = null
    var youtubeEventState: String? = null
    var youtubeStreamId: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> closedCaptionsIngestionUrl = stringAdapter.fromJson(reader)
        1 -> displayDate = longAdapter.fromJson(reader)
        2 -> draft = booleanAdapter.fromJson(reader)
        3 -> redirectLink = redirectLinkAdapter.fromJson(reader)
        4 -> streamName = stringAdapter.fromJson(reader)
        5 -> streams = streamsAdapter.fromJson(reader)
        6 -> uuid = stringAdapter.fromJson(reader)
        7 -> videoContentId = stringAdapter.fromJson(reader)
        8 -> youtubeEventId = stringAdapter.fromJson(reader)
        9 -> youtubeEventState = stringAdapter.fromJson(reader)
        10 -> youtubeStreamId = stringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // selectName leaves an unmatched name unread, which is why it was skipped just above.
          // skipValue then drops the whole value, nested objects and arrays included, so the loop
          // resumes at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return VideoVO.LiveEventConfig(
        closedCaptionsIngestionUrl = closedCaptionsIngestionUrl,
        displayDate = displayDate,
        draft = draft,
        redirectLink = redirectLink,
        streamName = streamName,
        streams = streams,
        uuid = uuid,
        videoContentId = videoContentId,
        youtubeEventId = youtubeEventId,
        youtubeEventState = youtubeEventState,
        youtubeStreamId = youtubeStreamId
    )
  }

  /**
   * Every property name is written even when its value is null. What follows such a name is left
   * to the field adapter and the writer's null handling.
   */
  public override fun toJson(writer: JsonWriter, value_: VideoVO.LiveEventConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("closedCaptionsIngestionUrl")
    stringAdapter.toJson(writer, value_.closedCaptionsIngestionUrl)
    writer.name("displayDate")
    longAdapter.toJson(writer, value_.displayDate)
    writer.name("draft")
    booleanAdapter.toJson(writer, value_.draft)
    writer.name("redirectLink")
    redirectLinkAdapter.toJson(writer, value_.redirectLink)
    writer.name("streamName")
    stringAdapter.toJson(writer, value_.streamName)
    writer.name("streams")
    streamsAdapter.toJson(writer, value_.streams)
    writer.name("uuid")
    stringAdapter.toJson(writer, value_.uuid)
    writer.name("videoContentId")
    stringAdapter.toJson(writer, value_.videoContentId)
    writer.name("youtubeEventId")
    stringAdapter.toJson(writer, value_.youtubeEventId)
    writer.name("youtubeEventState")
    stringAdapter.toJson(writer, value_.youtubeEventState)
    writer.name("youtubeStreamId")
    stringAdapter.toJson(writer, value_.youtubeStreamId)
    writer.endObject()
  }
}
