package com.mivavik.arcvideo.model;

/**
 * What the player plays: id is the stream URL, startPos the position (ms) to start from. The other
 * values describe the video for tracking.
 */
public class ArcVideo {
    private String id;
    private boolean isYouTube;
    private boolean isLive;
    private String shareUrl;
    private String headline;
    private String pageName;
    private String videoName;
    private String videoSection;
    private String videoSource;
    private String videoCategory;
    private String subtitleUrl;
    private long startPos;

    private ArcVideo() {
    }

    public String getId() {
        return id;
    }

    public boolean isLive() {
        return isLive;
    }

    public long getStartPos() {
        return startPos;
    }

    public static class Builder {
        private final ArcVideo video = new ArcVideo();

        public Builder setId(String id) {
            video.id = id;
            return this;
        }

        public Builder setIsYouTube(boolean isYouTube) {
            video.isYouTube = isYouTube;
            return this;
        }

        public Builder setIsLive(boolean isLive) {
            video.isLive = isLive;
            return this;
        }

        public Builder setShareUrl(String shareUrl) {
            video.shareUrl = shareUrl;
            return this;
        }

        public Builder setHeadline(String headline) {
            video.headline = headline;
            return this;
        }

        public Builder setPageName(String pageName) {
            video.pageName = pageName;
            return this;
        }

        public Builder setVideoName(String videoName) {
            video.videoName = videoName;
            return this;
        }

        public Builder setVideoSection(String videoSection) {
            video.videoSection = videoSection;
            return this;
        }

        public Builder setVideoSource(String videoSource) {
            video.videoSource = videoSource;
            return this;
        }

        public Builder setVideoCategory(String videoCategory) {
            video.videoCategory = videoCategory;
            return this;
        }

        public Builder setSubtitleUrl(String subtitleUrl) {
            video.subtitleUrl = subtitleUrl;
            return this;
        }

        public Builder setStartPos(long startPos) {
            video.startPos = startPos;
            return this;
        }

        public ArcVideo build() {
            return video;
        }
    }
}
