package com.alvefen.news.ui.story.header.mmc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.entities.core.MMCItem;
import com.alvefen.news.events.HideLeftMMCArrow;
import com.alvefen.news.events.HideMMCArrowsEvent;
import com.alvefen.news.events.MMCHideControlsEvent;
import com.alvefen.news.events.MMCPhotoCollapseEvent;
import com.alvefen.news.events.MMCUnstickHeaderEvent;
import com.alvefen.news.events.NavigateToPhotoGalleryEvent;
import com.alvefen.news.events.PlayMmcVideo;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.ui.story.header.HeaderStoryItem;
import com.alvefen.news.ui.story.header.anvato.VideoHeaderViewHolder;
import com.alvefen.news.ui.story.header.anvato.VideoStoryItem;
import com.squareup.picasso.Picasso;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The multimedia carousel (MMC) at the top of a story: the story's videos first, then its
 * images, one slide at a time, with arrows and an "n/N" counter. A video slide shows its
 * thumbnail and a play icon; playing hands the slide to a VideoStoryItem, whose video header is
 * inflated into the slide and plays through the shared VideoManager. A tap on an image slide
 * opens the story's photo gallery.
 *
 * The item listens on the EventBus from construction until unregisiter() (the spelling its
 * callers use).
 */
public class MMCStoryItem extends HeaderStoryItem<MMCHeaderViewHolder> {

    private final CoreItem mItem;
    private final ArrayList<MMCItem> mmcItems;
    private final Context context;
    private final boolean play;
    private final boolean displayTooltip;
    private final boolean pageVisible;

    /**
     * Slides are numbered videos first, then images. With 2 videos and 3 images, slides 0–1 are
     * videos and slide 3 is images[1].
     */
    private final List<CoreVideo> videos = new ArrayList<>();
    private final List<CoreImage> images = new ArrayList<>();
    /**
     * Kept on the item, not the holder, so a rebind after recycling returns to the same slide.
     */
    private int currentSlide = 0;
    private boolean controlsHidden = false;
    private boolean leftArrowHidden = false;
    /**
     * Starts as play and is cleared by the first playVideo() call, so autoplay is tried at most
     * once per item.
     */
    private boolean playRequested;

    private MMCHeaderViewHolder holder;
    private FlexibleAdapter adapter;
    private VideoStoryItem videoStoryItem;

    public MMCStoryItem(CoreItem item, ArrayList<MMCItem> mmcItems, Context context, boolean play,
                        boolean displayTooltip, boolean pageVisible) {
        this.mItem = item;
        this.mmcItems = mmcItems;
        this.context = context;
        this.play = play;
        this.displayTooltip = displayTooltip;
        this.pageVisible = pageVisible;
        this.playRequested = play;

        if (item != null) {
            if (item.getVideos() != null) {
                videos.addAll(item.getVideos());
            }
            if (item.getImages() != null) {
                images.addAll(item.getImages());
            }
        }

        // EventBus keeps a strong reference to registered subscribers, so this item, with its
        // context and holder, stays reachable until unregisiter() runs.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public int getSlideCount() {
        return videos.size() + images.size();
    }

    private boolean isVideoSlide(int slide) {
        return slide < videos.size();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.story_mmc_header_item;
    }

