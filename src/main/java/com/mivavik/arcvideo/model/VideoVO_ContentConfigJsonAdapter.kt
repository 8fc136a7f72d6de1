/*
 * Converts a ContentConfig between JSON and Kotlin with Moshi's streaming JsonReader and
 * JsonWriter. The constructor asks the Moshi instance once for one delegate adapter per value
 * type, and both fromJson and toJson send every key through those shared delegates. Nested types
 * such as CommentsConfig, CreditsVO, Location and VideoStreamVO are therefore handled by whatever
 * adapters Moshi returns for them. Reading matches keys against a fixed name table and gathers
 * values in locals before building one object; writing emits the same 54 keys in the same order.
 * All fields are vals set in the constructor, so calls share no mutable state.
 */
package com.mivavik.arcvideo.model

import com.mivavik.arcvideo.model.VideoVO.ContentConfig
import com.mivavik.arcvideo.model.VideoVO.ContentConfig.CommentsConfig
import com.mivavik.arcvideo.model.VideoVO.ContentConfig.DateConfig
import com.mivavik.arcvideo.model.VideoVO.ContentConfig.Location
import com.mivavik.arcvideo.model.VideoVO.ContentConfig.Redirect
import com.mivavik.arcvideo.model.VideoVO.CreditsVO
import com.mivavik.arcvideo.model.VideoVO.RelatedLinks
import com.mivavik.arcvideo.model.VideoVO.VideoStreamVO
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * Needs a Moshi instance at construction, because every delegate lookup happens in the field
 * initializers below. After that the instance can serve any number of fromJson and toJson calls.
 */
class VideoVO_ContentConfigJsonAdapter(moshi: Moshi) : JsonAdapter<ContentConfig>() {
    /**
     * The position of each name is the number that selectName returns, and the when branches in
     * fromJson depend on those numbers. For example, "credits" is at index 6, so branch 6 reads it
     * into cred. Inserting or removing a name here shifts every later index, so the when branches
     * must be renumbered to match. Options.of encodes the names once, so each key is compared
     * without building a new String.
     */
    private val selectOptions: JsonReader.Options =
        JsonReader.Options.of(
            "blurb",
            "boldTitle",
            "clarification",
            "collectionPath",
            "commentsConfig",
            "correction",
            "credits",
            "dateConfig",
            "defaultPlaylistLibrary",
            "disableEmbedEndScreen",
            "disableExternalEmbed",
            "enableVideoReactions",
            "gridExperience",
            "hasClarification",
            "hasCorrection",
            "images",
            "includeInSiteSearch",
            "isOoyalaVideo",
            "location",
            "loid",
            "metadata",
            "methodeFilePath",
            "methodeImageFilePath",
            "path",
            "permaLinkURL",
            "playerBrandingId",
            "playerURL",
            "prerollOnly",
            "promoted",
            "queryTerms",
            "rating",
            "redirect",
            "redirectURL",
            "relatedLinks",
            "shortDescription",
            "shortURL",
            "smsPageUrl",
            "sourceMediaURL",
            "streams",
            "title",
            "trackAsPool",
            "transcoderVideoId",
            "type",
            "urlHash",
            "useVariants",
            "uuid",
            "vendor",
            "vertical",
            "video360",
            "videoContentId",
            "videoDuration",
            "videoStatus",
            "videoURL",
            "youtubeContentId"
        )

