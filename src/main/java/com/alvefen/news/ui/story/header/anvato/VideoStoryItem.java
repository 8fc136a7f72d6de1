/*
 * Wraps one story's header video as a list item that picks a playback source and starts playback
 * each time it is bound to a view holder. At construction the item scans the story's videos for
 * the first non-empty stream URL; finding one switches it to URL playback, otherwise it plays by
 * its video token. Each item subscribes itself to the default EventBus when created, so retry and
 * replay events can restart playback on the holder it was last bound to. An UnregisterStoryItems
 * event ends the subscription. Binding must happen before any replay or retry can play, because
 * playback needs the context, manager and holder that binding stores.
 */
package com.alvefen.news.ui.story.header.anvato;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.alvefen.news.R;
import com.alvefen.news.events.MMCVideoPlayerClick;
import com.alvefen.news.events.ReplayVideoEvent;
import com.alvefen.news.events.RetryVideoEvent;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.manager.video.VideoManagerInterface;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.entity.newsfeed.core.Stream;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoStoryItem extends AbstractFlexibleItem<VideoHeaderViewHolder> {


    private String videoToken;
    private String videoUrl;
    private Context context;
    private boolean isAutoPlay;
    private VideoManager videoManager;
    private VideoManagerInterface.VideoType videoType;
    /**
     * Last holder passed to bindData; playVideo draws into its video frame, and RetryVideoEvent is
     * matched against it by reference.
     */
    private VideoHeaderViewHolder videoHeaderViewHolder;
    private final CoreItem mItem;
    /**
     * A random id per instance, so equals and hashCode treat two items built from the same story
     * and token as different.
     */
    protected String id = UUID.randomUUID().toString();
    /**
     * Set only by checkForStream, together with isLiveFeed, when a stream URL is found; once true,
     * playVideo always takes the URL branch.
     */
    private boolean playViaURL;
    private boolean isLiveFeed;

    /**
     * This constructor leaves isAutoPlay at its default of false.
     */
    public VideoStoryItem(String videoToken, CoreItem item) {
        mItem = item;
        checkForStream(item);
        this.videoToken = videoToken;

        // Subscribing at construction lets the item receive events before it is ever bound; it
        // stays subscribed until an UnregisterStoryItems event arrives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public VideoStoryItem(String videoToken, CoreItem item, boolean isAutoPlay) {
        this.isAutoPlay = isAutoPlay;
        mItem = item;
        this.videoToken = videoToken;
        checkForStream(item);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Takes the URL of the first stream with a non-empty URL, scanning videos in order and streams
     * within each video. For example, if video 0 has no streams and video 1 has streams with URLs
     * "" and "u", videoUrl becomes "u". If nothing qualifies, videoUrl, playViaURL and isLiveFeed
     * keep their current values.
     */
    public void checkForStream(CoreItem item) {
        if (item != null && item.getVideos() != null) {
            List<CoreVideo> videos = item.getVideos();

            if (videos != null && !videos.isEmpty()) {
                for (CoreVideo coreVideo : videos) {
                    if (coreVideo.getStreams() != null && !coreVideo.getStreams().isEmpty()) {
                        for (Stream stream : coreVideo.getStreams()) {
                            if (stream.getUrl() != null && !stream.getUrl().isEmpty()) {
                                videoUrl = stream.getUrl();
                                playViaURL = true;
                                isLiveFeed = true;
                                break;
                            }
                        }
                    }

                    // The inner break only leaves the stream loop; this check also stops the video
                    // loop once a URL has been found.
                    if (playViaURL)
                        break;
                }
            }
        }
    }

    /**
     * used to check equality of ids if they are both VideoStoryItems
     */
    @Override
    public boolean equals(Object o) {
        // Only the random id is compared, matching hashCode, so an item equals only itself.
        if (o instanceof VideoStoryItem) {
            VideoStoryItem inItem = (VideoStoryItem) o;
            return id.equals(inItem.id);
        }
        return false;
    }

    /**
     * Binds the data from this VideoStoryItem to the viewHolder
     *
     * @param adapter  The adapter, can be used to get FlexibleItemDecorator or others.
     * @param holder   The holder of the current view item to bind.
     * @param position The position of this item in the adapter.
     * @param payloads the change payloads.
     */
    @Override
    public void bindViewHolder(FlexibleAdapter adapter, VideoHeaderViewHolder holder,
                               int position, List payloads) {
        bindData(holder);
    }


    /**
     * Create a new instance of this class holding cached views.
     *
     * @param view    the item view, for which cached views should be bound.
     * @param adapter the adapter which manages items.
     * @return a new ViewHolder with cached views.
     */
    @Override
    public VideoHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new VideoHeaderViewHolder(view, adapter, mItem, isAutoPlay);
    }

    /**
     * Indicates the layout resource to inflate to create a new view associated to this item.
     *
     * @return the layout resource id.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.video_header_item;
    }


    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Every registered item receives every RetryVideoEvent, but only the item last bound to the
     * holder carried by the event rebinds to it.
     */
    @Subscribe
    public void onEvent(RetryVideoEvent event) {
        // Each subscribed item receives every RetryVideoEvent, so the holder is compared by
        // reference to rebind only the matching item.
        if (event.getHolder() != null && event.getHolder() == videoHeaderViewHolder) {
            bindData(event.getHolder());
        }
    }

    private void bindData(VideoHeaderViewHolder videoViewHolder) {
        // The context is taken from the first holder bound and kept after that, even when later
        // binds pass a different holder.
        if (this.context == null) {
            this.context = videoViewHolder.itemView.getContext();
        }
        videoManager = VideoManager.getInstance(context);
        this.videoHeaderViewHolder = videoViewHolder;

        if (this.videoHeaderViewHolder != null) {
            this.videoHeaderViewHolder.setNowPlayingView();
        }

        playVideo();
    }

    /**
     * Unlike retry, this handler does not check a holder: every subscribed item that has been
     * bound restarts playback.
     */
    @Subscribe
    public void onEvent(ReplayVideoEvent event) {
        playVideo();
    }

    @Subscribe
    public void onEvent(UnregisterStoryItems event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void playVideo() {
        // Does nothing until bindData has stored a manager and holder, so a replay that arrives
        // before binding is ignored.
        if (videoManager != null && videoHeaderViewHolder != null && videoHeaderViewHolder.getArcVideoFrame() != null) {
            String videoTitle = "";
            String videoUUID = videoToken;
            videoManager.setLiveVideo(false);
            videoHeaderViewHolder.endslateLayout.setVisibility(View.GONE);
            videoManager.startControlsVisiblityPoller();
            EventBus.getDefault().post(new MMCVideoPlayerClick(0, false));
            // True only when the user has interacted with mute and the user's stored mute value is
            // false.
            boolean isMuted = videoManager.isHasUserInteractedWithMute() && !(VideoManager.getInstance(this.context).muteValueFromUser);
            videoManager.forceUnmute(isMuted);

            // A null token also takes the URL branch, whether or not a stream URL was found.
            if (playViaURL || videoToken == null) {
                String adTag = AdsManager.getVideoPreRollAdTag(context, videoUrl, false);
                videoManager.setLiveVideo(isLiveFeed);
                videoManager.fromStoryPage(true);

                String videoName = mItem.getTitle();
                // The cast needs the context stored at bind time to be an Activity; any other
                // context throws ClassCastException.
                videoManager.playVideoByURL((Activity) context, videoUrl, videoHeaderViewHolder.getArcVideoFrame(), adTag, isAutoPlay, false, videoName);
            } else {
                String adTag = AdsManager.getVideoPreRollAdTag(context, videoUUID, false);
                // Uses the title of the first video in the story; if the story has no videos, the
                // title stays the empty string.
                if (mItem != null && mItem.getVideos() != null && !mItem.getVideos().isEmpty()) {
                    videoTitle = mItem.getVideos().get(0).getTitle();
                }

                videoManager.setupAnalytics(videoUUID, mItem);
                videoManager.playVideoByUUID((Activity) context, videoHeaderViewHolder.getArcVideoFrame(), videoUUID, videoTitle, isAutoPlay, false, true, false);
            }
        }
    }

    public String getVideoToken() {
        return videoToken;
    }

    public void setVideoToken(String videoToken) {
        this.videoToken = videoToken;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

}
