/*
 * Converts between a JSON object and VideoVO.MetaConfig.Topic with Moshi, reading ten named fields
 * and writing them back. fromJson matches each incoming key against nameOptions and hands the
 * value to one of four shared value adapters, which are fetched from the Moshi instance once at
 * construction. It builds the Topic once the object closes. toJson writes the same ten keys in the
 * same order through those same adapters. Every property is nullable, so a key absent from the
 * input leaves that property null.
 */
package com.mivavik.arcvideo.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class VideoVO_MetaConfig_TopicJsonAdapter(moshi: Moshi) : JsonAdapter<VideoVO.MetaConfig.Topic>() {

    /**
     * selectName returns the position of a key in this list, so the indexes 0 to 9 in fromJson
     * depend on this exact order. Inserting or reordering a name here means renumbering the when
     * branches to match.
     */
    private val nameOptions: JsonReader.Options = JsonReader.Options.of("apiMethod",
            "apiParams",
            "collectionPath",
            "id",
            "menuVisible",
            "name",
            "order",
            "priority",
            "subsection",
            "url")

    /**
     * The name apiMethod is passed here, yet this one adapter reads and writes every String
     * property of Topic.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "apiMethod")

    /**
     * The element type is Any, so each element goes through Moshi's adapter for Any and can be any
     * JSON value, not only a string.
     */
    private val stringListAdapter: JsonAdapter<List<Any?>?> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Any::class.java), emptySet(), "apiParams")

    /**
     * Asking for the boxed Boolean lets the property hold null. Both menuVisible and priority are
     * read and written through this adapter.
     */
    private val booleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType,
            emptySet(), "menuVisible")

    private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "order")

    /**
     * The capacity is the exact output length: 21 characters of prefix, 24 of type name and 1 for
     * the closing parenthesis make 46.
     */
    override fun toString(): String = buildString(46) {
                    append("GeneratedJsonAdapter(").append("VideoVO.MetaConfig.Topic").append(')') }

    override fun fromJson(reader: JsonReader): VideoVO.MetaConfig.Topic {
        var apiMethod: String? = null
        var apiParams: List<Any?>? = null
        var collectionPath: String? = null
        var id: String? = null
        var menuVisible: Boolean? = null
        var name: String? = null
        var order: Int? = null
        var priority: Boolean? = null
        var subsection: String? = null
        var url: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one, since each
            // branch simply reassigns its variable.
            when (reader.selectName(nameOptions)) {
                0 -> apiMethod = stringAdapter.fromJson(reader)
                1 -> apiParams = stringListAdapter.fromJson(reader)
                2 -> collectionPath = stringAdapter.fromJson(reader)
                3 -> id = stringAdapter.fromJson(reader)
                4 -> menuVisible = booleanAdapter.fromJson(reader)
                5 -> name = stringAdapter.fromJson(reader)
                6 -> order = integerAdapter.fromJson(reader)
                7 -> priority = booleanAdapter.fromJson(reader)
                8 -> subsection = stringAdapter.fromJson(reader)
                9 -> url = stringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue consumes the whole value, including any nested object or array, so
                    // the next hasNext call starts at the following key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VideoVO.MetaConfig.Topic(
                apiMethod = apiMethod,
                apiParams = apiParams,
                collectionPath = collectionPath,
                id = id,
                menuVisible = menuVisible,
                name = name,
                order = order,
                priority = priority,
                subsection = subsection,
                url = url
        )
    }

    override fun toJson(writer: JsonWriter, value_: VideoVO.MetaConfig.Topic?) {
        if (value_ == null) {
            // A null top-level value is rejected. Callers that need to write null must use the
            // nullSafe() wrapper named in the message.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Keys are written even when the property is null. Whether a null pair then appears in the
        // output depends on the writer's serializeNulls setting.
        writer.name("apiMethod")
        stringAdapter.toJson(writer, value_.apiMethod)
        writer.name("apiParams")
        stringListAdapter.toJson(writer, value_.apiParams)
        writer.name("collectionPath")
        stringAdapter.toJson(writer, value_.collectionPath)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("menuVisible")
        booleanAdapter.toJson(writer, value_.menuVisible)
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("order")
        integerAdapter.toJson(writer, value_.order)
        writer.name("priority")
        booleanAdapter.toJson(writer, value_.priority)
        writer.name("subsection")
        stringAdapter.toJson(writer, value_.subsection)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.endObject()
    }
}
