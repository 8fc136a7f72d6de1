package com.mivavik.arcvideo.util

import com.mivavik.arcvideo.api.VideoApiManager
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * Builds the video API client for what the app passes to ArcMediaClient: a base URL is used as it
 * is; an org/environment name ("cmg-prod", "cmg-sandbox", or org and environment apart) becomes a
 * base URL through baseUrlPattern, where %s is the name.
 */
object DependencyProvider {

    /**
     * The setting that turns an org/environment name into the video API's base URL. The app sets it
     * at start from its settings (a pattern without %s maps every name there).
     */
    @JvmStatic
    var baseUrlPattern: String = "https://%s.video-api.example"

    @JvmStatic
    val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun baseUrl(name: String): String =
        if (name.startsWith("http://") || name.startsWith("https://")) name
        else String.format(baseUrlPattern, name)

    @JvmStatic
    fun createVideoApiManager(baseUrl: String): VideoApiManager =
        VideoApiManager(baseUrl(baseUrl), okHttpClient)

    @JvmStatic
    fun createVideoApiManager(orgName: String, environment: String): VideoApiManager =
        createVideoApiManager(if (environment.isBlank()) orgName else "$orgName-$environment")
}
