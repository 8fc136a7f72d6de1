package com.alvefen.news.network.entity.config;

import java.util.List;

/**
 * Gson model of the push-notification segments: each segment has a title, the tag it subscribes to
 * and, for a group, its sub-segments.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SegmentsModel {

    private List<Segment> segments;

    public List<Segment> getSegments() {
        return segments;
    }

    public class Segment {
        private String title;
        private String tag;
        /**
         * Same type as the parent, so groups can nest to any depth. Null when a segment has no
         * sub-segments.
         */
        private List<Segment> items;

        public String getTitle() {
            return title;
        }

        public String getTag() {
            return tag;
        }

        public List<Segment> getItems() {
            return items;
        }
    }
}
