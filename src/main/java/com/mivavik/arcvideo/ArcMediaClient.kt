package com.mivavik.arcvideo

import com.mivavik.arcvideo.api.VideoApiManager
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType
import com.mivavik.arcvideo.model.VideoVO
import com.mivavik.arcvideo.util.DependencyProvider
import com.mivavik.arcvideo.util.Either

class ArcMediaClient private constructor() {
    private lateinit var videoApiManager: VideoApiManager
    private var baseUrl: String? = ""
    private var orgName: String? = ""
    private var environmentName: String? = ""

    companion object {
        @Volatile
        private var INSTANCE: ArcMediaClient? = null

        /**
         *
         * @param serverEnvironment insert the baseUrl from the Arc Organization Domains settings
         * @return the singleton instance of the media client
         */
        @JvmStatic
        fun createClient(serverEnvironment: String): ArcMediaClient {
            // A new client is built on every call, so any earlier instance is replaced rather than
            // reused.
            val instance = ArcMediaClient().run {
                create(serverEnvironment)
                this
            }
            // Only stored after create succeeds, so a blank URL leaves the previous INSTANCE in
            // place.
            INSTANCE = instance
            return instance
        }

        /**
         *
         * @param serverEnvironment insert the baseUrl from the Arc Organization Domains settings
         * @return the singleton instance of the media client
         */
        @JvmStatic
        fun initialize(serverEnvironment: String): ArcMediaClient {
            // Same steps as createClient with one argument: a fresh client replaces INSTANCE on
            // each call.
            val instance = ArcMediaClient().run {
                create(serverEnvironment)
                this
            }

            INSTANCE = instance
            return instance
        }

        /**
         *
         * @param serverEnvironment insert the baseUrl from the Arc Organization Domains settings
         * @return the singleton instance of the media client
         */
        @JvmStatic
        fun instantiate(serverEnvironment: String): ArcMediaClient {
            // Same steps as createClient with one argument: a fresh client replaces INSTANCE on
            // each call.
            val instance = ArcMediaClient().run {
                create(serverEnvironment)
                this
            }
            INSTANCE = instance
            return instance
        }

        /**
         *
         * @param orgName insert the orgName from the Arc Organization Domains settings
         * @param environment insert the environment from the Arc Organization Domains settings
         * @return the singleton instance of the media client
         */
        @JvmStatic
        fun createClient(orgName: String, environment: String): ArcMediaClient {
            // Blank orgName throws INIT_ERROR from create before INSTANCE is touched; a blank
            // environment is accepted.
            val instance = ArcMediaClient().run {
                create(orgName, environment)
                this
            }
            INSTANCE = instance
            return instance
        }
    }

    /**
     * Must run before any find call, since videoApiManager is lateinit and access before
     * assignment throws.
     */
    private fun create(baseUrl: String) {
        // Whitespace-only input counts as blank, so " " is rejected as well as "".
        if (baseUrl.isBlank())
            throw ArcException(ArcVideoSDKErrorType.INIT_ERROR, "baseUrl cannot be blank")

        this.baseUrl = baseUrl
        videoApiManager = DependencyProvider.createVideoApiManager(baseUrl)
    }

    /**
     * Retrieve a collection of videos from a configured Arc Playlist
     *
     * @param name the name of the playlist. Playlist is configured in Arc and available via Arc API's
     * @param count the maximum number of records to return at once
     * @param listener the callback that will be executed when data is provided
     */
    fun findByPlaylist(name: String, count: Int, listener: ArcVideoPlaylistCallback) {
        // All lookups delegate to the manager chosen at creation, so the base URL or org and
        // environment fixed then apply to every request.
        videoApiManager.findByPlaylistApi(name, count, listener)
    }

    /**
     * Find Arc Video by uuid
     *
     * @param uuid - will return play back url for video with particular uuid
     * @param listener - the callback that will be executed when data is provided
     */
    fun findByUuid(uuid: String, listener: ArcVideoStreamCallback, shouldUseVirtualChannel: Boolean = false) {
        videoApiManager.findByUuidApi(uuid, listener, shouldUseVirtualChannel)
    }

    /**
     * Find alls Arc Videos by uuids
     *
     * @param uuids - an array of uuids that will be queried
     */
    fun findByUuids(uuids: Array<String>, listener: ArcVideoStreamCallback) {
        // Array and vararg overloads are turned into a List so every form reaches the same
        // findByUuidsApi call.
        videoApiManager.findByUuidsApi(listener, uuids.asList())
    }

    /**
     * (Deprecated, {@link ArcXPVideoSDK.getVersion(context: Context)})
     *
     * Find Arc Video by live
     *
     * @param listener the callback that will be executed when data is provided
     */
    @Deprecated("Use ArcXPVideoSDK.getVersion(context: Context)", ReplaceWith("com.mivavik.arcvideo.ArcXPVideoSDK.getVersion(context)"))
    fun findLive(listener: ArcVideoStreamCallback) {
        videoApiManager.findLive(listener)
    }

    /**
     * Find alls Arc Videos by uuids
     *
     * @param listener the callback that will be executed when data is provided
     */
    fun findByUuids(listener: ArcVideoStreamCallback, vararg uuids: String) {
        videoApiManager.findByUuidsApi(listener, uuids.asList())
    }

    /**
     * Find alls Arc Videos by uuids
     *
     * @param uuids - an array of uuids that will be queried
     */
    fun findByUuids(uuids: List<String>, listener: ArcVideoStreamCallback) {
        videoApiManager.findByUuidsApi(listener, uuids)
    }

    /**
     * Await for the live stream videos to be returned
     */
    suspend fun findLiveSuspend(): Either<ArcException, List<VideoVO>> = videoApiManager.findLiveSuspend()

    /**
     * Sets orgName and environmentName but leaves baseUrl as its initial empty string.
     */
    private fun create(orgName: String, environmentName: String) {
        if (orgName.isBlank())
            throw ArcException(ArcVideoSDKErrorType.INIT_ERROR, "org cannot be blank")

        this.orgName = orgName
        this.environmentName = environmentName
        videoApiManager = DependencyProvider.createVideoApiManager(orgName, environmentName)
    }
}
