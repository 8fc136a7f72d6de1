/*
 * Holds one topic string that cannot change after creation; newInstance is the only way to build
 * one, with no validation.
 */
package com.alvefen.news.entities.core;

public class TopicSelection {
    private String topic;

    private TopicSelection(final String topic) {
        this.topic = topic;
    }

    public static TopicSelection newInstance(final String topic) {
        return new TopicSelection(topic);
    }

    public String getTopic() {
        return topic;
    }
}
