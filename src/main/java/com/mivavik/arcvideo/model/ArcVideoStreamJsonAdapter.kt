/*
 * Converts between JSON objects and ArcVideoStream values using Moshi. fromJson matches each key
 * against a fixed name table and passes the value to a delegate adapter that the Moshi instance
 * supplies once at construction. It keeps the results in locals until the object ends. It then
 * builds the instance through the primary constructor, or through the Kotlin defaults constructor
 * (found by reflection and cached) when adTagUrl or status was absent. toJson writes every
 * property under the same JSON names in the same order, and required properties raise Moshi data
 * errors when absent or explicitly null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class ArcVideoStreamJsonAdapter(moshi: Moshi) : JsonAdapter<ArcVideoStream>() {
  /**
   * The position of each name here is the index selectName returns, so this list and the branches
   * 0 to 23 in fromJson must stay in the same order. Keys are matched exactly, which is why
   * "adTagUrl" keeps camelCase while the others use snake_case.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "_id", "uuid",
      "version", "canonical_url", "short_url", "created_date", "last_updated_date",
      "published_date", "first_publish_date", "display_date", "headlines", "subheadlines",
      "description", "credits", "taxonomy", "additional_properties", "duration", "video_type",
      "streams", "subtitles", "promo_image", "adTagUrl", "status")

  /**
   * Used for every string property that must be non-null; non-nullness is enforced at each call
   * site through unexpectedNull, not by this adapter.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Same String lookup as stringAdapter, but its results are stored as-is, so a JSON null leaves
   * the property null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "uuid")

  private val headlinesAdapter: JsonAdapter<Headlines> = moshi.adapter(Headlines::class.java,
      emptySet(), "headlines")

  private val subheadlinesAdapter: JsonAdapter<Subheadlines> = moshi.adapter(Subheadlines::class.java,
      emptySet(), "subheadlines")

  private val descriptionAdapter: JsonAdapter<Description> = moshi.adapter(Description::class.java,
      emptySet(), "description")

  private val creditsAdapter: JsonAdapter<Credits> = moshi.adapter(Credits::class.java,
      emptySet(), "credits")

  private val taxonomyAdapter: JsonAdapter<Taxonomy> = moshi.adapter(Taxonomy::class.java,
      emptySet(), "taxonomy")

  private val additionalPropertiesAdapter: JsonAdapter<AdditionalProperties> = moshi.adapter(AdditionalProperties::class.java,
      emptySet(), "additionalProperties")

  /**
   * The boxed Long class lets an absent or null duration stay null instead of forcing a primitive.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaObjectType, emptySet(),
      "duration")

  /**
   * Built with Types.newParameterizedType so that Moshi resolves the element type Stream; a plain
   * List class would not carry it.
   */
  private val streamsAdapter: JsonAdapter<List<Stream>> = moshi.adapter(Types.newParameterizedType(List::class.java,
      Stream::class.java), emptySet(), "streams")

  private val subtitleUrlsAdapter: JsonAdapter<SubtitleUrls> = moshi.adapter(SubtitleUrls::class.java,
      emptySet(), "subtitles")

  private val promoImageAdapter: JsonAdapter<PromoItemBasic> = moshi.adapter(PromoItemBasic::class.java,
      emptySet(), "promoImage")

  /**
   * Caches the reflective defaults constructor after its first lookup. Volatile makes a stored
   * reference visible to other threads, and concurrent first calls at worst look it up more than
   * once and store equivalent results.
   */
  @Volatile
  private var constructorRef: Constructor<ArcVideoStream>? = null

  /**
   * "GeneratedJsonAdapter(ArcVideoStream)" is exactly 36 characters, so the builder's initial
   * capacity fits without growing.
   */
  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("ArcVideoStream").append(')') }

  /**
   * Reads one JSON object, with the reader positioned at its start, and returns a new
   * ArcVideoStream. With duplicate keys the last value read wins, because each branch overwrites
   * its local.
   */
  override fun fromJson(reader: JsonReader): ArcVideoStream {
    var type: String? = null
    var id: String? = null
    var uuid: String? = null
    var version: String? = null
    var canonicalUrl: String? = null
    var shortUrl: String? = null
    var createdDate: String? = null
    var lastUpdatedDate: String? = null
    var publishedDate: String? = null
    var firstPublishDate: String? = null
    var displayDate: String? = null
    var headlines: Headlines? = null
    var subheadlines: Subheadlines? = null
    var description: Description? = null
    var credits: Credits? = null
    var taxonomy: Taxonomy? = null
    var additionalProperties: AdditionalProperties? = null
    var duration: Long? = null
    var videoType: String? = null
    var streams: List<Stream>? = null
    var subtitles: SubtitleUrls? = null
    var promoImage: PromoItemBasic? = null
    var adTagUrl: String? = null
    var status: String? = null
    // Bit i stands for constructor parameter i, and a set bit means that parameter takes its
    // default. Starting at -1 marks all of them as defaulted, and only bits 22 (adTagUrl) and 23
    // (status) are ever cleared, so those two are the only parameters this adapter treats as
    // having defaults.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a required property throws here, naming both the Kotlin
          // property and the JSON key; an absent key is caught later by missingProperty instead.
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        1 -> {
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "_id", reader)
        }
        2 -> {
          // For an optional string, an explicit null and an absent key both end up as null.
          uuid = nullableStringAdapter.fromJson(reader)
        }
        3 -> {
          version = nullableStringAdapter.fromJson(reader)
        }
        4 -> {
          canonicalUrl = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("canonicalUrl", "canonical_url", reader)
        }
        5 -> {
          shortUrl = nullableStringAdapter.fromJson(reader)
        }
        6 -> {
          createdDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdDate", "created_date", reader)
        }
        7 -> {
          lastUpdatedDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastUpdatedDate", "last_updated_date", reader)
        }
        8 -> {
          publishedDate = nullableStringAdapter.fromJson(reader)
        }
        9 -> {
          firstPublishDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstPublishDate", "first_publish_date", reader)
        }
        10 -> {
          displayDate = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayDate", "display_date", reader)
        }
        11 -> {
          headlines = headlinesAdapter.fromJson(reader)
        }
        12 -> {
          subheadlines = subheadlinesAdapter.fromJson(reader)
        }
        13 -> {
          description = descriptionAdapter.fromJson(reader)
        }
        14 -> {
          credits = creditsAdapter.fromJson(reader)
        }
        15 -> {
          taxonomy = taxonomyAdapter.fromJson(reader)
        }
        16 -> {
          additionalProperties = additionalPropertiesAdapter.fromJson(reader)
        }
        17 -> {
          duration = longAdapter.fromJson(reader)
        }
        18 -> {
          videoType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("videoType", "video_type", reader)
        }
        19 -> {
          // The whole array is decoded by the parameterized adapter; an empty array is accepted,
          // and only null is rejected.
          streams = streamsAdapter.fromJson(reader) ?: throw Util.unexpectedNull("streams", "streams", reader)
        }
        20 -> {
          subtitles = subtitleUrlsAdapter.fromJson(reader)
        }
        21 -> {
          promoImage = promoImageAdapter.fromJson(reader) ?: throw Util.unexpectedNull("promoImage", "promo_image", reader)
        }
        22 -> {
          adTagUrl = nullableStringAdapter.fromJson(reader)
          // 0xffbfffff has only bit 22 clear, so this marks adTagUrl as supplied even when its
          // JSON value was null; that explicit null then replaces the default.
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          status = nullableStringAdapter.fromJson(reader)
          // 0xff7fffff has only bit 23 clear, marking status as supplied in the same way, null
          // included.
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xff3fffff is -1 with bits 22 and 23 cleared, so this holds only when both adTagUrl and
    // status appeared. For example, JSON with adTagUrl but no status leaves 0xffbfffff, which
    // misses this branch, so the reflective path runs and status takes its declared default.
    if (mask0 == 0xff3fffff.toInt()) {
      // All parameters with defaults are set,
      // invoke the constructor directly
      return ArcVideoStream(
          type = type ?: throw Util.missingProperty("type", "type", reader),
          id = id ?: throw Util.missingProperty("id", "_id", reader),
          uuid = uuid,
          version = version,
          canonicalUrl = canonicalUrl ?: throw Util.missingProperty("canonicalUrl", "canonical_url", reader),
          shortUrl = shortUrl,
          createdDate = createdDate ?: throw Util.missingProperty("createdDate", "created_date", reader),
          lastUpdatedDate = lastUpdatedDate ?: throw Util.missingProperty("lastUpdatedDate", "last_updated_date", reader),
          publishedDate = publishedDate,
          firstPublishDate = firstPublishDate ?: throw Util.missingProperty("firstPublishDate", "first_publish_date", reader),
          displayDate = displayDate ?: throw Util.missingProperty("displayDate", "display_date", reader),
          headlines = headlines,
          subheadlines = subheadlines,
          description = description,
          credits = credits,
          taxonomy = taxonomy,
          additionalProperties = additionalProperties,
          duration = duration,
          videoType = videoType ?: throw Util.missingProperty("videoType", "video_type", reader),
          streams = streams ?: throw Util.missingProperty("streams", "streams", reader),
          subtitles = subtitles,
          promoImage = promoImage ?: throw Util.missingProperty("promoImage", "promo_image",
              reader),
          adTagUrl = adTagUrl,
          status = status
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      val localConstructor: Constructor<ArcVideoStream> = this.constructorRef ?:
          ArcVideoStream::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, String::class.java, String::class.java,
          String::class.java, String::class.java, Headlines::class.java,
          Subheadlines::class.java, Description::class.java, Credits::class.java,
          Taxonomy::class.java, AdditionalProperties::class.java, Long::class.javaObjectType,
          String::class.java, List::class.java, SubtitleUrls::class.java,
          PromoItemBasic::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            // The lookup signature is the 24 property types followed by the int mask and Moshi's
            // DEFAULT_CONSTRUCTOR_MARKER class, matching the synthetic constructor Kotlin emits
            // for default arguments; the result is stored for later calls.
            this.constructorRef = it }
      // Arguments must follow the declared parameter order exactly. mask0 selects defaults, with
      // the synthetic constructor checking only the bits of parameters that declare defaults, and
      // the trailing null fills the marker slot. Required values still throw missingProperty if
      // absent.
      return localConstructor.newInstance(
          type ?: throw Util.missingProperty("type", "type", reader),
          id ?: throw Util.missingProperty("id", "_id", reader),
          uuid,
          version,
          canonicalUrl ?: throw Util.missingProperty("canonicalUrl", "canonical_url", reader),
          shortUrl,
          createdDate ?: throw Util.missingProperty("createdDate", "created_date", reader),
          lastUpdatedDate ?: throw Util.missingProperty("lastUpdatedDate", "last_updated_date", reader),
          publishedDate,
          firstPublishDate ?: throw Util.missingProperty("firstPublishDate", "first_publish_date", reader),
          displayDate ?: throw Util.missingProperty("displayDate", "display_date", reader),
          headlines,
          subheadlines,
          description,
          credits,
          taxonomy,
          additionalProperties,
          duration,
          videoType ?: throw Util.missingProperty("videoType", "video_type", reader),
          streams ?: throw Util.missingProperty("streams", "streams", reader),
          subtitles,
          promoImage ?: throw Util.missingProperty("promoImage", "promo_image", reader),
          adTagUrl,
          status,
          mask0,
          null
      )
    }
  }

  /**
   * Null input is rejected rather than written as JSON null; callers that need null written wrap
   * this adapter with nullSafe().
   */
  override fun toJson(writer: JsonWriter, value_: ArcVideoStream?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Properties are written in the same order and under the same JSON names as the options table,
    // so output read back by fromJson takes the same branches.
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("_id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("uuid")
    nullableStringAdapter.toJson(writer, value_.uuid)
    writer.name("version")
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("canonical_url")
    stringAdapter.toJson(writer, value_.canonicalUrl)
    writer.name("short_url")
    nullableStringAdapter.toJson(writer, value_.shortUrl)
    writer.name("created_date")
    stringAdapter.toJson(writer, value_.createdDate)
    writer.name("last_updated_date")
    stringAdapter.toJson(writer, value_.lastUpdatedDate)
    writer.name("published_date")
    nullableStringAdapter.toJson(writer, value_.publishedDate)
    writer.name("first_publish_date")
    stringAdapter.toJson(writer, value_.firstPublishDate)
    writer.name("display_date")
    stringAdapter.toJson(writer, value_.displayDate)
    writer.name("headlines")
    headlinesAdapter.toJson(writer, value_.headlines)
    writer.name("subheadlines")
    subheadlinesAdapter.toJson(writer, value_.subheadlines)
    writer.name("description")
    descriptionAdapter.toJson(writer, value_.description)
    writer.name("credits")
    creditsAdapter.toJson(writer, value_.credits)
    writer.name("taxonomy")
    taxonomyAdapter.toJson(writer, value_.taxonomy)
    writer.name("additional_properties")
    additionalPropertiesAdapter.toJson(writer, value_.additionalProperties)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("video_type")
    stringAdapter.toJson(writer, value_.videoType)
    writer.name("streams")
    streamsAdapter.toJson(writer, value_.streams)
    writer.name("subtitles")
    subtitleUrlsAdapter.toJson(writer, value_.subtitles)
    writer.name("promo_image")
    promoImageAdapter.toJson(writer, value_.promoImage)
    writer.name("adTagUrl")
    nullableStringAdapter.toJson(writer, value_.adTagUrl)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.endObject()
  }
}
