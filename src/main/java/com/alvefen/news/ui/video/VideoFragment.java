/*
 * Shows one video inside an ArcVideoFrame, drives playback through the shared VideoManager
 * singleton, and reacts to app-wide EventBus events such as ads, end slate, picture-in-picture,
 * errors and mute. The static factories put the video id, title, key and flags into the arguments
 * bundle. onCreate reads them back, onCreateView wires the views and buttons, takes a screen wake
 * lock and starts playback if the fragment is visible. playArcVideo picks the id and plays it by
 * URL or by UUID, and the videoPlayerCalled flag tracks whether a play has started since the last
 * executePause. The fragment stays on the bus while in picture-in-picture, and kill, run from
 * onDestroy, unregisters it and posts LiveVideoDestroyedEvent.
 */
package com.alvefen.news.ui.video;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivavik.arcvideo.views.ArcVideoFrame;
import com.alvefen.news.R;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.events.AdsCompletedEvent;
import com.alvefen.news.events.AnimateLiveIconEvent;
import com.alvefen.news.events.CloseFullScreenVideoEvent;
import com.alvefen.news.events.DisplayLearnMoreEvent;
import com.alvefen.news.events.GeoRestrictionNoteEvent;
import com.alvefen.news.events.HideAdsLoadingIndicatorEvent;
import com.alvefen.news.events.LiveVideoDestroyedEvent;
import com.alvefen.news.events.LiveVideoLaunchEvent;
import com.alvefen.news.events.LiveVideoStartedEvent;
import com.alvefen.news.events.MuteChangeEvent;
import com.alvefen.news.events.NavigateToHomeEvent;
import com.alvefen.news.events.NewShareLink;
import com.alvefen.news.events.OrientationChangeBack;
import com.alvefen.news.events.PipEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.ShowAdsLoadingIndicatorEvent;
import com.alvefen.news.events.ShowFullScreenVideoListEvent;
import com.alvefen.news.events.ShowVideoEndSlateEvent;
import com.alvefen.news.events.UnregisterVideoEvent;
import com.alvefen.news.events.VideoErrorEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.events.VideoPauseEvent;
import com.alvefen.news.events.VideoResumeEvent;
import com.alvefen.news.events.VideoTouchEvent;
import com.alvefen.news.events.VolumeControlsChangeEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.manager.video.VideoManagerInterface;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.services.AudioVolumeObserver;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.utils.SuperTimer;
import com.alvefen.news.utils.Utils;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoFragment extends BaseVideoFragment implements VideoPlayerWithAdPlayback.OnContentCompleteListener {

    private String url = new String();
    private String title = new String();
    private String brighcoveTokenKey = new String();

    // Modes
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Pushed to VideoManager.setIsAutoAdvanced each time playArcVideo runs, and also passed to
     * playVideoByUUID for non-URL ids.
     */
    private boolean autoAdvanced = false;
    private boolean shouldAllowRotation = true;
    /**
     * When true, closing full screen opens the video list instead of going back, the drawer
     * indicator is left alone, and kill does not lock rotation.
     */
    private boolean shouldAutoAdvance = false;
    private boolean isVideoList;
    private boolean isAutoPlayed = false;

    private TextView learnMore;
    private ImageView ivShare;
    private VideoManager videoManager;
    private View view;
    private TextView geoRestrictionAllowedTextView;
    /**
     * Only one control timer is kept at a time; a new VideoTouchEvent cancels the old one, and
     * onStop and kill cancel it and set the field to null.
     */
    private SuperTimer controlTimer;

    /**
     * Ad click-through target set by DisplayLearnMoreEvent; the touch overlay opens it only while
     * it is non-null and non-empty, so setting it to "" turns click-through off.
     */
    private String adUrl;

    /**
     * True once playArcVideo has handed a non-empty id to the manager, and false again after
     * executePause; it keeps setMenuVisibility from starting the same video twice and lets
     * setUserVisibleHint and onResume know whether to pause or resume.
     */
    private boolean videoPlayerCalled = false;

    private boolean isFromStory;
    private LinearLayout llVideoError;

    private AVLoadingIndicatorView loadingIndicator;

    private RelativeLayout endSlate;
    private TextView tvVideoTitle;
    private View endslateCloseButton;
    private View closeButtonTop;
    private ArcVideoFrame arcVideoFrame;
    Subscription fadeSubscription;
    /**
     * Set from PipEvent; while true, touch, end slate and learn-more events are ignored, and
     * UnregisterVideoEvent leaves the fragment on the bus.
     */
    private boolean isInPipMode;
    private AudioVolumeObserver mAudioVolumeObserver;
    private RemoveVideoFragment removeVideoFragmentCallback;
    private boolean shareableVideo;
    private String storyURL;
    /**
     * A FULL_WAKE_LOCK created without reference counting, so one release frees it however many
     * times acquire was called, for example after onCreateView and several onResume calls.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Counts VIDEO_LOAD_FAILURE events handled by onDataEvent: counts 0 to 2 schedule a retry,
     * count 3 shows the error dialog, and from 4 on failures are ignored.
     */
    private int failureCount = 0;
    private boolean isLiveVideo = false;
    /**
     * Bundle keys in order: video id, ads enabled, shareable, title, key, live flag, video list
     * flag, ad tag URL, page URL, autoplay flag.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PARAM8 = "param8";
    private static final String ARG_PARAM9 = "param9";
    private static final String ARG_PARAM10 = "param10";
    /**
     * Each overload stores hideClose on the fragment it returns.
     */
    public static VideoFragment newInstance(String videoId, boolean enableAds,
               boolean shareable, String title, String brighcoveTokenKey, boolean isLivePlayer, boolean isVideoList,
               String adTagUrl, String pageUrl, boolean hideClose, CoreItem item, boolean isAutoPlayed) {

        // Delegates to the twelve-argument factory with isFromStory false, then sets hideClose on
        // the result.
        VideoFragment fragment = VideoFragment.newInstance(videoId, enableAds, shareable, title, brighcoveTokenKey, isLivePlayer, isVideoList, adTagUrl, pageUrl, item, isAutoPlayed, false);
        fragment.hideClose = hideClose;
        return fragment;
    }

    private boolean hideClose = false;
    private CoreItem mItem;
    public static VideoFragment newInstance(String videoId, boolean enableAds,
            boolean shareable, String title, String brighcoveTokenKey, boolean isLivePlayer, boolean isVideoList,
            String adTagUrl, String pageUrl, boolean hideClose, boolean isFromStory, CoreItem item) {

        // Same as above but with isAutoPlayed false and the given isFromStory.
        VideoFragment fragment = VideoFragment.newInstance(videoId, enableAds, shareable, title, brighcoveTokenKey, isLivePlayer, isVideoList, adTagUrl, pageUrl, item, false, isFromStory);
        fragment.hideClose = hideClose;
        return fragment;
    }

    public static VideoFragment newInstance(String videoId, boolean enableAds,
                                            boolean shareable, String title, String brighcoveTokenKey, boolean isLivePlayer, boolean isVideoList,
                                            String adTagUrl, String pageUrl, boolean hideClose, CoreItem item) {

        VideoFragment fragment = VideoFragment.newInstance(videoId, enableAds, shareable, title, brighcoveTokenKey, isLivePlayer, isVideoList, adTagUrl, pageUrl, item, false, false);
        fragment.hideClose = hideClose;
        return fragment;
    }

    /**
     * The only factory that fills the bundle; the other overloads call it. The ad tag and page URL
     * are stored only when non-null, so a null value leaves the key absent rather than mapped to
     * null.
     */
    public static VideoFragment newInstance(String videoId, boolean enableAds,
                                            boolean shareable, String title, String brighcoveTokenKey, boolean isLivePlayer, boolean isVideoList,
                                            String adTagUrl, String pageUrl, CoreItem item, boolean isAutoPlayed, boolean isFromStory) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, videoId);
        args.putBoolean(ARG_PARAM2, enableAds);
        args.putBoolean(ARG_PARAM3, shareable);
        args.putString(ARG_PARAM4, title);
        args.putString(ARG_PARAM5, brighcoveTokenKey);
        args.putBoolean(ARG_PARAM6, isLivePlayer);
        args.putBoolean(ARG_PARAM7, isVideoList);

        if (adTagUrl != null)
            args.putString(ARG_PARAM8, adTagUrl);

        if (pageUrl != null)
            args.putString(ARG_PARAM9, pageUrl);

        args.putBoolean(ARG_PARAM10, isAutoPlayed);

        fragment.setArguments(args);
        // isFromStory and the item are set as fields, not bundle entries, so they exist only on
        // this instance and are not part of the arguments.
        fragment.isFromStory = isFromStory;
        // The item is stored on this instance only, so other fragments keep their own item.
        fragment.mItem = item;
        return fragment;
    }

    public static VideoFragment newInstance(String videoId, boolean enableAds,
               boolean shareable, String title, String brighcoveTokenKey, boolean isLivePlayer, boolean isVideoList, String adTagUrl, String pageUrl, boolean hideClose, boolean isAutoPlayed) {

        // Passes a null item, so playArcVideo falls back to the argument title and the live path
        // gets no item.
        VideoFragment fragment = VideoFragment.newInstance(videoId, enableAds, shareable, title, brighcoveTokenKey, isLivePlayer, isVideoList, adTagUrl, pageUrl, null, isAutoPlayed, false);
        fragment.hideClose = hideClose;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The video id argument becomes both the load URL and the initial page URL; setPageUrl
            // can later replace storyURL, which changes the id playArcVideo picks for live videos.
            storyURL = url = getArguments().getString(ARG_PARAM1);
            if (getArguments().getString(ARG_PARAM4) != null)
                this.title = getArguments().getString(ARG_PARAM4);
            else
                this.title = "";
            brighcoveTokenKey = getArguments().getString(ARG_PARAM5);
            isAutoPlayed = getArguments().getBoolean(ARG_PARAM10);
            // The live flag is pushed to the singleton manager before any view exists, and it is
            // also kept locally because playArcVideo relies on the local copy.
            VideoManager.getInstance(getActivity()).setLiveVideo(getArguments().getBoolean(ARG_PARAM6));
            isLiveVideo = getArguments().getBoolean(ARG_PARAM6);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_video, container, false);
        loadingIndicator = (AVLoadingIndicatorView)view.findViewById(R.id.loading_indicator);
        learnMore = (TextView) view.findViewById(R.id.tv_learn_more);
        RelativeLayout endSlate = (RelativeLayout) view.findViewById(R.id.endslate_layout);
        this.endSlate = endSlate;
        this.tvVideoTitle = (TextView)view.findViewById(R.id.video_title_textview);
        FrameLayout touchView = (FrameLayout) view.findViewById(R.id.touch_view);
        llVideoError = (LinearLayout) view.findViewById(R.id.video_error);
        LinearLayout replayButtonLayout = (LinearLayout) view.findViewById(R.id.replay_button_layout);
        LinearLayout shareButtonLayout = (LinearLayout) view.findViewById(R.id.share_button_layout);
        RelativeLayout watchLiveButtonLayout = (RelativeLayout) view.findViewById(R.id.watch_live_button_layout);
        ivShare = (ImageView)view.findViewById(R.id.iv_share);
        geoRestrictionAllowedTextView = view.findViewById(R.id.georestrict_text);
        endslateCloseButton = view.findViewById(R.id.endslate_close_button);
        closeButtonTop = view.findViewById(R.id.close_button_top);
        arcVideoFrame = view.findViewById(R.id.arc_videoframe);
        videoManager = VideoManager.getInstance(view.getContext());

        // The watch-live button is removed from the layout entirely when Utils says live is not
        // available.
        if(!Utils.isLiveVisible(view.getContext()))
            watchLiveButtonLayout.setVisibility(View.GONE);

        // Registers only when not already registered, because EventBus throws if the same
        // subscriber registers twice; the same guard is repeated further down and in onResume.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // In landscape, a seek position within one second of the end counts as finished. For
        // example, with duration 120 and seek 119.5, 119.5 >= 119, so without auto-advance the top
        // close button is hidden and the end slate close is left; otherwise the end slate close is
        // hidden.
        if (Utils.isLandscape(CMGApplication.context)) {
            if ((videoManager.getSeekTime() >= videoManager.getDuration() - 1) && !shouldAutoAdvance)
                closeButtonTop.setVisibility(View.INVISIBLE);
            else
                endslateCloseButton.setVisibility(View.INVISIBLE);
        }

        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press is handled, and the listener returns false, so the touch
                // is not consumed and normal view handling continues.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(adUrl != null && !adUrl.isEmpty()) {
                        if (videoManager.isPlaying())
                            videoManager.pause();
                        // Failures from startActivity, such as no app able to open the URI, are
                        // swallowed so a bad ad URL does not crash the screen.
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adUrl));
                            startActivity(browserIntent);
                        } catch(Exception ex) {
                        }
                    }
                }
                return false;
            }
        });

        closeButtonTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation is locked before leaving; the back press happens only when no remove
                // callback has been set.
                Utils.allowRotation(getActivity(), false);
                if (removeVideoFragmentCallback == null)
                    getActivity().onBackPressed();
            }
        });

        endslateCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the end slate, then rewinds and pauses through closeVideo, unless an ad is
                // playing.
                endSlate.setVisibility(View.INVISIBLE);
                closeVideo();
            }
        });

        replayButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endSlate.setVisibility(View.INVISIBLE);
                // Marks the base fragment as playing before restarting, so the replay goes through
                // the same playArcVideo path as the first play.
                setPlaying(true);
                playArcVideo();
            }
        });

        shareButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
                // Shares storyURL, which is the page URL if setPageUrl was called and otherwise
                // the video id argument.
                shareIntent.putExtra(Intent.EXTRA_TEXT, storyURL);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        watchLiveButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cast throws only when the fragment tagged "VideoFragment" is not a
                // VideoListFragment; in that case it is removed. A null result casts without error
                // and nothing is removed.
                try {
                    VideoListFragment fragment = (VideoListFragment) getActivity().getFragmentManager().findFragmentByTag("VideoFragment");
                } catch (ClassCastException e) {
                    Fragment playVideoFragment = getActivity().getFragmentManager().findFragmentByTag("VideoFragment");
                    getActivity().getFragmentManager().beginTransaction().remove(playVideoFragment).commit();
                }

                // Fetches one page of live stream items on an IO thread and handles the results on
                // the main thread; items are collected in onNext and used only in onCompleted.
                MappingManager.getInstance().getCoreItems("live_streams", 1).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<CoreItem>>() {
                    LinkedList<CoreItem> coreItems = new LinkedList<>();

                    @Override
                    public void onCompleted() {
                        // Acts only when the first item is non-null and VideoUtil finds a playable
                        // stream. It then unregisters this subscriber and posts events telling the
                        // list to play that stream with autoplay forced and the first item's ad
                        // tag.
                        if (coreItems.size() > 0 && coreItems.get(0) != null) {
                            String videoToPlay = VideoUtil.getFirstVideoLiveStream(coreItems);
                            if (videoToPlay != null) {
                                EventBus.getDefault().unregister(this);
                                EventBus.getDefault().post(new UnregisterVideoEvent());
                                VideoListSelection selection = VideoListSelection.newInstance(false, coreItems.get(0) != null ?  coreItems.get(0).getAd_tag() : "");
                                selection.setVideoUrl(videoToPlay);
                                selection.setForceAutoPlay(true);
                                EventBus.getDefault().post(selection);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<CoreItem> coreItems) {
                        this.coreItems.addAll(coreItems);
                    }
                });
            }
        });

        Button doneButton = view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFullScreenVideo();
            }
        });
        // hideClose comes from the factory overloads, so a caller can keep the done button hidden
        // while the rest of the layout stays the same.
        if (hideClose)
            doneButton.setVisibility(View.INVISIBLE);

        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            }
        });
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // Any lock from an earlier onCreateView is released before a new one replaces it, so a
        // recreated view does not leave the old lock held.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "video: wakelock");
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();

        toggleMute(view.getContext().getResources(), videoManager.isMuted());
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Starts at once if the fragment is already visible; otherwise playback waits for
        // setMenuVisibility or an AdsCompletedEvent.
        if (getUserVisibleHint()) {
            playArcVideo();
        }

        return view;
    }

    private void closeVideo() {
        // Rewind and pause are skipped while an ad plays, so closing does not interfere with ad
        // playback.
        if(!videoManager.isAdPlaying()) {
            videoManager.seek(0);
            videoManager.pause();
        }
    }

    /**
     * Always returns false. SDK_READY needs no action here, and only VIDEO_LOAD_FAILURE changes
     * state.
     */
    public boolean onDataEvent(VideoManagerInterface.DataEvent event, String componentId, Bundle properties) {
        if(event == VideoManagerInterface.DataEvent.SDK_READY) {
            return false;
        } else if(event == VideoManagerInterface.DataEvent.VIDEO_LOAD_FAILURE) {
            final int tkxErrorCode = properties.getInt("errorCode");

            // Retry a few times, then report the error once
            if(failureCount < 3) {
                // The retry sleeps six seconds on a new thread so the caller is not blocked, then
                // calls playArcVideo on the UI thread, but only if the fragment still has an
                // activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SystemClock.sleep(6000);
                        Looper.prepare();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    playArcVideo();
                                }
                            });
                        }
                    }
                }).start();
                failureCount++;
            } else if (failureCount==3) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The host activity must be a HomeActivity for this cast to
                                    // succeed.
                                    Utils.showBasicAlertDialog((HomeActivity) getActivity(), "Error", "uh oh, something went wrong. Error code =" + tkxErrorCode);
                                }
                            });
                        }
                    }
                }).start();
                failureCount++;
            }
        }
        return false;
    }

    @Subscribe
    public void onEvent(NewShareLink event) {
        final String shareLink = event.shareLink;
        // A non-empty link enables sharing and binds the share icon to that link; null or empty
        // marks the video as not shareable.
        if (shareLink!=null && !shareLink.isEmpty()) {
            shareableVideo = true;
            ivShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVideo(shareLink);
                }
            });
        }
        else
            shareableVideo = false;
    }

    @Subscribe
    public void onEvent(PipEvent event) {
        // Entering picture-in-picture hides the share icon, both close buttons and learn more; on
        // leaving, only the flag changes here.
        if (event.isInPipMode) {
            ivShare.setVisibility(View.GONE);
            closeButtonTop.setVisibility(View.GONE);
            endslateCloseButton.setVisibility(View.INVISIBLE);
            learnMore.setVisibility(View.GONE);
        }
        isInPipMode = event.isInPipMode;
    }

    @Subscribe
    public void onEvent(final DisplayLearnMoreEvent event) {
        if(learnMore!=null && getActivity() != null && !isInPipMode) {
            // EventBus delivers on the posting thread by default, so view changes are pushed to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(event.isDisplayLearnMore()) {
                        learnMore.setVisibility(View.VISIBLE);
                        adUrl = event.getAdUrl();
                    } else {
                        learnMore.setVisibility(View.GONE);
                        adUrl = "";
                    }
                }
            });
        }
    }

    @Override
    public void onContentComplete() {
    }

    @Subscribe
    public void onEvent(LiveVideoStartedEvent event) {
    }

    @Subscribe
    public void onEvent(MuteChangeEvent event) {
        toggleMute(view.getContext().getResources() , event.isMuted);
    }

    @Subscribe
    public void onEvent(UnregisterVideoEvent event) {
        // && binds tighter than ||, so the fragment stays registered when the event comes from a
        // super fragment or when picture-in-picture is active.
        if (event != null && event.isFromSuperFragment() || isInPipMode)
            return;

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CloseFullScreenVideoEvent event) {
        closeFullScreenVideo();
    }

    @Subscribe
    public void onEvent(VideoTouchEvent event) {
        if (isInPipMode)
            return;
        // While controls are visible the share icon is shown, but only for shareable videos. The
        // icon is hidden again when the manager reports the controls gone.
        if(event.isControlsVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shareableVideo)
                        ivShare.setVisibility(View.VISIBLE);
                }
            });

            if (controlTimer != null)
                controlTimer.cancel();
            // The task cancels the timer it captured, not whatever controlTimer holds later, so a
            // newer timer is left running.
            final SuperTimer timer = new SuperTimer();
            controlTimer = timer;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // onStop and kill set controlTimer to null, so a task that fires after that
                    // does nothing. A task with no activity cancels its own timer.
                    if (controlTimer != null) {
                        if (getActivity() != null) {
                            if (!VideoManager.getInstance(CMGApplication.context).controlsShowing()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivShare.setVisibility(View.GONE);
                                    }
                                });

                                timer.cancel();
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                }
            }, 0, 1, true);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ivShare.setVisibility(View.GONE);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(VideoErrorEvent event) {
        if (event.isError())
            llVideoError.setVisibility(View.VISIBLE);
        else
            llVideoError.setVisibility(View.GONE);
    }


    @Subscribe
     public void onEvent(final LiveVideoLaunchEvent event) {
        // Pauses first, then expects the fragment tagged "VideoFragment" to be a VideoListFragment
        // and asks it to remove the video; any other type makes the cast throw.
        executePause();
        VideoListFragment fragment = (VideoListFragment) getActivity().getFragmentManager().findFragmentByTag("VideoFragment");
        fragment.removeVideo();
     }

    public void setProgress(final int progress) {
        videoManager.seek(progress);
    }

    public void resume() {
        videoManager.resume();
    }

    private boolean shouldMute() {
        // Mute applies only to list playback that the manager marks as autoplay analytics.
        return isVideoList && videoManager.isAutoPlayAnalytics();
    }

    private void closeFullScreenVideo() {
        closeVideo();
        // Needs a HomeActivity host; the drawer indicator is restored only when not
        // auto-advancing.
        if (!shouldAutoAdvance)
            ((HomeActivity)getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(true);

        Utils.allowRotation(getActivity(), false);
        // Goes back when the video is neither live nor auto-advancing, or when the screen is not
        // landscape. A landscape auto-advance opens the list. A landscape live video without
        // auto-advance returns home. VideoResumeEvent is posted in every case.
        if (!videoManager.isLiveVideo() && !shouldAutoAdvance || !Utils.isLandscape(getActivity()))
            getActivity().onBackPressed();
        else if(shouldAutoAdvance)
            EventBus.getDefault().post(new ShowFullScreenVideoListEvent());
        else {
            if(getActivity() instanceof HomeActivity)
                ((HomeActivity)getActivity()).showActionBar(true);
            EventBus.getDefault().post(new OrientationChangeBack());
            EventBus.getDefault().post(new NavigateToHomeEvent());
        }
        EventBus.getDefault().post(new VideoResumeEvent());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape asks the toolbar to refresh, hiding the footer unless in picture-in-picture,
        // and hides the end slate close while more than one second remains. Portrait hides both
        // close buttons and posts OrientationChangeBack.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RefreshToolBarEvent refreshToolBarEvent = new RefreshToolBarEvent("");
            refreshToolBarEvent.setCallingFragment(VideoListFragment.TAG);
            refreshToolBarEvent.setHideFooterBar(!isInPipMode);
            EventBus.getDefault().post(refreshToolBarEvent);
            if (videoManager.getSeekTime() < (videoManager.getDuration() - 1))
                endslateCloseButton.setVisibility(View.INVISIBLE);
        } else {
            endslateCloseButton.setVisibility(View.GONE);
            closeButtonTop.setVisibility(View.GONE);
            EventBus.getDefault().post(new OrientationChangeBack());
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Starts playback when the fragment becomes the visible page, but only after its view
        // exists and only if no play has started since the last pause.
        if(visible && view != null && !videoPlayerCalled) {
            playArcVideo();
        }
    }

    @Subscribe
    public void onEvent(final AdsCompletedEvent event) {
        // Resumes content after ads when the finished ad belongs to this page URL, or when the
        // manager is in live mode, whatever URL the event carries.
        if ((event != null && event.getVideoUrl()!=null && event.getVideoUrl().equals(storyURL)) || videoManager.isLiveVideo())
            playArcVideo();
    }

    @Subscribe
    public void onEvent(final ShowVideoEndSlateEvent event) {
        if (isInPipMode)
            return;
        if (endSlate!=null) {
            endSlate.setVisibility(View.VISIBLE);
            if (tvVideoTitle !=null) {
                // A null title is replaced with "" before display, so setText never gets null.
                if (title==null)
                    title = "";
                tvVideoTitle.setText(title);
            }
            closeButtonTop.setVisibility(View.GONE);
            // The top close button is hidden while the end slate shows, because the end slate has
            // its own close button.
            setPlaying(false);
        }
    }

    public String getPageUrl() {
        return storyURL;
    }

    public String getTitle() {
        return title;
    }

    public void hideShareButton() {
        return;
    }

    private void playArcVideo() {
        String videoId;
        // Live videos always use the page URL. Otherwise the key wins whenever it is non-null,
        // even if it is empty, in which case nothing plays. The last branch is reached only when
        // both are null, so videoId stays null and nothing plays.
        if (isLiveVideo)
            videoId = storyURL;
        else if (brighcoveTokenKey!=null)
            videoId = brighcoveTokenKey;
        else if (storyURL!=null)
            videoId = storyURL;
        else
            videoId = brighcoveTokenKey;
        VideoManager.getInstance(CMGApplication.getAppContext()).setIsAutoAdvanced(autoAdvanced);

        if (videoId!=null && !videoId.isEmpty()) {
            videoPlayerCalled = true;
            String adTag = AdsManager.getVideoPreRollAdTag(CMGApplication.getAppContext(),videoId, isLiveVideo);
            // Ids starting with "http" play as URLs; for example "abc" with isLiveVideo false goes
            // to playVideoByUUID instead.
            if (videoId.startsWith("http")) {
                if (isLiveVideo) {
                    // The title comes from mItem, or from the arguments when there is no item
                    // (the live feed event passes none).
                    HomeActivity.setPvpLiveItem(mItem);
                    // When this id matches the manager's current stream, the method returns before
                    // playing and before posting AnimateLiveIconEvent.
                    if (videoId == VideoManager.currentStreamTile)
                        return;
                    VideoManager videoManager = VideoManager.getInstance(CMGApplication.getAppContext());
                    videoManager.setupAnalytics("", mItem);
                    videoManager.setPipIsUrl(true);
                    videoManager.setLiveVideo(true);
                    String title = mItem != null ? mItem.getTitle() : this.title;
                    videoManager.playVideoByURL(getActivity(), videoId, arcVideoFrame, adTag, isAutoPlayed, true, title);
                } else {
                    VideoManager.getInstance(CMGApplication.getAppContext()).setupAnalytics("", mItem);
                    videoManager.setIsAutoAdvanced(autoAdvanced);
                    String title = mItem != null ? mItem.getTitle() : this.title;
                    VideoManager.getInstance(CMGApplication.getAppContext()).playVideoByURL(getActivity(), videoId, arcVideoFrame, adTag, isAutoPlayed, true, title);
                }
                // Restores the manager's live flag from this fragment after either URL branch.
                VideoManager.getInstance(CMGApplication.getAppContext()).setLiveVideo(isLiveVideo);
            } else {
                VideoManager videoManager = VideoManager.getInstance(CMGApplication.getAppContext());
                videoManager.setupAnalytics("", mItem);
                videoManager.setLiveVideo(isLiveVideo);
                videoManager.setIsAutoAdvanced(autoAdvanced);
                // Records the id as the last video played; the title comes from the item's first
                // video, or stays "" when there is no item or no videos.
                VideoManager.lastVideoPlayed = videoId;
                String videoTitle = "";
                if (mItem!=null && mItem.getVideos()!=null && !mItem.getVideos().isEmpty())
                     videoTitle = ((CoreVideo) mItem.getVideos().get(0)).getTitle();
                videoManager.setupAnalytics(videoId, mItem);
                videoManager.playVideoByUUID(getActivity(), arcVideoFrame, videoId, videoTitle, isAutoPlayed,
                        autoAdvanced, false, false);
            }
            // Posted only after a play call has been made; the flag passed is the inverse of the
            // live flag.
            EventBus.getDefault().post(new AnimateLiveIconEvent(!isLiveVideo));
        }
    }

    private void executePause() {
        // Clears videoPlayerCalled first. Any exception from pausing or releasing the lock is
        // ignored, so the method can be called when nothing is playing.
        try {
            videoPlayerCalled = false;
            videoManager.pause();
            wakeLock.release();
        } catch (Exception e) {}
    }

    @Override
    public void onPause() {
        super.onPause();
        // In picture-in-picture the fragment stays on the bus so pause, mute and close events
        // still reach it while it runs in the small window.
        if (!VideoManager.getInstance(CMGApplication.getAppContext()).isInPipMode())
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pauses only if playback was started, so hiding a page that never played leaves the
        // manager alone.
        if (!isVisibleToUser && videoPlayerCalled) {
            executePause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The volume observer is created once, on the first resume with an activity, and
        // registered for the music stream on every resume.
        if(mAudioVolumeObserver == null && getActivity() != null) {
            mAudioVolumeObserver = new AudioVolumeObserver(CMGApplication.context);
        }
        if(mAudioVolumeObserver!=null)
            mAudioVolumeObserver.register(AudioManager.STREAM_MUSIC);

        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Rotation is unlocked only when resuming in portrait, and only if shouldAllowRotation is
        // true.
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            allowRotation();
        }
        // Resumes and takes the wake lock again when content was started or an ad is playing.
        if (videoPlayerCalled || videoManager.isAdPlaying()) {
            videoManager.resume();
            if (wakeLock!=null)
                wakeLock.acquire();
        }
    }

    public void resumeVideo() {
        if (videoManager!=null)
            videoManager.resume();
    }

    @Override
    public void onDetach() {
        if (videoManager!=null)
            isPlaying();
        // In picture-in-picture the volume observer is kept so volume changes are still seen.
        if (mAudioVolumeObserver!=null && !isInPipMode) {
            mAudioVolumeObserver.unregister();
            mAudioVolumeObserver = null;
        }
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (controlTimer!=null) {
            controlTimer.cancel();
            controlTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the wake lock only if held; kill then finishes the teardown.
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        kill();
    }

    public void kill() {
        if (controlTimer!=null) {
            controlTimer.cancel();
            controlTimer = null;
        }
        // Unregisters the fragment, locks rotation unless auto-advancing, drops the frame
        // reference and announces the teardown with LiveVideoDestroyedEvent.
        EventBus.getDefault().unregister(this);
        if (!shouldAutoAdvance)
            Utils.allowRotation(getActivity(), false);
        if(videoManager!=null)
            isPlaying();

        arcVideoFrame = null;
        EventBus.getDefault().post(new LiveVideoDestroyedEvent());
    }

    @Subscribe
    public void onEvent(GeoRestrictionNoteEvent event) {
        // Uses the configured geo-fence message when one exists; otherwise the text view keeps its
        // current text, and it is made visible either way.
        String geoFenceRestrictionMessage = ConfigurationManager.getInstance().getConfigurationModel().getGeoFenceRestricted();
        if (geoFenceRestrictionMessage!=null) {
            geoRestrictionAllowedTextView.setText(geoFenceRestrictionMessage);
        }

        geoRestrictionAllowedTextView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEvent(VideoPauseEvent event){
        executePause();
    }

    @Subscribe
    public void onEvent(ShowAdsLoadingIndicatorEvent event) {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEvent(HideAdsLoadingIndicatorEvent event) {
        loadingIndicator.setVisibility(View.GONE);
    }

    private void toggleMute(Resources res, boolean isMuted) {
    }

    @Subscribe
    public void onEvent(VolumeControlsChangeEvent event) {
        // Acts only on volume increases, only while the manager says mute applies for the current
        // autoplay state, and only with an activity attached.
        if(event.increase && videoManager.shouldMute(videoManager.isAutoPlayAnalytics()) && getActivity() != null) {
            getActivity().runOnUiThread(() -> toggleMute(view.getContext().getResources(), !videoManager.isMuted()));
        }
    }

    private void loadVideo() {
        if (getActivity() != null) {
            videoManager.resetPlayer();

            // A non-empty URL wins; otherwise the key is used, whatever its value.
            String videoToLoad = url!=null && !url.isEmpty() ? url : brighcoveTokenKey;

            videoManager.setVideoId(videoToLoad);

        }
    }

    public void allowRotation() {
        if (getActivity() != null && shouldAllowRotation)
            Utils.allowRotation(getActivity(), true);
    }

    public void pauseVideo() {
        if (videoManager!=null)
            videoManager.pause();
    }

    public void setAutoAdvanced(final boolean autoAdvanced) {
        this.autoAdvanced = autoAdvanced;
    }

    public void setIsVideoList(final boolean isVideoList) {
        this.isVideoList = isVideoList;
    }

    public void setPageUrl(final String pageUrl) {
        this.storyURL = pageUrl;
    }

    public void setShouldAutoAdvance(boolean shouldAutoAdvance) {
        this.shouldAutoAdvance = shouldAutoAdvance;
        // Also pushes the flag to the manager when one is set, so the change affects the current
        // playback as well as later ones.
        if(videoManager != null) {
            videoManager.setIsAutoAdvanced(shouldAutoAdvance);
        }
    }

    public void setAutoPlayAnalytics(Context context, boolean isAutoPlayed) {
        this.isAutoPlayed = isAutoPlayed;
        // Replaces the manager reference with the singleton for the given context, so this can be
        // called before the view is created.
        this.videoManager = VideoManager.getInstance(context);
    }

    private void shareVideo(final String shareLink) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    public void setRemoveCallback(final RemoveVideoFragment callback) {
        removeVideoFragmentCallback = callback;
    }

    public void setShouldAllowRotation(boolean shouldAllowRotation) {
         	this.shouldAllowRotation = shouldAllowRotation;
     }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {

    }
}
