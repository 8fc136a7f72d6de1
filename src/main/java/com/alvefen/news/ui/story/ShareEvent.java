package com.alvefen.news.ui.story;

/**
 * Marker event with no payload; asks the open story to share its link.
 */
public class ShareEvent {
}
