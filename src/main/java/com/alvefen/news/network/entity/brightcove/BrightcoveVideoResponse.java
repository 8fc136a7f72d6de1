package com.alvefen.news.network.entity.brightcove;

import java.util.List;

/**
 * Gson model of one Brightcove video: its full-length rendition and, when it has captions, their
 * sources.
 */
public class BrightcoveVideoResponse {

    public VideoFullLength videoFullLength;
    // Null when the video has no captions.
    public Captioning captioning;

    /**
     * The inner classes are filled by Gson as fields of the response.
     */
    public class VideoFullLength {
        public String url;
    }

    public class Captioning {
        /**
         * May be null or empty even when captioning is present.
         */
        public List<CaptionSource> captionSources;
    }

    public class CaptionSource {
        public String url;
    }
}
