/*
 * Calls one live-video endpoint two ways: a Call parsed into VideoVO items, or a suspending call
 * returning the raw response.
 */
package com.mivavik.arcvideo.service

import com.mivavik.arcvideo.model.VideoVO
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET

/**
 * Api Service
 */
interface ArcMediaClientService {

    @GET("/api/v1/generic/findLive")
    fun findLive(): Call<List<VideoVO>>

    @GET("/api/v1/generic/findLive")
    suspend fun findLiveSuspend(): Response<ResponseBody>

}
