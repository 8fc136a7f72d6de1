package com.alvefen.news.ui.video;

import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.HashMap;
import java.util.List;

/**
 * Static helpers shared by the video screens and VideoManager.
 */
public class VideoUtil {

    /**
     * Returns the stream to play for the first live item that has one: its video link, else the
     * URL of its first video. Null when no item has a stream.
     */
    public static String getFirstVideoLiveStream(List<CoreItem> liveStreams) {
        if (liveStreams == null) {
            return null;
        }
        for (CoreItem item : liveStreams) {
            if (item == null) {
                continue;
            }
            // A video link wins over the item's own videos. An empty link counts as none and falls
            // through.
            if (item.getVideoLink() != null && !item.getVideoLink().isEmpty()) {
                return item.getVideoLink();
            }
            // Only an item's first video is tried. If its URL is null or empty, the search moves
            // on to the next item.
            if (item.getVideos() != null && !item.getVideos().isEmpty()) {
                CoreVideo video = item.getVideos().get(0);
                if (video != null && video.getUrl() != null && !video.getUrl().isEmpty()) {
                    return video.getUrl();
                }
            }
        }
        return null;
    }

    /**
     * Puts the play type (the last entry of videoData: "manual-play", "auto-play" or
     * "auto-advance") into CD34. An empty list leaves the map unchanged. The content type that
     * isLive decides (CD33) is put by the callers themselves.
     */
    public static void setVideoData(HashMap<String, String> values, List<String> videoData, boolean isLive) {
        if (videoData == null || videoData.isEmpty()) {
            return;
        }
        // Example: ["auto-play", "auto-advance"] puts "auto-advance". isLive is not read here.
        values.put(GaiDimensionKey.CD34_VIDEO_PLAYTYPE.getMapKey(), videoData.get(videoData.size() - 1));
    }
}
