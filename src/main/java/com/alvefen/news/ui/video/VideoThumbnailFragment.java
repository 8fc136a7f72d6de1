/*
 * Plays a muted HLS video inside a fragment. The source is the URL argument, or, when that
 * argument is not a valid URL, the first stream an Arc video lookup returns for it as a UUID.
 * onCreateView builds the ExoPlayer, creating the player calls startVideo, and playVideo finishes
 * the start by preparing an HLS source at volume zero. EventBus events release and restart the
 * player, and onPause, onDestroy and killSelf also release it; isPlaying keeps startVideo from
 * starting twice between releases. Mute state lives in the static
 * CarouselFragment.isStickyPlayerMuted, and the static CarouselFragment.lastFiredAnalyticsTime
 * limits autoplay analytics to one burst per second across instances.
 */
package com.alvefen.news.ui.video;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.mivavik.arcvideo.ArcVideoStreamCallback;
import com.mivavik.arcvideo.model.ArcVideoResponse;
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType;
import com.mivavik.arcvideo.model.ArcVideoStream;
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel;
import com.mivavik.arcvideo.model.Stream;
import com.mivavik.arcvideo.views.ArcVideoFrame;
import com.alvefen.news.R;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.events.OpenCarouselEvent;
import com.alvefen.news.events.PauseStickyPlayerEvent;
import com.alvefen.news.events.ResumeStickyPlayerEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.home.CarouselFragment;
import com.alvefen.news.utils.Utils;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.DefaultHlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.urbanairship.UAirship;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VideoThumbnailFragment extends Fragment {
    /**
     * Bundle key for the video URL or UUID.
     */
    private static final String ARG_PARAM1 = "param1";
    private PlayerView exoVideoView;

    private SimpleExoPlayer exoPlayer;
    private String videoUrl;
    private View muteButton;
    /**
     * Item of this instance, set in newInstance; analytics in onLoadingChanged use it.
     */
    private CoreItem mItem;
    private boolean isPlaying = false; //if the video is already starting or playing, don't start it again


    public VideoThumbnailFragment() {
        // Required empty public constructor
    }

    /**
     * The URL goes into the arguments bundle, while the CoreItem is set directly on the field.
     */
    public static VideoThumbnailFragment newInstance(String videoUrl, CoreItem coreItem) {
        VideoThumbnailFragment fragment = new VideoThumbnailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, videoUrl);
        fragment.setArguments(args);
        fragment.mItem = coreItem;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoUrl = getArguments().getString(ARG_PARAM1);

            // The result may be a URL or a UUID; startVideo tells them apart with
            // URLUtil.isValidUrl.
            videoUrl = Utils.parseHyperlinkDeeplink(videoUrl);
        }
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_thumbnail, container, false);
        muteButton = view.findViewById(R.id.mute_button);
        exoVideoView = view.findViewById(R.id.exoplayer_holder);
        // Releases any player left from a previous view before building a new one; createPlayer
        // calls startVideo, so playback begins here when a source is set.
        killPlayer();
        createPlayer();
        // Binds the player to the new view even when startVideo did not reach playVideo.
        exoVideoView.setPlayer(exoPlayer);
        muteButton.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_mute_btn)); //set mute background initially
        // Starts muted in the shared flag, matching the icon set above and the zero volume
        // playVideo applies.
        CarouselFragment.isStickyPlayerMuted = true;
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoPlayer != null) {
                    // Toggles from the shared static flag, not from the player's own volume, so
                    // the next tap follows whatever value the flag holds then.
                    if (CarouselFragment.isStickyPlayerMuted) {
                        //unmute the video
                        exoPlayer.setVolume(1.f);
                        CarouselFragment.isStickyPlayerMuted = false;
                        // getActivity() is null after the fragment detaches; only the icon update
                        // is skipped then.
                        if (getActivity() != null) {
                            muteButton.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_unmute_btn));
                        }
                    } else {
                        //mute it
                        exoPlayer.setVolume(0.f);
                        CarouselFragment.isStickyPlayerMuted = true;
                        if (getActivity() != null) {
                            muteButton.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_mute_btn));
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Releasing rather than pausing also clears isPlaying, so a later resume prepares the source
     * again.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(PauseStickyPlayerEvent event) {
        //kill the player
        killPlayer();
    }

    /**
     * startVideo returns early if playback is still marked as running.
     */
    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(ResumeStickyPlayerEvent event) {
        //restart the video
        startVideo();
    }


    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(OpenCarouselEvent event) {
        //restart the video only when no other fragment is on the back stack
        if (getActivity().getFragmentManager().getBackStackEntryCount() == 0) {
            startVideo();

        }
    }

    /**
     * Does nothing for a null or empty address, or while isPlaying is set. A valid URL plays
     * directly; anything else is looked up as a UUID through the VideoManager's Arc media client,
     * and onVideoResponse or onVideoStream plays the first URL of the first stream.
     */
    public void startVideo() {
        //start the new video
        if (videoUrl != null && !videoUrl.isEmpty()) {
            if (isPlaying) {
                return;
            }
            if (URLUtil.isValidUrl(videoUrl)) {
                playVideo(videoUrl);

            } else {
                if (getActivity() == null) {
                    return;
                }
                // Set before the asynchronous lookup so further calls do not start a second one;
                // if the lookup ends in onError or an empty result, it stays set until killPlayer
                // clears it.
                isPlaying = true;
                VideoManager.getInstance(getActivity()).getArcMediaClient().findByUuid(videoUrl
                        , new ArcVideoStreamCallback() {
                            @Override
                            public void onVideoResponse(ArcVideoResponse response) {
                                if (response.getArcVideoStreams() != null && !response.getArcVideoStreams().isEmpty()) {
                                    // A response whose first stream has no inner stream entries
                                    // throws here; the exception is swallowed and no video plays.
                                    try {
                                        String url = response.getArcVideoStreams().get(0).getStreams().get(0).getUrl();
                                        playVideo(url);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onError(ArcVideoSDKErrorType errorType, String message,
                                                Object object) {
                            }

                            @Override
                            public void onVideoStream(List<ArcVideoStream> streams) {
                                if (streams == null) {
                                    return;
                                }
                                if (streams.isEmpty()) {
                                    return;
                                }
                                try {
                                    String url = streams.get(0).getStreams().get(0).getUrl();
                                    playVideo(url);
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onVideoStreamVirtual(ArcVideoStreamVirtualChannel video) {
                            }
                        }, false);



            }
        }
    }

    /**
     * Prepares an HLS source from videoUrl, muted and set to play when ready. Nothing happens once
     * exoVideoView is null, as after killSelf.
     */
    private void playVideo (String videoUrl) {
        if (exoPlayer == null && getActivity() != null) {
            // createPlayer ends by calling startVideo, which returns early when isPlaying is
            // already set, as on the UUID path.
            createPlayer();
        }

        if (exoPlayer != null && exoVideoView != null) {
            isPlaying = true;
            Uri videoURI = Uri.parse(videoUrl);

            // The user agent comes from a WebView's default settings; when that string is null or
            // empty, the ExoPlayer default built from the app name is used instead.
            String userAgent = "";
            if (getActivity() != null && new WebView(CMGApplication.context).getSettings() != null) {
                userAgent = new WebView(CMGApplication.context).getSettings().getUserAgentString();
            }

            DefaultDataSourceFactory manifestDataSourceFactory;
            if (userAgent != null && !userAgent.isEmpty()) {
                manifestDataSourceFactory = new DefaultDataSourceFactory(getActivity(), userAgent);
            } else {
                manifestDataSourceFactory = new DefaultDataSourceFactory(getActivity(),
                        Util.getUserAgent(getActivity(), getActivity().getString(R.string.app_name)));
            }

            DefaultHlsExtractorFactory hlsExtractionFactory = new DefaultHlsExtractorFactory();

            // The source is always built as HLS, whatever the URL looks like.
            HlsMediaSource hlsMediaSource =
                    new HlsMediaSource.Factory(manifestDataSourceFactory)
                            .setExtractorFactory(hlsExtractionFactory)
                            .createMediaSource(videoURI);

            if (getActivity() != null) {
                muteButton.setBackground(getActivity().getResources().getDrawable(R.drawable.ic_mute_btn));
            }
            // Every new source starts muted and resets the shared flag, so an earlier unmute does
            // not carry over.
            CarouselFragment.isStickyPlayerMuted = true;
            exoPlayer.setVolume(0.f);
            exoPlayer.prepare(hlsMediaSource);
            exoPlayer.setPlayWhenReady(true);

            exoVideoView.setPlayer(exoPlayer);
        }
    }

    /**
     * Builds the SimpleExoPlayer with a custom buffer policy and a listener for load starts, then
     * calls startVideo.
     */
    private void createPlayer() {
        Player.EventListener eventListener = new Player.EventListener() {

        @Override
        public void onLoadingChanged(boolean isLoading) {
            if (getActivity() == null) {
                return;
            }
            // Each load start may fire autoplay analytics, throttled by the static
            // lastFiredAnalyticsTime: -1 means never fired, otherwise more than 1000 ms must have
            // passed. Example: last fired at 10000 and now 10800 gives 800, so nothing fires; at
            // 11200 the gap is 1200 and it fires.
            if (isLoading) {
                long currentTime = System.currentTimeMillis();
                if (CarouselFragment.lastFiredAnalyticsTime == -1 ||
                        CarouselFragment.lastFiredAnalyticsTime != -1 &&
                                currentTime - CarouselFragment.lastFiredAnalyticsTime > 1000) {

                    //start video auto playing analytics
                    VideoManager videoManager = VideoManager.getInstance(getActivity());
                    videoManager.setLiveVideo(true);
                    videoManager.setAutoPlayAnalytics(true);
                    videoManager.setupAnalytics(videoUrl, mItem);
                    videoManager.setVideoUrl(videoUrl);
                    if (videoUrl != null && videoUrl.contains("?")) {
                        videoManager.setVideoUrlNoParam(videoUrl);
                    }

                    videoManager.firePlayerLoaded(true);
                    videoManager.fireContentStart(true);
                    // Recorded before the UUID play call so instances that start loading within
                    // the next second skip this block.
                    CarouselFragment.lastFiredAnalyticsTime = currentTime;

                    // Gets a pre-roll ad tag for this URL and passes it to VideoManager with a new
                    // ArcVideoFrame built for the call.
                    String adTag = AdsManager.getVideoPreRollAdTag(getActivity(), videoUrl, true);
                    videoManager
                            .playVideoByUUID(getActivity(), new ArcVideoFrame(getActivity()), videoUrl, adTag, true, true, false, true);
                }


            }
        }
    };

    new DefaultHttpDataSourceFactory(Util.getUserAgent(getActivity(),
            getActivity().getApplicationInfo().loadLabel(UAirship.getPackageManager()).toString()));

    // Buffer policy in milliseconds: keep at least 25000 and at most 50000 buffered, start
    // playback after 1500, and resume after a rebuffer at 2000.
    LoadControl loadControl = new DefaultLoadControl.Builder()
            .setBufferDurationsMs(25000, 50000, 1500, 2000)
            .createDefaultLoadControl();

    // Prefers extension renderers over the built-in ones where both can decode a format.
    RenderersFactory renderersFactory = new DefaultRenderersFactory(getActivity()).setExtensionRendererMode
            (DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
    exoPlayer = new SimpleExoPlayer.Builder(getActivity(), renderersFactory).setLoadControl(loadControl).build();

        if (exoPlayer != null) {
        exoPlayer.addListener(eventListener);
    }

        startVideo();

}

    /**
     * Detaches the view first, then releases and drops the player; clearing isPlaying lets the
     * next startVideo play again.
     */
    private void killPlayer() {
        if (exoVideoView != null) {
            exoVideoView.setPlayer(null);
        }
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
        isPlaying = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        killPlayer();
    }

    /**
     * Each pause releases the player; playback returns only through ResumeStickyPlayerEvent,
     * OpenCarouselEvent, a direct startVideo call or a new view.
     */
    @Override
    public void onPause() {
        super.onPause();

        killPlayer();
    }

    /**
     * Unlike killPlayer, it also drops the view, so playVideo cannot play until onCreateView runs
     * again, and it leaves the event bus so no pause, resume or carousel events arrive.
     */
    public void killSelf() {
        killPlayer();
        exoPlayer = null;
        exoVideoView = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
