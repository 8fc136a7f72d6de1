/*
 * Holds one shared Moshi instance plus helpers that parse JSON text into objects or lists and
 * serialize objects. Adapters registered before the reflective Kotlin factory take precedence, so
 * JSONObject and Date values go through them first.
 */
package com.mivavik.arcvideo.util

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.ToJson
import com.squareup.moshi.Types
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okio.Buffer
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

object MoshiController {

    /**
     * Date fields use RFC 3339 strings, and a JSON null maps to a null Date. Kotlin classes
     * without a generated adapter (VideoVO's nested types) are read through reflection.
     */
    val moshi = Moshi.Builder()
        .add(JSONObjectAdapter())
        .add(Date::class.java, Rfc3339DateJsonAdapter().nullSafe())
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Returns null when the JSON literal is null; malformed input makes Moshi throw instead of
     * returning null.
     */
    @FromJson fun <T>fromJson(obj: String, classT: Class<T>): T? {
        val adapter = moshi.adapter(classT)
        return adapter.fromJson(obj)
    }

    fun <T>fromJsonList(obj: String, classT: Class<T>): List<T>? {
        // Builds the List<T> type at runtime because erased generics cannot name it, e.g. classT
        // VideoVO gives List<VideoVO>.
        val type = Types.newParameterizedType(List::class.java, classT)
        val adapter = moshi.adapter<List<T>>(type)
        return  adapter.fromJson(obj)
    }

    @ToJson inline fun <reified T>toJson(obj: T?) :String {
        val adapter = moshi.adapter(T::class.java)
        return adapter.toJson(obj)
    }

    class JSONObjectAdapter {

        @FromJson
        fun fromJson(reader: JsonReader): JSONObject? {
            val jsonValue = reader.readJsonValue()
            return try {
                // Only a JSON object becomes a JSONObject; arrays, strings, numbers and null all
                // yield null.
                if (jsonValue !is Map<*, *>) null
                else JSONObject(jsonValue)
            } catch (e: JSONException) {
                null
            }
        }

        @ToJson
        fun toJson(writer: JsonWriter, value: JSONObject?) {
            // A null object writes a JSON null.
            if(value != null) {
                // The object's text is written as raw JSON, not re-encoded as a quoted string.
                val json = Buffer().writeUtf8(value.toString())
                writer.value(json)
            } else {
                writer.nullValue()
            }
        }
    }

}