    /**
     * This one String adapter is reused for every text field, not only blurb; the last argument
     * only labels the lookup. Because the type is nullable, a JSON null for any text key gives a
     * null field instead of an error.
     */
    private val stringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "blurb")

    private val commentsConfigAdapter: JsonAdapter<CommentsConfig?> =
        moshi.adapter(CommentsConfig::class.java, emptySet(), "commentsConfig")

    private val creditsAdapter: JsonAdapter<CreditsVO?> =
        moshi.adapter(CreditsVO::class.java, emptySet(), "credits")

    private val dateConfigAdapter: JsonAdapter<DateConfig?> =
        moshi.adapter(DateConfig::class.java, emptySet(), "dateConfig")

    /**
     * javaObjectType requests the boxed Boolean so that null can pass through; Boolean::class.java
     * would be the primitive type. Like stringAdapter, it serves every flag field despite its
     * label.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "disableEmbedEndScreen")

    private val locationAdapter: JsonAdapter<Location?> =
        moshi.adapter(Location::class.java, emptySet(), "location")

    /**
     * Types.subtypeOf(Any) makes the value type a wildcard, so metadata values are decoded without
     * a fixed class. JSON objects become maps, arrays become lists and numbers become Double, so a
     * JSON 5 comes back as 5.0.
     */
    private val metadataAdapter: JsonAdapter<Map<String, Any>?> =
        moshi.adapter(
            Types.newParameterizedType(
                Map::class.java,
                String::class.java,
                Types.subtypeOf(Any::class.java)
            ), emptySet(), "metadata"
        )

    /**
     * A parameterized List type is built because List<Redirect> cannot be written as a class
     * literal; Moshi then decodes each array element with its adapter for Redirect.
     */
    private val redirectListAdapter: JsonAdapter<List<Redirect>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                Redirect::class.java
            ), emptySet(), "redirect"
        )

    private val relatedLinksListAdapter: JsonAdapter<List<RelatedLinks>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, RelatedLinks::class.java), emptySet(),
            "relatedLinks"
        )

    private val streamsAdapter: JsonAdapter<VideoStreamVO?> =
        moshi.adapter(VideoStreamVO::class.java, emptySet(), "streams")

    /**
     * Boxed Int, the only integer field here, used for videoDuration. Moshi's nextInt accepts a
     * whole number or a quoted one such as "120", but a value such as 12.5 throws because it is
     * not exactly an int.
     */
    private val integerAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "videoDuration")

    /**
     * 43 is the exact length of "GeneratedJsonAdapter(VideoVO.ContentConfig)": 21 for the prefix,
     * 21 for the type name and 1 for the closing bracket. The builder therefore never grows.
     */
    override fun toString(): String = buildString(43) {
        append("GeneratedJsonAdapter(").append("VideoVO.ContentConfig").append(')')
    }

    /**
     * Reads one JSON object and returns a ContentConfig. Every property stays nullable, so no key
     * is required: an empty object {} gives a ContentConfig whose 54 fields are all null. A key
     * that appears twice keeps its last value, because the later branch overwrites the local. If
     * the next token is not an object, beginObject throws instead of returning null.
     */
    override fun fromJson(reader: JsonReader): ContentConfig? {
        // One local per property, each starting as null, so an absent key and an explicit JSON
        // null end up the same in the result.
        var blurb: String? = null
        var boldTitle: String? = null
        var clarification: String? = null
        var collectionPath: String? = null
        var commentsConfig: CommentsConfig? = null
        var correction: String? = null
        var cred: CreditsVO? = null
        var dateConfig: DateConfig? = null
        var defaultPlaylistLibrary: String? = null
        var disableEmbedEndScreen: Boolean? = null
        var disableExternalEmbed: Boolean? = null
        var enableVideoReactions: Boolean? = null
        var gridExperience: Boolean? = null
        var hasClarification: Boolean? = null
        var hasCorrection: Boolean? = null
        var images: String? = null
        var includeInSiteSearch: Boolean? = null
        var isOoyalaVideo: Boolean? = null
        var locatn: Location? = null
        var loid: String? = null
        var metadata: Map<String, Any>? = null
        var methodeFilePath: String? = null
        var methodeImageFilePath: String? = null
        var path: String? = null
        var permaLinkURL: String? = null
        var playerBrandingId: String? = null
        var playerURL: String? = null
        var prerollOnly: Boolean? = null
        var promoted: Boolean? = null
        var queryTerms: String? = null
        var rating: String? = null
        var redirect: List<Redirect>? = null
        var redirectURL: String? = null
        var relatedLinks: List<RelatedLinks>? = null
        var shortDescription: String? = null
        var shortURL: String? = null
        var smsPageUrl: String? = null
        var sourceMediaURL: String? = null
        var streams: VideoStreamVO? = null
        var title: String? = null
        var trackAsPool: Boolean? = null
        var transcoderVideoId: String? = null
        var type: String? = null
        var urlHash: String? = null
        var useVariants: Boolean? = null
        var uuid: String? = null
        var vendor: String? = null
        var vertical: Boolean? = null
        var video360: Boolean? = null
        var videoContentId: String? = null
        var videoDuration: Int? = null
        var videoStatus: String? = null
        var videoURL: String? = null
        var youtubeContentId: String? = null
        // Consumes the opening brace. Must come before hasNext, which then reports whether another
        // name follows inside this object.
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName consumes the name only when it matches an entry in selectOptions, and
            // then returns that entry's index. For an unknown name it returns -1 and leaves the
            // name unread, which is why the -1 branch calls skipName itself.
            when (reader.selectName(selectOptions)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value too keeps the reader aligned on the next name; this works
                    // for nested objects and arrays of any depth as well.
                    reader.skipValue()
                }

                // Each branch reads exactly one value, so the loop is back at a name boundary when
                // hasNext runs again.
                0 -> blurb = stringAdapter.fromJson(reader)
                1 -> boldTitle = stringAdapter.fromJson(reader)
                2 -> clarification = stringAdapter.fromJson(reader)
                3 -> collectionPath = stringAdapter.fromJson(reader)
                4 -> commentsConfig = commentsConfigAdapter.fromJson(reader)
                5 -> correction = stringAdapter.fromJson(reader)
                // The local is named cred, but it fills the credits property, and toJson writes it
                // back under "credits".
                6 -> cred = creditsAdapter.fromJson(reader)
                7 -> dateConfig = dateConfigAdapter.fromJson(reader)
                8 -> defaultPlaylistLibrary = stringAdapter.fromJson(reader)
                9 -> disableEmbedEndScreen = booleanAdapter.fromJson(reader)
                10 -> disableExternalEmbed = booleanAdapter.fromJson(reader)
                11 -> enableVideoReactions = booleanAdapter.fromJson(reader)
                12 -> gridExperience = booleanAdapter.fromJson(reader)
                13 -> hasClarification = booleanAdapter.fromJson(reader)
                14 -> hasCorrection = booleanAdapter.fromJson(reader)
                15 -> images = stringAdapter.fromJson(reader)
                16 -> includeInSiteSearch = booleanAdapter.fromJson(reader)
                17 -> isOoyalaVideo = booleanAdapter.fromJson(reader)
                18 -> locatn = locationAdapter.fromJson(reader)
                19 -> loid = stringAdapter.fromJson(reader)
                20 -> metadata = metadataAdapter.fromJson(reader)
                21 -> methodeFilePath = stringAdapter.fromJson(reader)
                22 -> methodeImageFilePath = stringAdapter.fromJson(reader)
                23 -> path = stringAdapter.fromJson(reader)
                24 -> permaLinkURL = stringAdapter.fromJson(reader)
                25 -> playerBrandingId = stringAdapter.fromJson(reader)
                26 -> playerURL = stringAdapter.fromJson(reader)
                27 -> prerollOnly = booleanAdapter.fromJson(reader)
                28 -> promoted = booleanAdapter.fromJson(reader)
                29 -> queryTerms = stringAdapter.fromJson(reader)
                30 -> rating = stringAdapter.fromJson(reader)
                31 -> redirect = redirectListAdapter.fromJson(reader)
                32 -> redirectURL = stringAdapter.fromJson(reader)
                33 -> relatedLinks = relatedLinksListAdapter.fromJson(reader)
                34 -> shortDescription = stringAdapter.fromJson(reader)
                35 -> shortURL = stringAdapter.fromJson(reader)
                36 -> smsPageUrl = stringAdapter.fromJson(reader)
                37 -> sourceMediaURL = stringAdapter.fromJson(reader)
                38 -> streams = streamsAdapter.fromJson(reader)
                39 -> title = stringAdapter.fromJson(reader)
                40 -> trackAsPool = booleanAdapter.fromJson(reader)
                41 -> transcoderVideoId = stringAdapter.fromJson(reader)
                42 -> type = stringAdapter.fromJson(reader)
                43 -> urlHash = stringAdapter.fromJson(reader)
                44 -> useVariants = booleanAdapter.fromJson(reader)
                45 -> uuid = stringAdapter.fromJson(reader)
                46 -> vendor = stringAdapter.fromJson(reader)
                47 -> vertical = booleanAdapter.fromJson(reader)
                48 -> video360 = booleanAdapter.fromJson(reader)
                49 -> videoContentId = stringAdapter.fromJson(reader)
                // A fractional or out-of-range duration makes integerAdapter throw here, which
                // stops the whole ContentConfig parse.
                50 -> videoDuration = integerAdapter.fromJson(reader)
                51 -> videoStatus = stringAdapter.fromJson(reader)
                52 -> videoURL = stringAdapter.fromJson(reader)
                53 -> youtubeContentId = stringAdapter.fromJson(reader)
            }
        }
        // Consumes the closing brace. It must run after the loop so that a parent adapter can
        // continue after this object.
        reader.endObject()
        // Named arguments tie each local to its property, so this list does not have to follow the
        // key order in selectOptions.
        return ContentConfig(
            blurb = blurb,
            boldTitle = boldTitle,
            clarification = clarification,
            collectionPath = collectionPath,
            commentsConfig = commentsConfig,
            correction = correction,
            credits = cred,
            dateConfig = dateConfig,
            defaultPlaylistLibrary = defaultPlaylistLibrary,
            disableEmbedEndScreen = disableEmbedEndScreen,
            disableExternalEmbed = disableExternalEmbed,
            enableVideoReactions = enableVideoReactions,
            gridExperience = gridExperience,
            hasClarification = hasClarification,
            hasCorrection = hasCorrection,
            images = images,
            includeInSiteSearch = includeInSiteSearch,
            isOoyalaVideo = isOoyalaVideo,
            location = locatn,
            loid = loid,
            metadata = metadata,
            methodeFilePath = methodeFilePath,
            methodeImageFilePath = methodeImageFilePath,
            path = path,
            permaLinkURL = permaLinkURL,
            playerBrandingId = playerBrandingId,
            playerURL = playerURL,
            prerollOnly = prerollOnly,
            promoted = promoted,
            queryTerms = queryTerms,
            rating = rating,
            redirect = redirect,
            redirectURL = redirectURL,
            relatedLinks = relatedLinks,
            shortDescription = shortDescription,
            shortURL = shortURL,
            smsPageUrl = smsPageUrl,
            sourceMediaURL = sourceMediaURL,
            streams = streams,
            title = title,
            trackAsPool = trackAsPool,
            transcoderVideoId = transcoderVideoId,
            type = type,
            urlHash = urlHash,
            useVariants = useVariants,
            uuid = uuid,
            vendor = vendor,
            vertical = vertical,
            video360 = video360,
            videoContentId = videoContentId,
            videoDuration = videoDuration,
            videoStatus = videoStatus,
            videoURL = videoURL,
            youtubeContentId = youtubeContentId
        )
    }

    /**
     * Writes every property under its JSON key, always in the same fixed order, whether or not the
     * value is null. The same shared delegates are used as in fromJson, so a value read by this
     * adapter is written back with the same key names.
     */
    override fun toJson(writer: JsonWriter, value_: ContentConfig?) {
        if (value_ == null) {
            // A null ContentConfig is rejected instead of being written as JSON null. Callers that
            // must emit null need the nullSafe() wrapper, as the message says.
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        // Each name call must be followed by exactly one value write; skipping a delegate call
        // would leave a name without a value and break the writer's state.
        writer.beginObject()
        writer.name("blurb")
        // A null field is still passed to its delegate. Moshi's nullable String, Boolean and Int
        // adapters write JSON null, and JsonWriter then drops the name and the null together
        // unless serializeNulls is enabled.
        stringAdapter.toJson(writer, value_.blurb)
        writer.name("boldTitle")
        stringAdapter.toJson(writer, value_.boldTitle)
        writer.name("clarification")
        stringAdapter.toJson(writer, value_.clarification)
        writer.name("collectionPath")
        stringAdapter.toJson(writer, value_.collectionPath)
        writer.name("commentsConfig")
        commentsConfigAdapter.toJson(writer, value_.commentsConfig)
        writer.name("correction")
        stringAdapter.toJson(writer, value_.correction)
        writer.name("credits")
        creditsAdapter.toJson(writer, value_.credits)
        writer.name("dateConfig")
        dateConfigAdapter.toJson(writer, value_.dateConfig)
        writer.name("defaultPlaylistLibrary")
        stringAdapter.toJson(writer, value_.defaultPlaylistLibrary)
        writer.name("disableEmbedEndScreen")
        booleanAdapter.toJson(writer, value_.disableEmbedEndScreen)
        writer.name("disableExternalEmbed")
        booleanAdapter.toJson(writer, value_.disableExternalEmbed)
        writer.name("enableVideoReactions")
        booleanAdapter.toJson(writer, value_.enableVideoReactions)
        writer.name("gridExperience")
        booleanAdapter.toJson(writer, value_.gridExperience)
        writer.name("hasClarification")
        booleanAdapter.toJson(writer, value_.hasClarification)
        writer.name("hasCorrection")
        booleanAdapter.toJson(writer, value_.hasCorrection)
        writer.name("images")
        stringAdapter.toJson(writer, value_.images)
        writer.name("includeInSiteSearch")
        booleanAdapter.toJson(writer, value_.includeInSiteSearch)
        writer.name("isOoyalaVideo")
        booleanAdapter.toJson(writer, value_.isOoyalaVideo)
        writer.name("location")
        locationAdapter.toJson(writer, value_.location)
        writer.name("loid")
        stringAdapter.toJson(writer, value_.loid)
        writer.name("metadata")
        // Map values go through the wildcard adapter, so a number read as 5.0 is written back as
        // 5.0 rather than 5.
        metadataAdapter.toJson(writer, value_.metadata)
        writer.name("methodeFilePath")
        stringAdapter.toJson(writer, value_.methodeFilePath)
        writer.name("methodeImageFilePath")
        stringAdapter.toJson(writer, value_.methodeImageFilePath)
        writer.name("path")
        stringAdapter.toJson(writer, value_.path)
        writer.name("permaLinkURL")
        stringAdapter.toJson(writer, value_.permaLinkURL)
        writer.name("playerBrandingId")
        stringAdapter.toJson(writer, value_.playerBrandingId)
        writer.name("playerURL")
        stringAdapter.toJson(writer, value_.playerURL)
        writer.name("prerollOnly")
        booleanAdapter.toJson(writer, value_.prerollOnly)
        writer.name("promoted")
        booleanAdapter.toJson(writer, value_.promoted)
        writer.name("queryTerms")
        stringAdapter.toJson(writer, value_.queryTerms)
        writer.name("rating")
        stringAdapter.toJson(writer, value_.rating)
        writer.name("redirect")
        redirectListAdapter.toJson(writer, value_.redirect)
        writer.name("redirectURL")
        stringAdapter.toJson(writer, value_.redirectURL)
        writer.name("relatedLinks")
        relatedLinksListAdapter.toJson(writer, value_.relatedLinks)
        writer.name("shortDescription")
        stringAdapter.toJson(writer, value_.shortDescription)
        writer.name("shortURL")
        stringAdapter.toJson(writer, value_.shortURL)
        writer.name("smsPageUrl")
        stringAdapter.toJson(writer, value_.smsPageUrl)
        writer.name("sourceMediaURL")
        stringAdapter.toJson(writer, value_.sourceMediaURL)
        writer.name("streams")
        streamsAdapter.toJson(writer, value_.streams)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("trackAsPool")
        booleanAdapter.toJson(writer, value_.trackAsPool)
        writer.name("transcoderVideoId")
        stringAdapter.toJson(writer, value_.transcoderVideoId)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("urlHash")
        stringAdapter.toJson(writer, value_.urlHash)
        writer.name("useVariants")
        booleanAdapter.toJson(writer, value_.useVariants)
        writer.name("uuid")
        stringAdapter.toJson(writer, value_.uuid)
        writer.name("vendor")
        stringAdapter.toJson(writer, value_.vendor)
        writer.name("vertical")
        booleanAdapter.toJson(writer, value_.vertical)
        writer.name("video360")
        booleanAdapter.toJson(writer, value_.video360)
        writer.name("videoContentId")
        stringAdapter.toJson(writer, value_.videoContentId)
        writer.name("videoDuration")
        integerAdapter.toJson(writer, value_.videoDuration)
        writer.name("videoStatus")
        stringAdapter.toJson(writer, value_.videoStatus)
        writer.name("videoURL")
        stringAdapter.toJson(writer, value_.videoURL)
        writer.name("youtubeContentId")
        stringAdapter.toJson(writer, value_.youtubeContentId)
        // Closes the object that beginObject opened; every name written above has a value by this
        // point.
        writer.endObject()
    }
}
