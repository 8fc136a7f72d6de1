package com.alvefen.news.events;

import android.content.Intent;

/**
 * Carries the intent of a story deep link to start.
 */
public class StartDeepLinkStoryEvent {
    private Intent intent;

    /**
     * Keeps the intent itself, so extras added to it later show here.
     */
    public StartDeepLinkStoryEvent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
