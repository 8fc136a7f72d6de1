/*
 * Declares Retrofit endpoints that fetch a named playlist capped by count, one video by uuid as an
 * unparsed body, or several videos by uuid.
 */
package com.mivavik.arcvideo.service

import com.mivavik.arcvideo.model.ArcVideoPlaylist
import com.mivavik.arcvideo.model.ArcVideoStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface AkamaiService {

    @GET("/video/v1/ans/playlists/findByPlaylist")
    fun findByPlaylist(@Query("name") name: String, @Query("count") count: Int): Call<ArcVideoPlaylist>

    @GET("/video/v1/ansvideos/findByUuid")
    fun findByUuid(@Query("uuid") uuid:String): Call<ResponseBody>

    @GET("/video/v1/ansvideos/findByUuids")
    fun findByUuids(@Query("uuids") uuids:List<String>): Call<List<ArcVideoStream>>

}
