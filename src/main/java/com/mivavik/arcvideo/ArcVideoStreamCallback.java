package com.mivavik.arcvideo;

import com.mivavik.arcvideo.model.ArcVideoResponse;
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType;
import com.mivavik.arcvideo.model.ArcVideoStream;
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel;
import com.mivavik.arcvideo.model.VideoVO;

import java.util.List;

/**
 * Receives the results of the ArcMediaClient look-ups. A Java interface so that Java callers see the
 * default of onLiveVideos, which only findLive uses.
 */
public interface ArcVideoStreamCallback {
    /** findByUuid: the videos found, or the geo restriction that blocks them. */
    void onVideoResponse(ArcVideoResponse response);

    /** findByUuids: the videos found. */
    void onVideoStream(List<ArcVideoStream> videos);

    /** findByUuid with a virtual channel. */
    void onVideoStreamVirtual(ArcVideoStreamVirtualChannel arcVideoStreamVirtualChannel);

    /** findLive: the live videos. */
    default void onLiveVideos(List<VideoVO> videos) {
    }

    /**
     * Errors from every look-up arrive here. onLiveVideos has an empty default, so callers that
     * never use findLive need not implement it.
     */
    void onError(ArcVideoSDKErrorType type, String message, Object value);
}
