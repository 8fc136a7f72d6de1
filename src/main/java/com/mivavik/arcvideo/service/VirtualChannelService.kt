/*
 * Fetches one virtual channel, with the uuid inserted into the URL path by Retrofit.
 */
package com.mivavik.arcvideo.service

import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface VirtualChannelService {
    @GET("/v1/virtual-channels/{uuid}")
    fun findByUuidVirtual(@Path("uuid") uuid:String?): Call<ArcVideoStreamVirtualChannel>
}
