/*
 * Public-field holder for one full-length video record, nested as VideoFullLength.
 */
package com.alvefen.news.network.entity.breaking_news;

public class BreakingNewsVideoResponse {
    public VideoFullLength videoFullLength;

    /**
     * Non-static inner class, so code that builds one needs an enclosing instance, as in
     * response.new VideoFullLength().
     */
    public class VideoFullLength {
        public String id;
        public String url;
        public String remoteUrl;
        public String remoteStreamName;
        public int size;
        public String videoCodec;
        public String videoContainer;
        public int frameWidth;
        public int frameHeight;
        public long encodingRate;
        public String displayName;
        public boolean audioOnly;
        public long videoDuration;
        /**
         * Stored as text, unlike the numeric fields above, so any arithmetic on it needs a parse
         * first.
         */
        public String uploadTimestampMillis;
        public String controllerType;
        public String referenceId;
    }
}
