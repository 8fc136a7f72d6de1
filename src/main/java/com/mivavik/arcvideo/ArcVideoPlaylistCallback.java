/*
 * Exactly one method is called for each look-up; from VideoApiManager, onError gets SERVER_ERROR
 * with an HTTP status code or a Throwable as value.
 */
package com.mivavik.arcvideo;

import com.mivavik.arcvideo.model.ArcVideoPlaylist;
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType;

/**
 * Receives the result of ArcMediaClient.findByPlaylist.
 */
public interface ArcVideoPlaylistCallback {
    void onVideoPlaylist(ArcVideoPlaylist playlist);

    void onError(ArcVideoSDKErrorType type, String message, Object value);
}
