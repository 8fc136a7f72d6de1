/*
 * Declares a Retrofit GET call that looks up a video by uuid and returns the raw response body.
 */
package com.mivavik.arcvideo.service

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

interface GeoRestrictionService {

    /**
     * Retrofit leaves the uuid query parameter out of the request when uuid is null.
     */
    @GET("/video/v1/ansvideos/findByUuid")
    fun findByUuidGeo(
        @Query("uuid") uuid: String?
    ): Call<ResponseBody?>
}
