package com.alvefen.news.ui.video;

/**
 * Video player with ad playback. Only its content-complete callback is used by the screens.
 */
public class VideoPlayerWithAdPlayback {

    /**
     * Told when the content video (not an ad) has played to its end.
     */
    public interface OnContentCompleteListener {
        /**
         * Takes no arguments, so the listener must itself know which video ended.
         */
        void onContentComplete();
    }
}
