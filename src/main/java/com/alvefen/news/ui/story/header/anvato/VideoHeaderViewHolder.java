/*
 * Drives the story header that hosts the video player. Construction takes the VideoManager, sets
 * its analytics item, registers the holder on EventBus, turns on sticky headers, starts a
 * music-stream volume observer, keeps the activity screen on and looks up the player views.
 * EventBus messages then switch between the now-playing view and the end slate, toggle captions,
 * move the seek bar and block input while the header collapses or expands. pause and resume pass
 * through to the VideoManager. onDestroy releases the volume observer, while the bus subscription
 * ends through UnregisterStoryItems or UnregisterVideoEvent.
 */
package com.alvefen.news.ui.story.header.anvato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.mivavik.arcvideo.views.ArcVideoFrame;
import com.alvefen.news.R;
import com.alvefen.news.events.CollapseCompletedEvent;
import com.alvefen.news.events.CollapseVideoEvent;
import com.alvefen.news.events.DisableCCEvent;
import com.alvefen.news.events.EnableCCEvent;
import com.alvefen.news.events.ExpandCompletedEvent;
import com.alvefen.news.events.ExpandVideoEvent;
import com.alvefen.news.events.LiveVideoDestroyedEvent;
import com.alvefen.news.events.MuteChangeEvent;
import com.alvefen.news.events.ReplayVideoEvent;
import com.alvefen.news.events.ResetVideo;
import com.alvefen.news.events.RetryVideoEvent;
import com.alvefen.news.events.ShowVideoEndSlateEvent;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.events.UnregisterVideoEvent;
import com.alvefen.news.events.UpdateVideoProgressEvent;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.manager.video.VideoManagerInterface;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.services.AudioVolumeObserver;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.video.VideoPlayerUI;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoHeaderViewHolder extends FlexibleViewHolder {

    protected final static String TAG = "VideoHeaderViewHolder";
    public static boolean actualContentStartmark = false;
    /**
     * Static, so the last duration reported to any header instance is shared by all of them.
     */
    protected static long duration;
    VideoPlayerUI playerUI;
    protected SeekBar seekbar;
    public RelativeLayout endslateLayout;
    protected boolean playing = false;
    private String trackedVideoId;
    private int failureCount = 0;
    private ArcVideoFrame arcVideoFrame;
    private RelativeLayout nowPlayingView;
    private Context mContext;
    private VideoManager videoManager;
    private CoreItem mItem;
    private boolean isAutoPlayAnalytics;

    public VideoHeaderViewHolder(View view, FlexibleAdapter adapter) {

        super(view, adapter);
        anvatoHeaderInit(view, adapter);
    }

    /**
     * Constructor that also sets the item used for analytics and the autoplay flag.
     *
     * @param view
     * @param adapter
     * @param mItem
     * @param isAutoPlayAnalytics
     */
    VideoHeaderViewHolder(View view, FlexibleAdapter adapter, CoreItem mItem, boolean isAutoPlayAnalytics) {

        super(view, adapter);

        // Both fields are set before anvatoHeaderInit because it reads them for analytics setup
        // and the starting mute state. The two-argument constructor leaves them null and false.
        this.mItem = mItem;
        this.isAutoPlayAnalytics = isAutoPlayAnalytics;

        anvatoHeaderInit(view, adapter);
    }

    private AudioVolumeObserver mAudioVolumeObserver;

    private void anvatoHeaderInit(View view, final FlexibleAdapter adapter) {
        // The item's Context is cast to Activity during setup, so the holder must be built from an
        // activity's view. Analytics get an empty first argument and mItem, which may be null.
        videoManager = VideoManager.getInstance(itemView.getContext());
        videoManager.setupAnalytics("", mItem);
        videoManager.setIsAutoAdvanced(false);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Sticky headers are turned on only when the adapter is already attached to a
        // RecyclerView.
        if (adapter.getRecyclerView() != null) {
            adapter.setStickyHeaders(true);
        }

        // A new holder always reaches this with a null observer, so each construction creates one
        // and registers it for STREAM_MUSIC; onDestroy unregisters it.
        if (mAudioVolumeObserver == null) {
            mAudioVolumeObserver = new AudioVolumeObserver(view.getContext());
        }
        if (mAudioVolumeObserver != null) {
            mAudioVolumeObserver.register(AudioManager.STREAM_MUSIC);
        }

        ((Activity) itemView.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // hold references to views

        final RelativeLayout replayView = (RelativeLayout) itemView.findViewById(R.id.replay_button_layout);
        endslateLayout = (RelativeLayout) itemView.findViewById(R.id.endslate_layout);
        arcVideoFrame = (ArcVideoFrame) itemView.findViewById(R.id.arc_videoframe);
        nowPlayingView = (RelativeLayout) itemView.findViewById(R.id.now_playing);
        seekbar = (SeekBar) itemView.findViewById(R.id.video_seekbar);
        playerUI = itemView.findViewById(R.id.video_player_ui);
        mContext = itemView.getContext();

        // The starting mute state comes from VideoManager.shouldMute for the autoplay flag, and
        // MuteChangeEvent later passes new states to the same method.
        toggleMute(itemView.getContext().getResources(), videoManager.shouldMute(isAutoPlayAnalytics));

        replayView.setOnClickListener(new View.OnClickListener() {

                                          @Override
                                          public void onClick(View view) {
                                              // Replay restores the now-playing view and hides the
                                              // end slate before posting ReplayVideoEvent;
                                              // ShowVideoEndSlateEvent does the reverse.
                                              nowPlayingView.setVisibility(View.VISIBLE);
                                              endslateLayout.setVisibility(View.GONE);
                                              EventBus.getDefault().post(new ReplayVideoEvent());
                                          }
                                      }
        );
    }

    public void pause() {
        videoManager.pause();
        playerUI.hideControlBar(false);
    }

    /**
     * Same two steps as pause in the opposite order: the control bar is hidden before the manager
     * pauses.
     */
    public void onPause() {
        playerUI.hideControlBar(false);
        videoManager.pause();
    }

    public void onResume() {
        videoManager.resume();
    }

    public void resume() {
        videoManager.resume();
    }

    /**
     * Only the volume observer is released; the EventBus subscription stays until one of the
     * unregister events arrives.
     */
    public void onDestroy() {
        if (mAudioVolumeObserver != null) {
            mAudioVolumeObserver.unregister();
            mAudioVolumeObserver = null;
        }
    }

    @Subscribe
    public void onEvent(MuteChangeEvent event) {
        if (mContext != null) {
            toggleMute(mContext.getResources(), event.isMuted);
        }
    }

    @Subscribe
    public void onEvent(ShowVideoEndSlateEvent event) {
        endslateLayout.setVisibility(View.VISIBLE);
        nowPlayingView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(UnregisterStoryItems event) {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(UnregisterVideoEvent event) {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EnableCCEvent event) {
        if (playerUI != null) {
            playerUI.enableCC(true);
        }
    }

    @Subscribe
    public void onEvent(DisableCCEvent event) {
        if (playerUI != null) {
            playerUI.enableCC(false);
        }
    }

    private boolean onDataEvent(final VideoManagerInterface.DataEvent event, String sender, Bundle data) {
        if (event == VideoManagerInterface.DataEvent.SDK_READY) {
            return false;
        } else if (event == VideoManagerInterface.DataEvent.VIDEO_LOAD_FAILURE) {
            final int errorCode = data.getInt("errorCode", 0);
            final String errorMessage = data.getString("message", "");

            if (failureCount < 3) {
                new Thread(new Runnable() {
                    public void run() {
                        SystemClock.sleep(4000);
                        Looper.prepare();
                        ((HomeActivity) itemView.getContext()).runOnUiThread(new Runnable() {

                            public void run() {
                                RetryVideoEvent retryVideoEvent = new RetryVideoEvent();
                                retryVideoEvent.setHolder(VideoHeaderViewHolder.this);
                                EventBus.getDefault().post(retryVideoEvent);
                            }
                        });
                    }
                }).start();

                failureCount++;
            } else if (failureCount == 3) {
                new Thread(
                        new Runnable() {
                            public void run() {
                                ((HomeActivity) itemView.getContext()).runOnUiThread(new Runnable() {
                                    public void run() {
                                        showBasicAlertDialog((HomeActivity) itemView.getContext(), "Error", "uh oh, something went wrong. " + errorMessage + " Error code =" + errorCode);
                                    }
                                });
                            }
                        }
                ).start();

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("errorType", errorCode);
                params.put("duration", videoManager.getSeekTime());
                params.put("retry", failureCount);
                params.put("videoId", trackedVideoId);

                failureCount++;
            }
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateVideoProgressEvent event) {
        // Progress is a percentage: time 30 of duration 120 gives 0.25, shown as 25. A zero
        // duration makes the double division Infinity or NaN, which the int cast turns into
        // Integer.MAX_VALUE or 0.
        duration = event.getDuration();

        double progress = event.getTime() / (double) duration;
        seekbar.setProgress((int) (progress * 100));
    }

    public ArcVideoFrame getArcVideoFrame() {
        return arcVideoFrame;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollapseVideoEvent event) {
        // While the header collapses or expands, the item and its seek bar ignore input until the
        // matching completed event arrives.
        itemView.setClickable(false);
        itemView.setEnabled(false);
        seekbar.setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExpandVideoEvent event) {
        itemView.setClickable(false);
        itemView.setEnabled(false);
        seekbar.setEnabled(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollapseCompletedEvent event) {
        // Unlike ExpandCompletedEvent, this leaves the seek bar disabled, so after a collapse the
        // bar stays inactive until an expand completes.
        itemView.setClickable(true);
        itemView.setEnabled(true);


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExpandCompletedEvent event) {
        itemView.setClickable(true);
        itemView.setEnabled(true);
        seekbar.setEnabled(true);
    }

    @Subscribe
    public void onEvent(LiveVideoDestroyedEvent event) {
        // This holder also receives the ExpandVideoEvent it posts, so it disables its own input
        // until an ExpandCompletedEvent arrives.
        EventBus.getDefault().post(new ExpandVideoEvent());
    }

    public static void showBasicAlertDialog(Context context, String title, String message) {

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // Not cancelable, so the dialog closes only through OK, which posts ResetVideo.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new ResetVideo());
                    }
                }
        );

        alertDialog.show();
    }

    private void toggleMute(Resources resources, boolean isMuted) {
    }

    public RelativeLayout getNowPlayingView() {
        return nowPlayingView;
    }

    public void setNowPlayingView() {
        // Only shows the view, and only while HomeActivity.isPVPOpen is set; hiding it is left to
        // ShowVideoEndSlateEvent.
        if (HomeActivity.isPVPOpen) {
            nowPlayingView.setVisibility(View.VISIBLE);
        }
    }
}