    @Override
    public MMCHeaderViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new MMCHeaderViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, MMCHeaderViewHolder holder, int position, List payloads) {
        // Remembered so arrows and bus events can redraw later; they always act on the last bound
        // holder.
        this.holder = holder;
        this.adapter = adapter;

        // Arrows may pass -1 or the slide count; showSlide clamps them.
        holder.itemView.findViewById(R.id.mmc_left_arrow).setOnClickListener(v -> showSlide(currentSlide - 1));
        holder.itemView.findViewById(R.id.mmc_right_arrow).setOnClickListener(v -> showSlide(currentSlide + 1));
        holder.playIcon.setOnClickListener(v -> playVideo());
        holder.storyImage.setOnClickListener(v -> {
            if (isVideoSlide(currentSlide)) {
                playVideo();
            } else {
                EventBus.getDefault().post(new NavigateToPhotoGalleryEvent());
            }
        });

        TextView tooltip = holder.itemView.findViewById(R.id.mmc_tooltip);
        tooltip.setVisibility(displayTooltip && !videos.isEmpty() ? View.VISIBLE : View.GONE);

        showSlide(currentSlide);

        // Autoplay only on the page the user is looking at.
        if (playRequested && pageVisible && isVideoSlide(currentSlide)) {
            playVideo();
        }
    }

    /**
     * Shows slide (clamped to the carousel). Leaving the video slide stops the sticky video
     * header; arriving on an image lets the header collapse over the photo.
     */
    private void showSlide(int slide) {
        // Events can arrive before the first bind, when there is no holder. An empty carousel
        // shows the placeholder with no arrows or counter.
        if (holder == null || getSlideCount() == 0) {
            if (holder != null) {
                holder.storyImage.setImageResource(R.drawable.image_placeholder);
                holder.playIcon.setVisibility(View.GONE);
                updateControls();
            }
            return;
        }
        // Clamped to 0..count-1: with 5 slides, -1 becomes 0 and 5 becomes 4, so an arrow at
        // either end changes nothing.
        slide = Math.max(0, Math.min(slide, getSlideCount() - 1));
        // Worked out before currentSlide changes. It is true only when a player was started on the
        // old video slide and the slide really changes; reshowing the same slide keeps the player.
        boolean leavingVideo = isVideoSlide(currentSlide) && slide != currentSlide && videoStoryItem != null;
        currentSlide = slide;

        ViewGroup videoContainer = holder.itemView.findViewById(R.id.mmc_video_container);
        if (leavingVideo) {
            videoContainer.removeAllViews();
            videoContainer.setVisibility(View.GONE);
            videoStoryItem = null;
            EventBus.getDefault().post(new MMCUnstickHeaderEvent());
        }

        String url = null;
        if (isVideoSlide(slide)) {
            CoreVideo video = videos.get(slide);
            if (video.getImage() != null) {
                url = video.getImage().getUrl();
            }
            holder.playIcon.setVisibility(videoStoryItem == null ? View.VISIBLE : View.GONE);
        } else {
            url = images.get(slide - videos.size()).getUrl();
            holder.playIcon.setVisibility(View.GONE);
            EventBus.getDefault().post(new MMCPhotoCollapseEvent());
        }

        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).placeholder(R.drawable.image_placeholder).tag("story").into(holder.storyImage);
        } else {
            holder.storyImage.setImageResource(R.drawable.image_placeholder);
        }
        updateControls();
    }

    private void updateControls() {
        if (holder == null) {
            return;
        }
        // Arrows and counter need at least two slides; the counter reads "2/5" on the second of
        // five.
        boolean showControls = !controlsHidden && getSlideCount() > 1;
        ImageView left = holder.itemView.findViewById(R.id.mmc_left_arrow);
        ImageView right = holder.itemView.findViewById(R.id.mmc_right_arrow);
        TextView counter = holder.itemView.findViewById(R.id.mmc_counter);

        // The left arrow also stays off on the first slide or after HideLeftMMCArrow, and the
        // right one on the last slide.
        left.setVisibility(showControls && !leftArrowHidden && currentSlide > 0 ? View.VISIBLE : View.GONE);
        right.setVisibility(showControls && currentSlide < getSlideCount() - 1 ? View.VISIBLE : View.GONE);
        counter.setVisibility(showControls ? View.VISIBLE : View.GONE);
        counter.setText((currentSlide + 1) + "/" + getSlideCount());
    }

    /**
     * Plays the video of the current slide: its video header is inflated into the slide and bound,
     * which starts playback (by stream URL, or by the video's id).
     */
    private void playVideo() {
        // Cleared before the checks, so a pending autoplay is dropped even when this call plays
        // nothing.
        playRequested = false;
        // At most one player per carousel: a request while one is running does nothing.
        if (holder == null || !isVideoSlide(currentSlide) || videoStoryItem != null) {
            return;
        }
        CoreVideo video = videos.get(currentSlide);
        videoStoryItem = new VideoStoryItem(video.getProvider_id(), mItem, play);

        ViewGroup videoContainer = holder.itemView.findViewById(R.id.mmc_video_container);
        View videoView = LayoutInflater.from(holder.itemView.getContext())
                .inflate(videoStoryItem.getLayoutRes(), videoContainer, false);
        videoContainer.removeAllViews();
        videoContainer.addView(videoView);
        videoContainer.setVisibility(View.VISIBLE);
        holder.playIcon.setVisibility(View.GONE);
        holder.itemView.findViewById(R.id.mmc_tooltip).setVisibility(View.GONE);

        VideoHeaderViewHolder videoHolder = videoStoryItem.createViewHolder(videoView, adapter);
        // Binding starts playback. Position 0 and null payloads are passed because this header is
        // not a row of the adapter.
        videoStoryItem.bindViewHolder(adapter, videoHolder, 0, null);
    }

    /**
     * Hides (true) or shows (false) the arrows and the counter, e.g. while a video plays.
     */
    public void hideMMCControls(boolean hide) {
        // Stays hidden until hideMMCControls(false); the bus events below only ever hide.
        controlsHidden = hide;
        updateControls();
    }

    /**
     * Leaves the EventBus; the story page calls this before it drops or replaces the header.
     */
    public void unregisiter() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PlayMmcVideo event) {
        // Only the carousel of the story the banner was shown on plays.
        if (mItem != null && mItem.getTitle() != null && mItem.getTitle().equals(event.getStoryTitle())) {
            // Stories are matched by title alone, so every carousel whose story has that title
            // plays.
            playVideo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MMCHideControlsEvent event) {
        hideMMCControls(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideMMCArrowsEvent event) {
        hideMMCControls(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HideLeftMMCArrow event) {
        // Nothing in this class shows the left arrow again.
        leftArrowHidden = true;
        updateControls();
    }

    /**
     * No thread mode, so this runs on the posting thread; it only leaves the bus and touches no
     * views.
     */
    @Subscribe
    public void onEvent(UnregisterStoryItems event) {
        unregisiter();
    }
}
