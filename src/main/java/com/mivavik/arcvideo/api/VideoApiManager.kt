/*
 * Each look-up method enqueues one Retrofit call through a shared success/error adapter. Results
 * are delivered on the main thread. A successful body goes to the matching callback method, and an
 * HTTP error, empty body or failed call becomes onError with SERVER_ERROR. findByUuidApi reads the
 * raw body itself, because the same endpoint answers with either a list or a single object.
 * findLiveSuspend is the coroutine variant and returns an Either in place of calling a listener.
 */
package com.mivavik.arcvideo.api

import android.os.Handler
import android.os.Looper
import com.mivavik.arcvideo.ArcException
import com.mivavik.arcvideo.ArcVideoPlaylistCallback
import com.mivavik.arcvideo.ArcVideoStreamCallback
import com.mivavik.arcvideo.model.ArcTypeResponse
import com.mivavik.arcvideo.model.ArcVideoPlaylist
import com.mivavik.arcvideo.model.ArcVideoResponse
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.ArcVideoStream
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel
import com.mivavik.arcvideo.model.VideoVO
import com.mivavik.arcvideo.service.AkamaiService
import com.mivavik.arcvideo.service.ArcMediaClientService
import com.mivavik.arcvideo.service.VirtualChannelService
import com.mivavik.arcvideo.util.Either
import com.mivavik.arcvideo.util.Failure
import com.mivavik.arcvideo.util.MoshiController
import com.mivavik.arcvideo.util.Success
import com.mivavik.arcvideo.util.handleFailure
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Runs the video API look-ups (the Retrofit services) against baseUrl and hands the parsed results, or a
 * SERVER_ERROR, to the callbacks.
 */
class VideoApiManager(val baseUrl: String, client: OkHttpClient) {

    /**
     * Retrofit requires a base URL that ends in "/", so one is appended when missing, e.g. "…/api"
     * becomes "…/api/".
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        // Callbacks on the main thread, as Retrofit does on a device (not on OkHttp's threads).
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .addConverterFactory(MoshiConverterFactory.create(MoshiController.moshi))
        .build()

    /**
     * All three services share this Retrofit instance and so its client, main-thread executor and
     * Moshi converter.
     */
    private val akamaiService = retrofit.create(AkamaiService::class.java)
    private val mediaClientService = retrofit.create(ArcMediaClientService::class.java)
    private val virtualChannelService = retrofit.create(VirtualChannelService::class.java)

    fun findByPlaylistApi(name: String, count: Int, listener: ArcVideoPlaylistCallback) {
        akamaiService.findByPlaylist(name, count).enqueue(callback({ listener.onVideoPlaylist(it) },
            { message, value -> listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, message, value) }))
    }

    /**
     * The answer is a list of videos, or an object saying whether the viewer's location may play
     * them (a geo restriction); either goes to onVideoResponse.
     */
    fun findByUuidApi(uuid: String, listener: ArcVideoStreamCallback, shouldUseVirtualChannel: Boolean) {
        // Shared by the virtual-channel branch, the Akamai branch and parse failures, so all three
        // report SERVER_ERROR the same way.
        val onError = { message: String, value: Any? ->
            listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, message, value)
        }
        if (shouldUseVirtualChannel) {
            virtualChannelService.findByUuidVirtual(uuid)
                .enqueue(callback({ listener.onVideoStreamVirtual(it) }, onError))
            // The virtual-channel path replaces the Akamai look-up; the two are never both called.
            return
        }
        akamaiService.findByUuid(uuid).enqueue(callback({ body ->
            val json = body.string()
            val response = try {
                // Leading whitespace is skipped, then "[" chooses the list form; anything else is
                // parsed as the geo-restriction object.
                if (json.trimStart().startsWith("[")) {
                    ArcVideoResponse(null, MoshiController.fromJsonList(json, ArcVideoStream::class.java))
                } else {
                    ArcVideoResponse(MoshiController.fromJson(json, ArcTypeResponse::class.java))
                }
            } catch (e: Exception) {
                // A parse failure goes to onError with the exception as value, and return@callback
                // skips onVideoResponse.
                onError(e.message ?: e.toString(), e)
                return@callback
            }
            listener.onVideoResponse(response)
        }, onError))
    }

    fun findByUuidsApi(listener: ArcVideoStreamCallback, uuids: List<String>) {
        akamaiService.findByUuids(uuids).enqueue(callback({ listener.onVideoStream(it) },
            { message, value -> listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, message, value) }))
    }

    fun findLive(listener: ArcVideoStreamCallback) {
        mediaClientService.findLive().enqueue(callback({ listener.onLiveVideos(it) },
            { message, value -> listener.onError(ArcVideoSDKErrorType.SERVER_ERROR, message, value) }))
    }

    suspend fun findLiveSuspend(): Either<ArcException, List<VideoVO>> {
        return try {
            val response = mediaClientService.findLiveSuspend()
            val body = response.body()
            if (response.isSuccessful && body != null) {
                // A body that parses to null yields an empty list, not a failure.
                Success(MoshiController.fromJsonList(body.string(), VideoVO::class.java) ?: emptyList())
            } else {
                // Here the value is the HTTP status code, as in the callback path.
                Failure(ArcException(ArcVideoSDKErrorType.SERVER_ERROR, handleFailure(response.errorBody()), response.code()))
            }
        } catch (e: Exception) {
            // Network and parse exceptions are caught alike and returned as a Failure holding the
            // exception.
            Failure(ArcException(ArcVideoSDKErrorType.SERVER_ERROR, handleFailure(e), e))
        }
    }

    /**
     * A successful answer goes to onSuccess; an HTTP error (with its body as message) or a failed
     * call goes to onError.
     */
    private fun <T> callback(onSuccess: (T) -> Unit, onError: (String, Any?) -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A success code with a null body, e.g. an empty 204 reply, also goes to onError.
            if (response.isSuccessful && body != null) {
                onSuccess(body)
            } else {
                // The error body is preferred as message, with the HTTP status text as fallback;
                // the value is the status code.
                onError(handleFailure(response.errorBody() ?: response.message()), response.code())
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // The value passed on is the Throwable itself, so a caller can tell a failed call from
            // an HTTP error.
            onError(handleFailure(t), t)
        }
    }
}
