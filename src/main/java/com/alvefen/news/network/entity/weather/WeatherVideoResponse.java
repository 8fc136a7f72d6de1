/*
 * Holds a playlist-like response: identifiers, name, short description, thumbnail URL, playlist
 * type, filter tags and video ids, plus an array of videos. Each Video wraps one VideoFullLength
 * that carries the full-length rendition's codec, container, URLs, frame size, encoding rate and
 * duration.
 */
package com.alvefen.news.network.entity.weather;

public class WeatherVideoResponse {

    public Video[] videos;
    public String id;
    public String referenceId;
    public String name;
    public String shortDescription;
    public String thumbnailURL;
    public String playlistType;
    public String[] filterTags;
    public String[] videoIds;

    public class Video {
        public VideoFullLength videoFullLength;
    }

    public class VideoFullLength {
        public int size;
        public String videoCodec;
        public String remoteUrl;
        public long encodingRate;
        public String videoContainer;
        /**
         * The upload time is kept as a String, while videoDuration and encodingRate are longs.
         */
        public String uploadTimestampMillis;
        public long videoDuration;
        public String remoteStreamName;
        public String controllerType;
        public int frameWidth;
        public String id;
        public boolean audioOnly;
        public String url;
        public String displayName;
        public int frameHeight;
        public String referenceId;
    }
}
