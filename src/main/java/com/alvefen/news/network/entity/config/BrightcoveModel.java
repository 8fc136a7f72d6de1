/*
 * Model of a playlist with an id, names, a list of video id strings and a list of Video wrappers,
 * each wrapping one VideoFullLength record. Every field is private, and every setter returns this,
 * so code can chain calls such as model.setId(x).setName(y). VideoFullLength stores numeric values
 * as boxed Long, so each may be null when unset, while audioOnly is a primitive that reads false
 * until set. Video and VideoFullLength are non-static inner classes, so creating one in code needs
 * an enclosing BrightcoveModel.
 */
package com.alvefen.news.network.entity.config;

import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class BrightcoveModel {

    private String id;
    private String referenceId;
    private String name;
    private String shortDescription;
    // Nothing here keeps videoIds and videos the same length or in the same order; the two lists
    // are set independently.
    private List<String> videoIds;
    private List<Video> videos;

    public String getId() {
        return id;
    }

    public BrightcoveModel setId(String id) {
        this.id = id;
        return this;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public BrightcoveModel setReferenceId(String referenceId) {
        this.referenceId = referenceId;
        return this;
    }

    public String getName() {
        return name;
    }

    public BrightcoveModel setName(String name) {
        this.name = name;
        return this;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public BrightcoveModel setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
        return this;
    }

    public List<String> getVideoIds() {
        return videoIds;
    }

    // Stores the list as passed; later changes to that list by the caller show through
    // getVideoIds.
    public BrightcoveModel setVideoIds(List<String> videoIds) {
        this.videoIds = videoIds;
        return this;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public BrightcoveModel setVideos(List<Video> videos) {
        this.videos = videos;
        return this;
    }

    // Thin wrapper around one VideoFullLength; getVideoFullLength returns null until that record
    // is set.
    public class Video {
        private VideoFullLength videoFullLength;

        public VideoFullLength getVideoFullLength() {
            return videoFullLength;
        }

        public Video setVideoFullLength(VideoFullLength videoFullLength) {
            this.videoFullLength = videoFullLength;
            return this;
        }
    }

    // Per-video record. Its Long fields are boxed so an unset value stays null instead of reading
    // as zero.
    public class VideoFullLength {
        private String id;
        private String url;
        private String remoteUrl;
        private String remoteStreamName;
        /**
         * Boxed Long, so assigning getSize() to a primitive long throws NullPointerException when
         * the size was never set.
         */
        private Long size;
        private String videoCodec;
        private String videoContainer;
        private Long frameWidth;
        private Long frameHeight;
        private Long encodingRate;
        private String displayName;
        /**
         * Primitive, unlike the numeric fields, so an unset value reads as false rather than null.
         */
        private boolean audioOnly;
        private Long videoDuration;
        /**
         * Held as a Long here, whereas BreakingNewsVideoResponse keeps the same-named field as a
         * String.
         */
        private Long uploadTimestampMillis;
        private String controllerType;

        /**
         * May return null; unboxing it, for example in getVideoDuration() / 1000, throws
         * NullPointerException when unset.
         */
        public Long getVideoDuration() {
            return videoDuration;
        }

        public VideoFullLength setVideoDuration(Long videoDuration) {
            this.videoDuration = videoDuration;
            return this;
        }

        public Long getEncodingRate() {
            return encodingRate;
        }

        public VideoFullLength setEncodingRate(Long encodingRate) {
            this.encodingRate = encodingRate;
            return this;
        }

        public Long getFrameHeight() {
            return frameHeight;
        }

        public VideoFullLength setFrameHeight(Long frameHeight) {
            this.frameHeight = frameHeight;
            return this;
        }

        public Long getFrameWidth() {
            return frameWidth;
        }

        public VideoFullLength setFrameWidth(Long frameWidth) {
            this.frameWidth = frameWidth;
            return this;
        }

        public String getId() {
            return id;
        }

        public VideoFullLength setId(String id) {
            this.id = id;
            return this;
        }

        public String getRemoteStreamName() {
            return remoteStreamName;
        }

        public VideoFullLength setRemoteStreamName(String remoteStreamName) {
            this.remoteStreamName = remoteStreamName;
            return this;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public VideoFullLength setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
            return this;
        }

        public Long getSize() {
            return size;
        }

        public VideoFullLength setSize(Long size) {
            this.size = size;
            return this;
        }

        public Long getUploadTimestampMillis() {
            return uploadTimestampMillis;
        }

        public VideoFullLength setUploadTimestampMillis(Long uploadTimestampMillis) {
            this.uploadTimestampMillis = uploadTimestampMillis;
            return this;
        }

        public String getUrl() {
            return url;
        }

        public VideoFullLength setUrl(String url) {
            this.url = url;
            return this;
        }

        public String getVideoCodec() {
            return videoCodec;
        }

        public VideoFullLength setVideoCodec(String videoCodec) {
            this.videoCodec = videoCodec;
            return this;
        }

        public String getVideoContainer() {
            return videoContainer;
        }

        public VideoFullLength setVideoContainer(String videoContainer) {
            this.videoContainer = videoContainer;
            return this;
        }

        /**
         * Uses the is prefix because the field is a primitive boolean; it never returns null.
         */
        public boolean isAudioOnly() {
            return audioOnly;
        }

        public VideoFullLength setAudioOnly(boolean audioOnly) {
            this.audioOnly = audioOnly;
            return this;
        }

        public String getControllerType() {
            return controllerType;
        }

        /**
         * Returns this like every other setter here, so it can end or continue a chain.
         */
        public VideoFullLength setControllerType(String controllerType) {
            this.controllerType = controllerType;
            return this;
        }

        public String getDisplayName() {
            return displayName;
        }

        public VideoFullLength setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }
    }
}
