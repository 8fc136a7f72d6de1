package com.alvefen.news.ui.story.header.ima;

import android.view.View;

import com.alvefen.news.R;
import com.alvefen.news.manager.video.VideoManager;
import com.mivavik.arcvideo.views.ArcVideoFrame;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Holder of the IMA header row: the player frame the shared VideoManager plays into. The story
 * page pauses and resumes it with its own lifecycle.
 */
public class IMAHeaderViewHolder extends FlexibleViewHolder {

    private final ArcVideoFrame arcVideoFrame;
    private final VideoManager videoManager;
    private String adTag;

    public IMAHeaderViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
        arcVideoFrame = view.findViewById(R.id.arc_videoframe);
        // The manager is shared, so pause() and resume() act on whatever it is playing, not only
        // on this frame.
        videoManager = VideoManager.getInstance(view.getContext());
    }

    /**
     * Only stored; binding neither prepares nor starts the player.
     */
    void bind(String adTag) {
        this.adTag = adTag;
    }

    public ArcVideoFrame getArcVideoFrame() {
        return arcVideoFrame;
    }

    public void pause() {
        videoManager.pause();
    }

    public void resume() {
        videoManager.resume();
    }
}
