/*
 * Converts VideoVO to and from JSON by mapping each of its 21 keys explicitly to a delegate
 * adapter, with every delegate fetched once from the Moshi instance at construction. Reading takes
 * the object's keys in whatever order they arrive and resolves each through a fixed table of names
 * to an index. Each decoded value goes into a local, and the VideoVO is built only after the
 * closing brace. Writing emits all 21 keys in the constructor's declared order. The name table,
 * the delegate fields and the index numbers tie the two directions together, so a property added
 * to VideoVO must be added to all of them.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VideoVOJsonAdapter(
  moshi: Moshi
) : JsonAdapter<VideoVO>() {
  /**
   * Each name's position here is the index that selectName returns, and the when branches in
   * fromJson depend on it: "id" is 0 and "variantExclusions" is 20. Inserting or reordering a name
   * without renumbering those branches would send values into the wrong locals.
   */
  private val nameOptions: JsonReader.Options = JsonReader.Options.of("id", "adConfig",
      "associatedContent", "contentConfig", "customFields", "dummy", "embedConfig",
      "hideInPlaylist", "imageResizerUrls", "liveEventConfig", "metaConfig", "platform",
      "playlistName", "producerConfig", "promoImage", "sponsoredConfig", "subtitlesConfig",
      "syncContentEnabled", "synchronizedToMethode", "truthTellerEnabled", "variantExclusions")

  /**
   * Shared by the three String properties id, platform and playlistName.
   */
  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val adConfigAdapter: JsonAdapter<AdConfig?> =
      moshi.adapter(AdConfig::class.java, emptySet(), "adConfig")

  private val associatedContentAdapter: JsonAdapter<VideoVO.AssociatedContent?> =
      moshi.adapter(VideoVO.AssociatedContent::class.java, emptySet(), "associatedContent")

  private val contentConfigAdapter: JsonAdapter<VideoVO.ContentConfig?> =
      moshi.adapter(VideoVO.ContentConfig::class.java, emptySet(), "contentConfig")

  /**
   * Map values are typed as any subtype of Any because their JSON shape is unknown. Moshi's
   * standard handling of such values yields nested maps, lists, strings, doubles, booleans or
   * null.
   */
  private val customFieldsAdapter: JsonAdapter<Map<String, @JvmSuppressWildcards Any>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Types.subtypeOf(Any::class.java)), emptySet(), "customFields")

  /**
   * Uses the boxed Boolean class so the adapter type can carry null. It serves all five Boolean?
   * properties: dummy, hideInPlaylist, syncContentEnabled, synchronizedToMethode and
   * truthTellerEnabled.
   */
  private val booleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "dummy")

  private val embedConfigAdapter: JsonAdapter<VideoVO.EmbedConfig?> =
      moshi.adapter(VideoVO.EmbedConfig::class.java, emptySet(), "embedConfig")

  /**
   * A list needs a parameterized Type so that Moshi finds an adapter for the element class rather
   * than for a raw List.
   */
  private val imageResizerListAdapter: JsonAdapter<List<VideoVO.ImageResizer>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, VideoVO.ImageResizer::class.java),
      emptySet(), "imageResizerUrls")

  private val liveEventConfigAdapter: JsonAdapter<VideoVO.LiveEventConfig?> =
      moshi.adapter(VideoVO.LiveEventConfig::class.java, emptySet(), "liveEventConfig")

  private val metaConfigAdapter: JsonAdapter<VideoVO.MetaConfig?> =
      moshi.adapter(VideoVO.MetaConfig::class.java, emptySet(), "metaConfig")

  private val producerConfigAdapter: JsonAdapter<VideoVO.ProducerConfig?> =
      moshi.adapter(VideoVO.ProducerConfig::class.java, emptySet(), "producerConfig")

  private val promoImageAdapter: JsonAdapter<VideoVO.PromoImage?> =
      moshi.adapter(VideoVO.PromoImage::class.java, emptySet(), "promoImage")

  private val sponsoredConfigAdapter: JsonAdapter<VideoVO.SponsoredConfig?> =
      moshi.adapter(VideoVO.SponsoredConfig::class.java, emptySet(), "sponsoredConfig")

  private val subtitlesConfigAdapter: JsonAdapter<VideoVO.SubtitlesConfig?> =
      moshi.adapter(VideoVO.SubtitlesConfig::class.java, emptySet(), "subtitlesConfig")

  private val stringListAdapter: JsonAdapter<List<String>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "variantExclusions")

  /**
   * The capacity 29 equals the length of the result: 21 characters for "GeneratedJsonAdapter(", 7
   * for "VideoVO" and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("VideoVO").append(')')
  }

  /**
   * Every local starts as null and is overwritten only when its key appears, so a missing key
   * becomes a null property. If a key repeats, the last occurrence wins.
   */
  override fun fromJson(reader: JsonReader): VideoVO {
      var id: String? = null
      var adConfig: AdConfig? = null
      var associatedContent: VideoVO.AssociatedContent? = null
      var contentConfig: VideoVO.ContentConfig? = null
      var customFields: Map<String, Any>? = null
      var dummy: Boolean? = null
      var embedConfig: VideoVO.EmbedConfig? = null
      var hideInPlaylist: Boolean? = null
      var imageResizer: List<VideoVO.ImageResizer>? = null
      var liveEventConfig: VideoVO.LiveEventConfig? = null
      var metaConfig: VideoVO.MetaConfig? = null
      var platform: String? = null
      var playlistName: String? = null
      var producerConfig: VideoVO.ProducerConfig? = null
      var promoImage: VideoVO.PromoImage? = null
      var sponsoredConfig: VideoVO.SponsoredConfig? = null
      var subtitlesConfig: VideoVO.SubtitlesConfig? = null
      var syncContentEnabled: Boolean? = null
      var synchronizedToMethode: Boolean? = null
      var truthTellerEnabled: Boolean? = null
      var variantExclusions: List<String>? = null
      // Fails on anything other than the start of a JSON object, such as an array or a bare null.
      // Wrap this adapter with nullSafe to accept a top-level null.
      reader.beginObject()
      while (reader.hasNext()) {
        when (reader.selectName(nameOptions)) {
          0 -> id = stringAdapter.fromJson(reader)
          1 -> adConfig = adConfigAdapter.fromJson(reader)
          2 -> associatedContent = associatedContentAdapter.fromJson(reader)
          3 -> contentConfig = contentConfigAdapter.fromJson(reader)
          4 -> customFields = customFieldsAdapter.fromJson(reader)
          5 -> dummy = booleanAdapter.fromJson(reader)
          6 -> embedConfig = embedConfigAdapter.fromJson(reader)
          7 -> hideInPlaylist = booleanAdapter.fromJson(reader)
          // The local is named imageResizer but is passed to the imageResizerUrls parameter when
          // the object is built.
          8 -> imageResizer = imageResizerListAdapter.fromJson(reader)
          9 -> liveEventConfig = liveEventConfigAdapter.fromJson(reader)
          10 -> metaConfig = metaConfigAdapter.fromJson(reader)
          11 -> platform = stringAdapter.fromJson(reader)
          12 -> playlistName = stringAdapter.fromJson(reader)
          13 -> producerConfig = producerConfigAdapter.fromJson(reader)
          14 -> promoImage = promoImageAdapter.fromJson(reader)
          15 -> sponsoredConfig = sponsoredConfigAdapter.fromJson(reader)
          16 -> subtitlesConfig = subtitlesConfigAdapter.fromJson(reader)
          17 -> syncContentEnabled = booleanAdapter.fromJson(reader)
          18 -> synchronizedToMethode = booleanAdapter.fromJson(reader)
          19 -> truthTellerEnabled = booleanAdapter.fromJson(reader)
          20 -> variantExclusions = stringListAdapter.fromJson(reader)
          -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            // Unrecognised keys are consumed along with their whole value, nested or not, so extra
            // fields in the payload are ignored instead of failing the parse.
            reader.skipValue()
          }
        }
      }
      reader.endObject()
      // Every constructor parameter is passed explicitly, so the declared defaults in VideoVO are
      // never used here. Since those defaults are all null, a missing key gives the same result
      // either way.
      return VideoVO(
          id = id,
          adConfig = adConfig,
          associatedContent = associatedContent,
          contentConfig = contentConfig,
          customFields = customFields,
          dummy = dummy,
          embedConfig = embedConfig,
          hideInPlaylist = hideInPlaylist,
          imageResizerUrls = imageResizer,
          liveEventConfig = liveEventConfig,
          metaConfig = metaConfig,
          platform = platform,
          playlistName = playlistName,
          producerConfig = producerConfig,
          promoImage = promoImage,
          sponsoredConfig = sponsoredConfig,
          subtitlesConfig = subtitlesConfig,
          syncContentEnabled = syncContentEnabled,
          synchronizedToMethode = synchronizedToMethode,
          truthTellerEnabled = truthTellerEnabled,
          variantExclusions = variantExclusions
      )
  }

  /**
   * Writes the keys in the same order as the constructor. Whether a null property is actually
   * written, or dropped together with its name, depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: VideoVO?) {
      // A null VideoVO cannot be written directly, and the message points to nullSafe, which
      // handles that case before this method is reached.
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
      writer.name("id")
      stringAdapter.toJson(writer, value_.id)
      writer.name("adConfig")
      adConfigAdapter.toJson(writer, value_.adConfig)
      writer.name("associatedContent")
      associatedContentAdapter.toJson(writer, value_.associatedContent)
      writer.name("contentConfig")
      contentConfigAdapter.toJson(writer, value_.contentConfig)
      writer.name("customFields")
      customFieldsAdapter.toJson(writer, value_.customFields)
      writer.name("dummy")
      booleanAdapter.toJson(writer, value_.dummy)
      writer.name("embedConfig")
      embedConfigAdapter.toJson(writer, value_.embedConfig)
      writer.name("hideInPlaylist")
      booleanAdapter.toJson(writer, value_.hideInPlaylist)
      writer.name("imageResizerUrls")
      imageResizerListAdapter.toJson(writer, value_.imageResizerUrls)
      writer.name("liveEventConfig")
      liveEventConfigAdapter.toJson(writer, value_.liveEventConfig)
      writer.name("metaConfig")
      metaConfigAdapter.toJson(writer, value_.metaConfig)
      writer.name("platform")
      stringAdapter.toJson(writer, value_.platform)
      writer.name("playlistName")
      stringAdapter.toJson(writer, value_.playlistName)
      writer.name("producerConfig")
      producerConfigAdapter.toJson(writer, value_.producerConfig)
      writer.name("promoImage")
      promoImageAdapter.toJson(writer, value_.promoImage)
      writer.name("sponsoredConfig")
      sponsoredConfigAdapter.toJson(writer, value_.sponsoredConfig)
      writer.name("subtitlesConfig")
      subtitlesConfigAdapter.toJson(writer, value_.subtitlesConfig)
      writer.name("syncContentEnabled")
      booleanAdapter.toJson(writer, value_.syncContentEnabled)
      writer.name("synchronizedToMethode")
      booleanAdapter.toJson(writer, value_.synchronizedToMethode)
      writer.name("truthTellerEnabled")
      booleanAdapter.toJson(writer, value_.truthTellerEnabled)
      writer.name("variantExclusions")
      stringListAdapter.toJson(writer, value_.variantExclusions)
      // Closing the object balances beginObject, so the writer can go on to the next value or
      // finish the document.
      writer.endObject()
  }
}
