package com.alvefen.news.events;

/**
 * Tells whether the app entered or left picture-in-picture mode; receivers read the field.
 */
public class PipEvent {
    public boolean isInPipMode;

    /**
     * There is no default constructor, so every post must state the mode.
     */
    public PipEvent(boolean isInPipMode) {
        this.isInPipMode = isInPipMode;
    }
}
