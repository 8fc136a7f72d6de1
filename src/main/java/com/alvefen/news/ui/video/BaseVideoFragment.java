package com.alvefen.news.ui.video;

import android.app.Fragment;

/**
 * Base of the video screens (VideoFragment, VideoListFragment). It keeps whether the screen's
 * video is playing, so the end slate and replay can switch it.
 */
public abstract class BaseVideoFragment extends Fragment {

    /**
     * Starts false. Only setPlaying changes it; nothing in this class sets it.
     */
    private boolean playing;

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isPlaying() {
        return playing;
    }
}
