/*
 * Keeps one shared Arc media player for live streams and on-demand clips, and turns its tracking
 * callbacks into analytics events and EventBus messages for the UI. Playback starts from
 * playVideoByUUID or playVideoByURL. playVideoByUUID asks the Arc client for the stream and routes
 * it to playVodClip or playArcLiveStream. playVideoByURL fills the URL placeholders, fetches a PAL
 * nonce in setupPAL and then calls displayVideo. The player reports back through trackEvents into
 * onVideoEvent and onAdEvent, which update the play and ad flags and call the fire* methods. Each
 * fire* method sends at most once per video, guarded by the fired* flags, until resetValues or
 * resetAnalyticsValues clears them. Every analytics payload is built by initValuesMap from the
 * current item, stream and flags, and static fields such as lastVideoPlayed, shouldFireLiveStart
 * and currentStreamTile carry state from one playback call to the next.
 */
package com.alvefen.news.manager.video;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import androidx.core.text.HtmlCompat;

import com.mivavik.arcvideo.ArcMediaClient;
import com.mivavik.arcvideo.ArcMediaPlayer;
import com.mivavik.arcvideo.ArcMediaPlayerConfig;
import com.mivavik.arcvideo.ArcVideoStreamCallback;
import com.mivavik.arcvideo.listeners.ArcVideoEventsListener;
import com.mivavik.arcvideo.listeners.ArcVideoSDKErrorListener;
import com.mivavik.arcvideo.model.ArcVideo;
import com.mivavik.arcvideo.model.ArcVideoResponse;
import com.mivavik.arcvideo.model.ArcVideoSDKErrorType;
import com.mivavik.arcvideo.model.ArcVideoStream;
import com.mivavik.arcvideo.model.ArcVideoStreamVirtualChannel;
import com.mivavik.arcvideo.model.TrackingType;
import com.mivavik.arcvideo.model.TrackingTypeData.TrackingAdTypeData;
import com.mivavik.arcvideo.model.TrackingTypeData.TrackingErrorTypeData;
import com.mivavik.arcvideo.model.TrackingTypeData.TrackingSourceTypeData;
import com.mivavik.arcvideo.model.TrackingTypeData.TrackingVideoTypeData;
import com.mivavik.arcvideo.model.VideoVO;
import com.mivavik.arcvideo.views.ArcVideoFrame;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.events.AdsCompletedEvent;
import com.alvefen.news.events.AnimateLiveIconEvent;
import com.alvefen.news.events.DisplayLearnMoreEvent;
import com.alvefen.news.events.GeoRestrictionNoteEvent;
import com.alvefen.news.events.HideAdsLoadingIndicatorEvent;
import com.alvefen.news.events.HideLeftMMCArrow;
import com.alvefen.news.events.HideMMCArrowsEvent;
import com.alvefen.news.events.HideMMCCounterEvent;
import com.alvefen.news.events.LiveVideoStartedEvent;
import com.alvefen.news.events.MMCVideoPlayerClick;
import com.alvefen.news.events.MuteChangeEvent;
import com.alvefen.news.events.PipEvent;
import com.alvefen.news.events.ShowVideoEndSlateEvent;
import com.alvefen.news.events.UpdateDevTagEvent;
import com.alvefen.news.events.UpdatePvpDescriptionEvent;
import com.alvefen.news.events.VideoErrorEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.events.VideoPauseEvent;
import com.alvefen.news.events.VideoStreamReady;
import com.alvefen.news.events.VideoTouchEvent;
import com.alvefen.news.events.VolumeControlsChangeEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.PVPManager;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.services.AudioVolumeObserver;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.video.VideoUtil;
import com.alvefen.news.utils.SuperTimer;
import com.alvefen.news.utils.Utils;
import com.google.ads.interactivemedia.pal.ConsentSettings;
import com.google.ads.interactivemedia.pal.NonceLoader;
import com.google.ads.interactivemedia.pal.NonceManager;
import com.google.ads.interactivemedia.pal.NonceRequest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.iab.omid.library.amazon.Omid;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * A single instance is shared through getInstance. EventBus subscriptions, the player, the nonce
 * manager and every analytics flag live on that one object, so starting a new video overwrites the
 * state of the previous one.
 */
public class VideoManager implements VideoManagerInterface {

    /**
     * setArcEnvironment switches to this environment name. The constructor uses the same value
     * when the sandbox preference is on.
     */
    private static final String SANDBOX = "cmg-sandbox";
    /**
     * Created lazily by getInstance. The picture-in-picture path and all other callers get this
     * same object back.
     */
    public static VideoManager ourInstance;
    public ArcMediaPlayer arcMediaPlayer;
    /**
     * Holds the URL or id that was started most recently. reloadVideo compares against it to
     * decide whether live-start analytics fire again, and header videos clear it.
     */
    public static String lastVideoPlayed = "";
    public boolean muteValueFromUser = false;
    public boolean playingLiveVideo = false;
    /**
     * Holds the tile name of the URL stream now playing. playVideoByURL resumes instead of
     * reloading when the same tile is asked for again while playingLiveVideo is set, and
     * killPlayer empties it.
     */
    public static String currentStreamTile;
    /**
     * Set to true when content or an ad starts or resumes. It goes back to false only in
     * killPlayer.
     */
    public static boolean isPvpActive = false;
    public String videoId;
    public String videoUrl;
    public String videoUrlNoParam;
    private static final String TAG = VideoManager.class.getCanonicalName();
    /**
     * Read once, in the constructor, when the ArcMediaClient is created. Changing it later only
     * takes effect through setArcEnvironment, which also re-initializes the client.
     */
    private static String arcEnvironment = "cmg-prod";
    /**
     * Counts the data-source requests in getVideoStreams that have finished, whether they
     * completed or failed. EPG polling starts only when this count equals the number of sources.
     */
    public static int pollCount;
    /**
     * This is a static gate on the "continuous: start" event. reloadVideo sets it to false when
     * the same video is reloaded, and resetValues sets it back to true.
     */
    private static boolean shouldFireLiveStart = true;
    private Activity mActivity;
    private AudioVolumeObserver mAudioVolumeObserver;
    private ArcVideoFrame arcVideoFrame;
    private ArcMediaClient arcMediaClient;
    private String adTag;
    private boolean pipIsUrl;
    private boolean isPlaying;
    private PhoneStateListener phoneStateListener;
    /**
     * Rebuilt from getVideoData on every initValuesMap call, so nothing added to it survives
     * between events.
     */
    private List<String> videoData;
    private boolean isLiveVideo;
    private boolean isVideoList;
    private CoreItem mItem;
    private boolean firedSegmentStarted;
    private boolean hasAd;
    /**
     * Starts at 0.9. getUserVolume maps any value of zero or less back to 0.9.
     */
    private float userVolume = 0.9f;
    private String currentVODDescription;
    /**
     * For URL playback this holds the Base64 form of the URL without its query; for id playback it
     * holds the Arc id. It is passed to the ad-tag builder and reported as the live video id.
     */
    private String uuid;
    /**
     * Set when the player-loaded event fires and cleared by resetValues. videoAdTime follows the
     * same pattern through fireAdStart.
     */
    private long videoLoadTime = 0;
    private long videoAdTime = 0;
    private SuperTimer vodTrackerTimer;
    /**
     * Updated from the position carried by every video tracking event, in whole seconds. It is
     * exposed through getSeekTime.
     */
    private long secondsViewedSoFar = 0;
    private boolean isAutoPlayAnalytics = false;
    private ConsentSettings consentSettings;
    private NonceLoader nonceLoader;
    private boolean isCurrentlyMuted = false;
    private Context mContext;
    private boolean adPlaying = false;
    /**
     * When autoplay analytics are on, this flag chooses "auto-advance" over "auto-play" as the
     * play type.
     */
    private boolean autoAdvanced = false;
    public boolean isHeaderVideo = false;
    private boolean isInPipMode = false;
    /**
     * pictureInPictureResume sets this so that the next ON_PLAY_STARTED skips the player-loaded
     * event. That handler then clears it.
     */
    private boolean isPipJustResumed = false;
    private boolean pollingControllerVisibility = false;
    /**
     * These are one-shot guards for the quartile events. ON_PLAY_RESUMED clears any flag whose
     * threshold is now ahead of the playhead, so seeking back lets that event fire again.
     */
    private boolean fired25Percent = false;
    private boolean fired50Percent = false;
    private boolean fired75Percent = false;
    /**
     * With firedAdComplete and firedAdStart below, these flags make each analytics event fire once
     * per video. resetValues and resetAnalyticsValues clear them.
     */
    private boolean firedPlayerLoaded = false;
    private boolean firedAdComplete = false;
    private boolean firedAdStart = false;
    private boolean hasPlayedInPvp = false;
    /**
     * reloadVideo sets this so that the next playback uses a placeholder ad tag instead of a real
     * preroll. playVodClip and displayVideo clear it.
     */
    private boolean ignorePreroll = false;
    private ArcVideoStream arcVideoStream;
    /**
     * liveVideoStartTime is the elapsedRealtime value at which the live stream's position would
     * have been zero. livePausedTime records when playback paused, so that resuming can shift the
     * start by the pause length.
     */
    private Long liveVideoStartTime = 0L, livePausedTime = 0L;
    /**
     * These quartile thresholds are in seconds of content. monitorProgress computes them from the
     * stream duration, and resetValues zeroes them.
     */
    private double percent25 = 0, percent50 = 0, percent75 = 0;
    private ArcVideoFrame pvpArcVideoFrame;
    /**
     * Starts empty. The background task fills it with the advertising id, or with null when the
     * lookup fails.
     */
    private String advertiser_id = "";
    private boolean fromStoryPage = false;
    public boolean hasUserInteractedWithMute = false;
    /**
     * Set when setupPAL succeeds. Playback start is reported only for live video, and
     * isNonceManagerRunning makes sure the matching playback end is sent once, from killPlayer or
     * resetValues.
     */
    private NonceManager nonceManager = null;
    private boolean isNonceManagerRunning = false;
    /**
     * Cache of live stream items. Subscribers in getVideoStreams fill it on io threads, and once
     * it is non-empty, later calls return it directly.
     */
    private ArrayList<CoreItem> videoStreams = new ArrayList<>();
    /**
     * Stays true while a stream-list fetch is in flight, so that overlapping calls return an empty
     * list instead of starting another fetch.
     */
    private boolean pollingVideoList = false;
    /**
     * Lifecycle events
     **/

    private VideoManager(Context context, boolean isResume) {
        // The context is kept for string lookups in initValuesMap.
        this.mContext = context;

        if (this.mContext != null) {
            // The sandbox preference is read only when a context was given; otherwise the
            // production environment name stays in place.
            if (UserPreference.INSTANCE.useArcSandbox()) {
                arcEnvironment = "cmg-sandbox";
            }
        }

        // EventBus rejects registering the same subscriber twice, so the check keeps construction
        // safe even if this object is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Instance field initializers run before the constructor body, so trackEvents and task
        // already exist here even though they are declared further down. The player must be
        // created before its media events and error listener are attached.
        arcMediaPlayer = ArcMediaPlayer.createPlayer(context);
        arcMediaClient = ArcMediaClient.initialize(arcEnvironment);
        arcMediaPlayer.initMediaEvents(trackEvents);
        // On any SDK error, the UI gets a VideoErrorEvent(true). Crashlytics gets breadcrumbs for
        // the title, id and error type, followed by a generic "Video Error" exception.
        arcMediaPlayer.trackErrors(new ArcVideoSDKErrorListener() {
            @Override
            public void onError(ArcVideoSDKErrorType arcVideoSDKErrorType, String s, Object o) {
                EventBus.getDefault().post(new VideoErrorEvent(true));

                if (mItem != null) {
                    FirebaseCrashlytics.getInstance().log(mItem.getTitle());
                }
                FirebaseCrashlytics.getInstance().log("video id " + videoId);
                if (arcVideoSDKErrorType != null) {
                    FirebaseCrashlytics.getInstance().log("error type " + arcVideoSDKErrorType.name());
                }

                AnalyticsManager.CustomException e = new AnalyticsManager.CustomException("Video Error");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
        // Starts the advertising-id lookup in the background. onPostExecute stores the result in
        // advertiser_id on the main thread, so code that runs earlier sees an empty id.
        task.execute();

        // The stream list is fetched on a separate thread so that the configuration read and the
        // subscription setup do not run on the caller's thread.
        Runnable getStreamRunnable = new Runnable() {
            @Override
            public void run() {
                getVideoStreams();
            }
        };

        Thread t = new Thread(getStreamRunnable);
        t.start();
    }

    /**
     * The context passed on the first call creates the player and client. Later calls ignore their
     * context and return the existing instance.
     */
    public static VideoManager getInstance(Context context) {
        if (VideoManager.ourInstance == null) {
            VideoManager.ourInstance = new VideoManager(context, false);
        }
        return ourInstance;
    }

    /**
     * Bridges the SDK's tracking callbacks to onVideoEvent and onAdEvent. Source events are
     * dropped.
     */
    ArcVideoEventsListener trackEvents = new ArcVideoEventsListener() {
        @Override
        public void onVideoTrackingEvent(TrackingType trackingType, TrackingVideoTypeData trackingVideoTypeData) {
            onVideoEvent(trackingType, trackingVideoTypeData);
        }

        @Override
        public void onAdTrackingEvent(TrackingType trackingType, TrackingAdTypeData trackingAdTypeData) {
            onAdEvent(trackingType, trackingAdTypeData);
        }

        @Override
        public void onSourceTrackingEvent(TrackingType trackingType, TrackingSourceTypeData trackingSourceTypeData) {
            //NOT USED
        }

        @Override
        public void onError(TrackingType trackingType, TrackingErrorTypeData trackingErrorTypeData) {
            // Only malformed ad avails are acted on. They are reported as an ad error and recorded
            // in Crashlytics with the title and id; every other tracking error is ignored.
            switch (trackingType) {
                case MALFORMED_AD_AVAIL:
                    fireAdError();
                    if (mItem != null) {
                        FirebaseCrashlytics.getInstance().log(mItem.getTitle());
                    }
                    FirebaseCrashlytics.getInstance().log("video id " + videoId);
                    AnalyticsManager.CustomException e = new AnalyticsManager.CustomException("malFormed ad Avail");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Turns ad tracking events into play flags, UI events and ad analytics. It relies on the
     * once-only guards in fireAdStart, fireAdComplete and fireContentStart, so repeated SDK
     * callbacks do not send duplicate events.
     */
    private void onAdEvent(TrackingType trackingType, TrackingAdTypeData trackingAdTypeData) {
        switch (trackingType) {
            case AD_LOADED:
                hasAd = true;
                break;
            // A preroll start counts as playback starting. The UI gets player state 0, the same
            // value ON_PLAY_STARTED sends, and player-loaded is reported unless the player is in
            // picture-in-picture.
            case PREROLL_AD_STARTED:
            case AD_PLAY_STARTED:
                setIsPlaying(true);
                isPvpActive = true;
                EventBus.getDefault().post(new MMCVideoPlayerClick(0, isFromPip()));
                adPlaying = true;
                hasAd = true;

                if (!isInPipMode) {
                    firePlayerLoaded();
                }
                fireAdStart(false);

                EventBus.getDefault().post(new HideMMCArrowsEvent());
                break;
            // After a skip, content start is attempted at once; fireContentStart ignores the call
            // if the segment start was already sent.
            case AD_SKIPPED:
                fireAdSkipped();
                adPlaying = false;
                fireContentStart(false);
                break;
            // fireAdComplete already calls fireContentStart when it sends, so the second call here
            // matters only when the ad-complete event was suppressed.
            case PREROLL_AD_COMPLETED:
            case AD_PLAY_COMPLETED:
                adPlaying = false;
                fireAdComplete(false);
                fireContentStart(false);
                break;
            // Mid-roll breaks show the learn-more overlay with an empty link. The matching
            // completion hides it again.
            case MIDROLL_AD_STARTED:
                displayLearnMore("");
                fireContinuousAdBreakStart();
                break;
            case MIDROLL_AD_COMPLETED:
                hideLearnMore();
                fireContinuousAdBreakCompleted();
                break;
            // This sends the continuous ad-complete event only if an ad start was recorded for
            // this video and no completion was sent yet.
            case ALL_MIDROLL_AD_COMPLETE:
                fireAdComplete(true);
                break;
            // A clickthrough pauses playback and opens the ad URL in a viewer activity. Any
            // failure to launch that activity, including a null mActivity, is swallowed.
            case AD_CLICKED:
                if (trackingAdTypeData != null && trackingAdTypeData.getArcAd() != null) {
                    String urlTarget = trackingAdTypeData.getArcAd().getClickthroughUrl();
                    if (urlTarget != null && !urlTarget.isEmpty()) {
                        if (isPlaying()) {
                            pause();
                        }
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTarget));
                            mActivity.startActivity(intent);
                        } catch (Exception ex) {
                        }
                    }
                }
                break;
            default:break;
        }
    }

    /**
     * Turns video tracking events into play-state changes, UI events and content analytics. Before
     * the switch, the reported position is saved in seconds; for example, 95500 ms becomes 95.
     */
    private void onVideoEvent(TrackingType trackingType, TrackingVideoTypeData trackingVideoTypeData) {
        if (trackingVideoTypeData != null) {
            if (trackingVideoTypeData.getPosition() != null) {
                secondsViewedSoFar = TimeUnit.MILLISECONDS.toSeconds(trackingVideoTypeData.getPosition());
            }
        }

        switch (trackingType) {
            case ON_PLAY_STARTED:
                // For live video the start time is backdated by the current position, so that
                // elapsed wall time matches stream time. For example, an elapsedRealtime of 500000
                // and a position of 20000 give 480000.
                if (isLiveVideo) {
                    EventBus.getDefault().post(new LiveVideoStartedEvent());
                    if (liveVideoStartTime == 0) {
                        liveVideoStartTime = currentTimer();
                        long diff = trackingVideoTypeData.getPosition();
                        liveVideoStartTime -= diff;
                    }
                }

                setIsPlaying(true);
                isPvpActive = true;
                EventBus.getDefault().post(new MMCVideoPlayerClick(0, isFromPip()));

                // After a picture-in-picture resume, player-loaded was already sent for this
                // video, so it is skipped once and the flag is cleared.
                if (!isPipJustResumed) {
                    firePlayerLoaded();
                }

                isPipJustResumed = false;
                // The first content start is sent directly. The timer retry below sends nothing
                // unless firedSegmentStarted has been cleared in the meantime, for example through
                // setFiredSegmentStarted.
                fireContentStart(false);
                if (!isAdPlaying()) {
                    SuperTimer t = new SuperTimer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!isAdPlaying()) {
                                fireContentStart(false);
                            }
                        }
                    }, 1, 1, false);
                }

                EventBus.getDefault().post(new HideLeftMMCArrow());
                startControlsVisiblityPoller();

                // Only live playback is reported to the PAL nonce manager. The running flag pairs
                // this start with a single playback-end call later.
                if (nonceManager != null && isLiveVideo) {
                    isNonceManagerRunning = true;
                    nonceManager.sendPlaybackStart();
                }

                break;
            case ON_PLAY_RESUMED:
                fadeControls();
                EventBus.getDefault().post(new VideoErrorEvent(false));
                EventBus.getDefault().post(new LiveVideoStartedEvent());
                resumeTimers();
                EventBus.getDefault().post(new MMCVideoPlayerClick(0, isFromPip()));
                setIsPlaying(true);
                isPvpActive = true;
                // The live start time moves forward by the length of the pause, so elapsed-time
                // metrics exclude it. For example, pausing at 600000 and resuming at 630000 adds
                // 30000.
                if (isLiveVideo && livePausedTime > 0) {
                    long diff = currentTimer() - livePausedTime;
                    liveVideoStartTime += diff;
                    livePausedTime = 0L;
                }

                // Long division truncates the position before it is compared, so 12999 ms counts
                // as 12 s. Any quartile whose threshold is now ahead of the playhead is re-armed.
                if (!isLiveVideo && arcMediaPlayer != null) {
                    double position = (double) (arcMediaPlayer.getPlayerPosition() / 1000);
                    if (position < percent25) {
                        fired25Percent = false;
                    }

                    if (position < percent50) {
                        fired50Percent = false;
                    }

                    if (position < percent75) {
                        fired75Percent = false;
                    }
                }

                // Content playback stops the in-app audio player, so the two never play at the
                // same time.
                if (mActivity != null && mActivity instanceof HomeActivity) {
                    ((HomeActivity) mActivity).stopAudio();
                }

                break;
            // When the persistent player is open, the end of a video hands over to the default
            // live item. From the video list page that happens through a VideoListSelection;
            // elsewhere it shows the end slate and plays the live item directly. Without the
            // persistent player, the player is torn down and the end slate is shown.
            case ON_PLAY_COMPLETED:
                adPlaying = false;
                setIsPlaying(false);
                removeTelephoneListener();
                fireVideoCompleted();
                if (this.mActivity instanceof HomeActivity && HomeActivity.isPVPOpen) {
                    if (isVideoList) {
                        resetValues();
                        isLiveVideo = true;

                        if (this.mActivity instanceof HomeActivity) {
                            CoreItem default_live = HomeActivity.getDefaultPVPLiveItem();
                            if (default_live != null) {
                                VideoListSelection event = new VideoListSelection(default_live.getVideoLink(), false);
                                EventBus.getDefault().post(event);
                            }
                        }
                    } else {
                        EventBus.getDefault().post(new ShowVideoEndSlateEvent(videoId));
                        resetValues();
                        isLiveVideo = true;
                        CoreItem default_live = HomeActivity.getDefaultPVPLiveItem();
                        if (default_live != null) {
                            HomeActivity.setPvpLiveItem(default_live);
                        }
                        ((HomeActivity) this.mActivity).playPvpVideo();
                    }
                } else {
                    killPlayer();
                    stopTimer();
                    EventBus.getDefault().post(new ShowVideoEndSlateEvent(videoId));
                }
                break;
            // The pause time is recorded for both live and on-demand video, but only the live
            // branch of ON_PLAY_RESUMED reads it.
            case ON_PLAY_PAUSED:
                pauseTimers();
                EventBus.getDefault().post(new MMCVideoPlayerClick(1, isFromPip()));
                setIsPlaying(false);
                livePausedTime = currentTimer();
                hideControls(false);
                break;
            // SDK mute toggles count as user choices, so setMuted also stores them in
            // muteValueFromUser.
            case ON_UNMUTE:
                setHasUserInteractedWithMute(true);
                setMuted(false);
                break;
            case ON_MUTE:
                setHasUserInteractedWithMute(true);
                setMuted(true);
                break;
            // If the controls are visible, a tap toggles play and pause. If they are hidden, a tap
            // shows them through hideControls(false) and then schedules the fade.
            case ON_PLAYER_TOUCHED:
                if (arcMediaPlayer.isControlsVisible()) {
                    if (isPlaying) {
                        pause();
                    } else {
                        resume();
                        fadeControls();
                    }
                } else {
                    hideControls(false);
                    fadeControls();
                }

                // The 500 ms delay gives the controls time to change state before their visibility
                // is reported to the UI.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new VideoTouchEvent(arcMediaPlayer.isControlsVisible()));
                    }
                }, 500);
                break;
            default:break;
        }
    }

    /**
     * Starts URL-based playback with a finished config; setupPAL calls it after the nonce request
     * succeeds or fails. When the dev source tag is on, the URL is cut ten characters past "paln".
     * For example, a match at index 40 keeps the first 50 characters.
     */
    private void displayVideo(String urlLink, ArcMediaPlayerConfig config) {
        if (UserPreference.INSTANCE.displayVideoSource()) {
            if (urlLink != null) {
                String truncatedUrl = urlLink;
                int startOfPALN = truncatedUrl.indexOf("paln");
                if (startOfPALN > 1) {
                    startOfPALN = startOfPALN + 10;
                    truncatedUrl = truncatedUrl.substring(0, startOfPALN);
                }
                UpdateDevTagEvent event = new UpdateDevTagEvent(truncatedUrl);
                EventBus.getDefault().post(event);
            }
        }

        // The URL itself is the media id, and the start position is always zero.
        ArcVideo arcVideo = new ArcVideo.Builder()
                .setId(urlLink)
                .setIsYouTube(false)
                .setIsLive(isLiveVideo)
                .setShareUrl(null)
                .setHeadline(null)
                .setPageName(null)
                .setVideoName("")
                .setVideoSection(null)
                .setVideoSource(null)
                .setVideoCategory(null)
                .setSubtitleUrl("")
                .setStartPos(0L)
                .build();

        // If setup throws, the exception is recorded and displayVideo is still attempted below.
        try {
            arcMediaPlayer.initMediaPlayer(config);
            arcMediaPlayer.initMedia(arcVideo);
            EventBus.getDefault().post(Events.PAUSE_AUDIO);
            if (UserPreference.INSTANCE.useAdTagTest()) {
                EventBus.getDefault().post(new UpdateDevTagEvent("preroll " + adTag));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // Mute is applied after the media is initialized, so the newly configured player gets the
        // right volume.
        setDefaultMutePlayer(isAutoPlayAnalytics);
        try {
            arcMediaPlayer.displayVideo();
        } catch (Exception ex) {
        }
        // Clearing the flag here means a reload that skips the preroll affects only this one
        // playback.
        ignorePreroll = false;
    }

    /**
     * Base config shared by every play path: closed captions on, both server-side and client-side
     * ads, PAL and open measurement on, no error overlay, and touch toggling handled in
     * onVideoEvent instead of by the SDK.
     */
    private ArcMediaPlayerConfig.Builder getArcConfig() {
        return new ArcMediaPlayerConfig.Builder()
                .showClosedCaption(true)
                .setAutoShowControls(false)
                .setControlsShowTimeoutMs(-1)
                .setServerSideAds(true)
                .setDisableControlsToggleWithTouch(true)
                .setClientSideAds(true)
                .setShowClosedCaptionTrackSelection(false)
                .enablePAL(true)
                .setDisableErrorOverlay(true)
                .enableOpenMeasurement(true);
    }

    /**
     * The picture-in-picture window plays through the same shared player as the app.
     */
    public static VideoManager getPipInstance(Context context) {
        return getInstance(context);
    }

    /**
     * Pauses and marks playback as stopped at once, so isPaused becomes true without waiting for
     * the pause callback.
     */
    public void pictureInPicturePause() {
        pause();
        setIsPlaying(false);
    }

    /**
     * The player-loaded event was already sent for this video, so the next start skips it.
     */
    public void pictureInPictureResume() {
        // The flag has to be set before resume, because the ON_PLAY_STARTED callback that resume
        // may trigger reads it.
        isPipJustResumed = true;
        resume();
        setIsPlaying(true);
    }

    public void killPipPlayer() {
        killPlayer();
    }

    /**
     * Finishes the player and cancels the progress timer only. Unlike killPlayer, it leaves the
     * nonce manager, phone listener and live flags as they are.
     */
    public void stop() {
        stopPlayer();
        stopTimer();
    }

    public void stopPlayer() {
        if (this.arcMediaPlayer != null) {
            this.arcMediaPlayer.finish();
        }
    }

    public void resume() {
        if (this.arcMediaPlayer != null) {
            arcMediaPlayer.resume();
            fadeControls();
        }
    }

    public void pause() {
        if (this.arcMediaPlayer != null) {
            arcMediaPlayer.pause();
        }
    }

    /**
     * Any exception from the SDK is treated as controls not visible.
     */
    public boolean controlsShowing() {
        if (this.arcMediaPlayer != null) {
            try {
                return this.arcMediaPlayer.isControlsVisible();
            } catch (Exception ex) {
                //controls are not visible
            }
        }

        return false;
    }

    /**
     * Each call posts its own delayed runnable. The Handler binds to the calling thread's looper,
     * so this has to be called from a thread that has one, such as the main thread.
     */
    public void fadeControls() {
        // hide the controls after three seconds unless playback is paused
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // isPaused is true only when not playing and a video has been started in the
                // persistent player, so the controls stay up while paused.
                if (!isPaused()) {
                    hideControls(true);
                }
            }
        }, 3000);

    }

    /**
     * With animate true this hides the controls and tells the UI to show its counter. With false
     * it shows the controls, except for a small persistent player in portrait, and hides the
     * counter.
     */
    public void hideControls(boolean animate) {
        if (this.arcMediaPlayer != null) {
            if (animate) {
                arcMediaPlayer.hideControls();
                EventBus.getDefault().post(new HideMMCCounterEvent(false));
            } else {
                if (HomeActivity.getPvpSize().getSize() == PVPManager.PVPTypes.SMALL.getSize() && !Utils.isLandscape(CMGApplication.context)) {
                    //do nothing if the player is in small state until user expands
                } else {
                    arcMediaPlayer.showControls();
                }
                EventBus.getDefault().post(new HideMMCCounterEvent(true));
            }
        }
    }

    /**
     * The float is truncated before it goes to seekTo; for example, 12.7 becomes 12.
     */
    public void seek(float percent) {
        arcMediaPlayer.seekTo((int) percent);
    }

    /**
     * Replaces the player without attaching listeners. playArcLiveStream attaches trackEvents to
     * whichever player is current at that time.
     */
    public void resetPlayer() {
        arcMediaPlayer = ArcMediaPlayer.createPlayer(CMGApplication.context);
    }

    /**
     * Full teardown: it ends PAL playback reporting, clears the live and active flags, removes the
     * phone listener, finishes the player and cancels the progress timer.
     */
    public void killPlayer() {

        if (nonceManager != null && isNonceManagerRunning) {
            isNonceManagerRunning = false;
            nonceManager.sendPlaybackEnd();
        }

        isPvpActive = false;

        removeTelephoneListener();
        playingLiveVideo = false;
        currentStreamTile = "";
        stopPlayer();
        stopTimer();
    }

    /**
     * Flips the stored mute state and marks it as a user choice, so later default-mute decisions
     * follow it.
     */
    public void toggleMutePlayer() {
        setHasUserInteractedWithMute(true);

        if (isCurrentlyMuted) {
            isCurrentlyMuted = false;
        } else {
            isCurrentlyMuted = true;
        }
        setMuted(isCurrentlyMuted);
    }

    private boolean setDefaultMutePlayer(boolean autoPlay) {
        boolean shouldMute = shouldMute(autoPlay);
        return setMuted(shouldMute);
    }

    /**
     * Mute sets the volume to 0, unmute sets it to 50, and the start-muted flag is mirrored either
     * way. The return value is the requested state, or true when there is no player yet.
     */
    @Override
    public boolean setMuted(boolean mute) {
        if (arcMediaPlayer != null) {
            if (hasUserInteractedWithMute) {
                muteValueFromUser = mute;
            }

            isCurrentlyMuted = mute;
            if (mute) {
                EventBus.getDefault().post(new MuteChangeEvent(true));
                arcMediaPlayer.setVolume(0);
                arcMediaPlayer.setStartMuted(true);
            } else {
                EventBus.getDefault().post(new MuteChangeEvent(false));
                arcMediaPlayer.setVolume(50);
                arcMediaPlayer.setStartMuted(false);
            }
        } else {
            return true;
        }

        return mute;
    }

    /**
     * Autoplay without any user mute action always mutes. Otherwise the user's last choice
     * applies. For example, if the user unmuted earlier, autoplay gets false.
     */
    @Override
    public boolean shouldMute(boolean autoPlayOn) {
        if (autoPlayOn && !hasUserInteractedWithMute) {
            // user did not mute manually and autoplay is on
            return true;
        } else {
            return muteValueFromUser;
        }
    }

    /**
     * forceUnmute(true) stores false as the user choice, so the next default-mute decision plays
     * with sound.
     */
    public void forceUnmute(boolean forced) {
        muteValueFromUser = !forced;
        setHasUserInteractedWithMute(true);
    }

    /**
     * Returns the stream duration in whole seconds, or 0 until an Arc stream is known. URL
     * playback leaves the stream null, so it reports 0 there.
     */
    public long getDuration() {
        if (this.arcVideoStream != null) {
            return TimeUnit.MILLISECONDS.toSeconds(this.arcVideoStream.getDuration());
        } else {
            return 0;
        }
    }

    /**
     * Returns a new empty list on every call, so initValuesMap always starts from a list that
     * holds only the play type.
     */
    public List<String> getVideoData() {
        return new ArrayList<>();
    }

    /**
     * Plays an on-demand Arc stream with progress bar, countdown and seek button. The preroll tag
     * is built from uuid unless a reload asked to skip it, in which case a placeholder tag is used
     * once.
     */
    public void playVodClip(ArcVideoStream playableStream, ArcVideoFrame videoFrame, Activity activity) {
        isLiveVideo = false;
        if (!this.ignorePreroll) {
            adTag = AdsManager.getVideoPreRollAdTag(CMGApplication.getAppContext(), uuid, isLiveVideo);
        } else {
            adTag = "doNotShowAdTag";
            this.ignorePreroll = false;
        }
        ArcMediaPlayerConfig config = getArcConfig()
                .setActivity(activity)
                .setVideoFrame(videoFrame)
                .setPreferredStreamType(ArcMediaPlayerConfig.PreferredStreamType.HLS)
                .setEnableAds(true)
                .showProgressBar(true)
                .setAutoShowControls(false)
                .showCountdown(true)
                .showSeekButton(true)
                .setAdUrl(adTag)
                .build();

        try {
            arcMediaPlayer.initMediaPlayer(config);
            arcMediaPlayer.initMedia(playableStream);
            EventBus.getDefault().post(Events.PAUSE_AUDIO);
            if (UserPreference.INSTANCE.useAdTagTest()) {
                EventBus.getDefault().post(new UpdateDevTagEvent("preroll " + adTag));
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }

        setDefaultMutePlayer(isAutoPlayAnalytics);
        arcMediaPlayer.displayVideo();
    }

    /**
     * Plays a live Arc stream with ad parameters built from app resources and the advertising id.
     * The frame comes from the arcVideoFrame field, which playVideoByUUID assigns before its
     * lookup.
     */
    private void playArcLiveStream(ArcVideoStream videoStream, Activity activity, ArcVideoFrame videoFrame) {
        arcMediaPlayer.initMediaEvents(trackEvents);


        // The description URL is built from the domain resource and URL-encoded before it goes
        // into the ad parameters.
        String description_url = "http://" + activity.getResources().getString(R.string.domain_name) + "/";
        description_url = URLEncoder.encode(description_url);
        String appName = activity.getResources().getString(R.string.station_name);
        String cust_params = "platform%3Dandroidapp%26vwidth%3D1920%26vheight%3D1080";
        cust_params = Uri.encode(cust_params);
        // This local adTag hides the field, and the ad tag is requested with an empty uuid and the
        // live flag forced on.
        String adTag = "";
        if (ConfigurationManager.getInstance().getConfigurationModel() != null) {
            String uuid = "";

            adTag = AdsManager.getVideoPreRollAdTag(CMGApplication.getAppContext(), uuid, true);
        }

        String adId = getAdvertiser_id();

        // A missing advertising id becomes empty, so the replace call below and the rdid parameter
        // get a string.
        if (adId == null) {
            adId = "";
        }

        // Mute is worked out before the config is built, so the start-muted setting matches what
        // setMuted applied to the player.
        boolean mute = setDefaultMutePlayer(isAutoPlayAnalytics);
        ArcMediaPlayerConfig config = getArcConfig()
                .setActivity(activity)
                .setVideoFrame(arcVideoFrame)
                .setServerSideAds(true)
                .setClientSideAds(true)
                .setEnableAds(true)
                .setAdUrl(adTag)
                .setStartMuted(mute)
                .addAdParam("videoId", videoId)
                .addAdParam("msid", activity.getPackageName())
                .addAdParam("cust_params", cust_params)
                .addAdParam("idtype", "adid")
                .addAdParam("url", description_url)
                .addAdParam("deviceType", "adid")
                .addAdParam("ppid", adId.replace("-", ""))
                .addAdParam("description_url", description_url)
                .addAdParam("an", appName)
                .addAdParam("rdid", adId)
                .addAdParam("bundleid", activity.getPackageName())
                .build();

        // The order matters: configure, then attach the media, then start playback.
        arcMediaPlayer.configureMediaPlayer(config);
        arcMediaPlayer.initMedia(videoStream);
        arcMediaPlayer.playVideo();
    }

    /**
     * Stores the picture-in-picture state. isFromPip, the player-loaded choice in onAdEvent and
     * killVolumeObserver all read it.
     */
    @Subscribe
    public void onEvent(PipEvent event) {
        isInPipMode = event.isInPipMode;
        VideoState videoState = new VideoState();

        if (event.isInPipMode) {
            videoState.mediaPlayer = arcMediaPlayer;
        } else {
            if (videoState.mediaPlayer != null) {
                arcMediaPlayer = videoState.mediaPlayer;
            }
        }
    }

    @Subscribe
    public void onEvent(VideoPauseEvent event) {
        pause();
    }

    /**
     * Raising the volume counts as a user unmute; lowering it leaves the mute state alone.
     */
    @Subscribe
    public void onEvent(VolumeControlsChangeEvent event) {
        if (event.increase) {
            setHasUserInteractedWithMute(true);
            setMuted(false);
        }
    }

    @Subscribe
    public void onEvent(AdsCompletedEvent event) {
        fireAdComplete(false);
    }

    /**
     * Hiding the ad loading indicator counts as both player-loaded and ad-start. Their once-only
     * guards stop duplicates from the SDK callbacks.
     */
    @Subscribe
    public void onEvent(HideAdsLoadingIndicatorEvent event) {
        firePlayerLoaded();
        fireAdStart(false);
    }


    /**
     * Sets the id and item that analytics describe and clears all per-video state. Call it before
     * playback starts, so the new video's events are not suppressed.
     */
    public void setupAnalytics(String uuid, CoreItem selectedItem) {
        this.videoId = uuid;
        this.mItem = selectedItem;
        resetValues();
    }

    private void displayLearnMore(String learnMoreLink) {
        EventBus.getDefault().post(new DisplayLearnMoreEvent(true, learnMoreLink));
    }

    private void hideLearnMore() {
        EventBus.getDefault().post(new DisplayLearnMoreEvent(false, ""));
    }

    /**
     * Builds the analytics hit for one action from the current item, stream and flags. Later keys
     * overwrite earlier ones, so the order of the puts decides what CD31, CD39 and CD91 end up
     * holding.
     */
    public HashMap<String, String> initValuesMap(String action) {
        HashMap<String, String> values = new HashMap<>();
        String categories;
        if (this.mItem != null && this.mItem.getCategoriesString() != null) {
            categories = this.mItem.getCategoriesString();
        } else {
            categories = "news/video/video";
        }

        // The carousel segment is removed from the category path before the page title is
        // formatted.
        categories = categories.replace("/Live Carousel", "");

        if (isHeaderVideo && arcVideoStream != null && arcVideoStream.getTaxonomy() != null && arcVideoStream.getTaxonomy().getPrimarySite() != null) {
            arcVideoStream.getTaxonomy().getPrimarySite().getPath();
        }

        values.put("&ea", action);
        values.put("&ec", "video");

        // The event label is the item title. When the title is empty, it falls back to the
        // lowercased call sign and the video name stays empty.
        String pageTitle;
        if (this.mItem != null) {
            String title = mItem.getTitle();
            String videoName = "";
            pageTitle = this.mItem.getTitle();

            if (title != null && !title.isEmpty()) {
                videoName = title;
            } else {
                pageTitle = Utils.toLowerCase(mContext.getResources().getString(R.string.call_sign));
            }
            values.put("&el", pageTitle);
            String formattedTitle = AnalyticsHelper.formatPageTitle(videoName, categories);
            values.put("&cd", formattedTitle);

            if (CMGApplication.context != null && CMGApplication.context.getResources() != null) {
                // The page URL is the dev prefix resource followed by the formatted title stored
                // under "&cd".
                values.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), CMGApplication.context.getResources().getString(R.string.gai_cmgdev) + values.get("&cd"));
            }
            if (this.isHeaderVideo) {
                values.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), AnalyticsHelper.formatAnalyticsTitle(this.mItem.getContentId()));
            }
            if (this.mItem.getContentVendor() != null) {
                values.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), this.mItem.getContentVendor().toLowerCase());
            }
            values.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), this.mItem.getDatasourceIdentifier());

            // An empty or missing source becomes "arc".
            if (this.mItem.getDatasource_source() != null && !this.mItem.getDatasource_source().isEmpty()) {
                values.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), this.mItem.getDatasource_source());
            } else {
                values.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
            }

            values.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(this.mItem.getVideoKeywords()));
            values.put(GaiDimensionKey.CD31_VIDEO_NAME.getMapKey(), videoName.toLowerCase());
            values.put(GaiDimensionKey.CD36_VIDEO_PAGENAME.getMapKey(), formattedTitle);
            values.put(GaiDimensionKey.CD40_VIDEO_TOPICS.getMapKey(), AnalyticsHelper.getKeywords(this.mItem.getVideoKeywords()));

            // The first attached video's title replaces the item-level video name. For story pages
            // it also becomes the continuous id, and a null title is swallowed by the catch.
            if (this.mItem.getVideos() != null && !this.mItem.getVideos().isEmpty()) {
                if (this.mItem.getVideos().get(0) != null) {
                    try {
                        String cd31Value = this.mItem.getVideos().get(0).getTitle().toLowerCase();
                        values.put(GaiDimensionKey.CD31_VIDEO_NAME.getMapKey(), cd31Value);

                        if (fromStoryPage) {
                            values.put(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey(), cd31Value);
                        }
                    } catch (Exception ex) {
                        //do nothing
                    }
                }
            }
            // An explicit vendor wins. Otherwise "amagi" is chosen when the stream URL contains
            // that host and "arc" in every other case.
            if (this.mItem.getVendor() != null && !this.mItem.getVendor().isEmpty()) {
                values.put(GaiDimensionKey.CD30_VIDEO_SOURCE.getMapKey(), this.mItem.getVendor());
            } else {
                if (videoUrl != null && videoUrl.contains("amagi.tv")) {
                    values.put(GaiDimensionKey.CD30_VIDEO_SOURCE.getMapKey(), "amagi");
                } else {
                    values.put(GaiDimensionKey.CD30_VIDEO_SOURCE.getMapKey(), "arc");
                }
            }
        }
        values.put(GaiDimensionKey.CD41_VIDEO_SITE_ACCOUNT_ID.getMapKey(), CMGApplication.context.getResources().getString(R.string.gai_videoSiteAccountId));

        // Total time is reported only for on-demand video, because live streams have no fixed
        // duration.
        if (!isLiveVideo) {
            values.put(GaiDimensionKey.CD38_VIDEO_TOTAL_TIME.getMapKey(), getDurationString());
        }

        values.put(GaiDimensionKey.CD39_VIDEO_INTERATION_ENGAGEMENT.getMapKey(), getVersion());
        String playType;
        videoData = getVideoData();

        // The play type is auto-advance, auto-play or manual-play. It is stored both in the video
        // data list and in CD34.
        if (isAutoPlayAnalytics) {
            if (autoAdvanced) {
                playType = "auto-advance";
            } else {
                playType = "auto-play";
            }
        } else {
            playType = "manual-play";
        }

        videoData.add(playType);

        if (videoData != null) {
            VideoUtil.setVideoData(values, videoData, isLiveVideo);
        }

        // On-demand hits carry the video id; live hits carry the Base64 uuid instead.
        if (!isLiveVideo) {
            values.put(GaiDimensionKey.CD32_VIDEO_ID.getMapKey(), videoId);
            values.put(GaiDimensionKey.CD33_VIDEO_CONTENT_TYPE.getMapKey(), "vod");
        } else {
            values.put(GaiDimensionKey.CD33_VIDEO_CONTENT_TYPE.getMapKey(), "stream");
            values.put(GaiDimensionKey.CD90_LIVE_VIDEO_ID.getMapKey(), uuid);
        }

        values.put(GaiDimensionKey.CD34_VIDEO_PLAYTYPE.getMapKey(), playType);

        // With an Arc stream, the publish date, update date and author come from the stream. The
        // author lookup swallows any missing credit.
        if (arcVideoStream != null) {
            if (isHeaderVideo) {
                values.put(GaiDimensionKey.CD13_VIDEO_HEADER_ID.getMapKey(), arcVideoStream.getId());
            }

            values.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(arcVideoStream.getFirstPublishDate(), "yyyy-MM-dd'T'HH:mm:ss"));
            values.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(arcVideoStream.getLastUpdatedDate(), "yyyy-MM-dd'T'HH:mm:ss"));

            try {
                values.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(), arcVideoStream.getCredits().getBy().get(0).getOrg());
            } catch (Exception ex) {
            }

            // For live video the continuous id is the stream headline; otherwise it is the item
            // title.
            if (arcVideoStream.getHeadlines() != null && isLiveVideo) {
                values.put(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey(), Utils.toLowerCase(arcVideoStream.getHeadlines().getBasic()));
            } else if (mItem != null && mItem.getTitle() != null) {
                values.put(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey(), Utils.toLowerCase(mItem.getTitle()));
            }

            try {
                if (isLiveVideo) {
                    values.put(GaiDimensionKey.CD93_LIVE_URL.getMapKey(), arcVideoStream.getStreams().get(0).getUrl());
                }
            } catch (Exception ex) {
                //do nothing
            }
        } else if (isLiveVideo && !fromStoryPage) { // allow episode via story page to set their own cd91
            values.put(GaiDimensionKey.CD93_LIVE_URL.getMapKey(), this.videoUrlNoParam);

            if (mItem != null && mItem.getTitle() != null) {
                values.put(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey(), Utils.toLowerCase(mItem.getTitle()));
            }
        }

        // A live hit never leaves CD91 empty; it falls back to the lowercased call sign.
        String existing = values.get(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey());
        if (existing == null || existing.isEmpty()) {
            if (isLiveVideo) {
                pageTitle = Utils.toLowerCase(mContext.getResources().getString(R.string.call_sign));
                values.put(GaiDimensionKey.CD91_CONTINUOUS_ID.getMapKey(), pageTitle);
            }
        }

        // While the persistent player is open, this value replaces the SDK version that was put
        // under CD39 earlier.
        if (HomeActivity.isPVPOpen) {
            values.put(GaiDimensionKey.CD39_VIDEO_INTERATION_ENGAGEMENT.getMapKey(), "persistent-video-player");
        }

        // For live video, the title of the current EPG show overrides every earlier video name.
        if (isLiveVideo && EPGManager.INSTANCE.getCurrentShowTitle() != null && !EPGManager.INSTANCE.getCurrentShowTitle().isEmpty()) {
            values.put(GaiDimensionKey.CD31_VIDEO_NAME.getMapKey(), EPGManager.INSTANCE.getCurrentShowTitle());
        }

        return values;
    }

    public void firePlayerLoaded() {
        firePlayerLoaded(false);
    }

    /**
     * fromHeader = true reports the load as the sticky player's, as fireContentStart(true) does.
     */
    public void firePlayerLoaded(final boolean fromHeader) {
        // The flag is set before sending, so re-entrant or repeated callbacks produce a single
        // player-loaded hit per video.
        if (firedPlayerLoaded) {
            return;
        }
        firedPlayerLoaded = true;

        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: common: player loads");
                values.put("&cm30", "1");
                values.put("&cm39", "0");
                // A null value is stored for non-header loads rather than leaving the key out.
                values.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), fromHeader ? "sticky player" : null);
                return values;
            }
        });

        // The ad timer is zeroed here, so ad time is measured only from a later fireAdStart.
        videoLoadTime = System.currentTimeMillis();
        videoAdTime = 0L;
    }

    /**
     * category 'video', action 'ad start'
     */
    private void fireAdStart(final boolean continuousVideo) {
        if (firedAdStart) {
            return;
        }
        firedAdStart = true;
        adPlaying = true;
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: common: ad start");
                values.put("&cm40", "1");

                // For continuous video, cm39 is the timeline position in seconds; for a preroll it
                // is 0.
                if (continuousVideo) {
                    values.put("&cm39", "" + TimeUnit.MILLISECONDS.toSeconds(getCurrentLiveElapseTime()));
                } else {
                    values.put("&cm39", "0");
                }

                videoAdTime = System.currentTimeMillis();
                return values;
            }
        });
        hasAd = true;
        videoAdTime = System.currentTimeMillis();
    }

    /**
     * An ad completion is sent only after an ad start and at most once. Sending it also starts
     * content analytics, because playback returns to the content.
     */
    private void fireAdComplete(final boolean continuous) {
        if (!firedAdStart) {
            return;
        }

        if (firedAdComplete) {
            return;
        }

        firedAdComplete = true;
        adPlaying = false;
        sendAnalyticsEvent(new NewsEvent() {
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: common: ad complete");
                values.put("&cm41", "1");
                if (continuous) {
                    values.put("&cm39", "" + TimeUnit.MILLISECONDS.toSeconds(getCurrentLiveElapseTime()));
                } else {
                    values.put("&cm39", "0");
                }

                return values;
            }
        });
        fireContentStart(false);
    }

    /**
     * category 'video', action 'segment: start' or 'continuous: start
     */
    public void fireContentStart(boolean fromHeader) {
        if (firedSegmentStarted) {
            return;
        }

        NewsEvent event;

        firedSegmentStarted = true;
        if (!isLiveVideo) {
            event = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> values = initValuesMap("video: segment: start");
                    values.put("&cm32", "1");
                    values.put("&cm39", "0");
                    return values;
                }
            };
            // On-demand content begins quartile polling as soon as its start is sent.
            monitorProgress();
        } else {
            if (!shouldFireLiveStart) {
                return;
            }
            event = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> values = initValuesMap("video: continuous: start");
                    values.put("&cm31", "1");
                    values.put("&cm39", "0");

                    // Sticky-player hits insert "/sticky-player" after "/app/video" in the page
                    // name and page URL; for example, "/app/video/x" becomes
                    // "/app/video/sticky-player/x".
                    if (fromHeader) {
                        values.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), "sticky player");
                        values.put("&cd", AnalyticsHelper.formatPageTitle(values.get("&el"), "/video/sticky-player"));
                        String pageName = values.get(GaiDimensionKey.CD36_VIDEO_PAGENAME.getMapKey()).replace("/app/video", "/app/video/sticky-player");
                        values.put(GaiDimensionKey.CD36_VIDEO_PAGENAME.getMapKey(), pageName);
                        String pageURL = values.get(GaiDimensionKey.CD8_PAGE_URL.getMapKey()).replace("/app/video", "/app/video/sticky-player");
                        values.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), pageURL);
                    } else {
                        values.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), null);
                    }

                    return values;
                }
            };
        }

        sendAnalyticsEvent(event);
    }

    private void fire25Event() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: segment: 25% viewed");
                values.put("&cm36", "1");
                // The metric carries the seconds at the quartile mark; for example, a 200 s video
                // reports 50.
                values.put("&cm39", "" + (int) (getDuration() * 0.25f));
                return values;
            }
        });
    }

    private void fire50Event() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: segment: 50% viewed");
                values.put("&cm37", "1");
                values.put("&cm39", "" + (int) (getDuration() * 0.5f));
                return values;
            }
        });
    }

    private void fire75Event() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: segment: 75% viewed");
                values.put("&cm38", "1");
                values.put("&cm39", "" + (int) (getDuration() * 0.75f));
                return values;
            }
        });
    }

    /**
     * Sent for every malformed ad avail, with no once-only guard.
     */
    private void fireAdError() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: common: ad error");
                values.put("&cm34", "1");
                values.put("&cm39", "0");
                return values;
            }
        });
    }

    private void fireAdSkipped() {
        sendAnalyticsEvent(new NewsEvent() {

            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: common: ad skip");
                values.put("&cm44", "1");
                values.put("&cm39", "0");

                return values;
            }
        });
    }

    /**
     * Mid-roll break events carry the current timeline position in seconds under cm39.
     */
    private void fireContinuousAdBreakStart() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {

                HashMap<String, String> values = initValuesMap("video: continuous: ad break start");
                values.put("&cm28", "1");
                values.put("&cm39", "" + TimeUnit.MILLISECONDS.toSeconds(getCurrentLiveElapseTime()));
                return values;
            }
        });
    }

    private void fireContinuousAdBreakCompleted() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: continuous: ad break complete");
                values.put("&cm29", "1");
                values.put("&cm39", "" + TimeUnit.MILLISECONDS.toSeconds(getCurrentLiveElapseTime()));
                return values;
            }
        });
    }

    private void fireVideoCompleted() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: segment: complete");
                values.put("&cm33", "1");
                // For completion, cm39 and cd38 both hold the total duration in seconds, and cd38
                // is set only for on-demand video.
                values.put("&cm39", getDurationString());

                if (!isLiveVideo) {
                    values.put("&cd38", getDurationString());
                }

                return values;
            }
        });
    }

    /**
     * Reports a geo-fencing block with cm42 set.
     */
    private void fireVideoOutOfArea() {
        sendAnalyticsEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = initValuesMap("video: geo-fencing: user out of viewing area");
                values.put("&cm42", "1");
                return values;
            }
        });
    }

    /**
     * Every hit goes through the app-wide AnalyticsManager with the same boolean flag.
     */
    private void sendAnalyticsEvent(NewsEvent event) {
        AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(event, true);
    }

    /**
     * Clears per-video state before a new video. It ends PAL reporting if it was running, clears
     * the stream, ids, flags, timers and quartiles, and re-arms the live start gate.
     */
    public void resetValues() {

        if (nonceManager != null && isNonceManagerRunning) {
            nonceManager.sendPlaybackEnd();
            isNonceManagerRunning = false;
        }

        videoData = null;
        arcVideoStream = null;
        videoUrlNoParam = "";
        uuid = "";
        currentVODDescription = "";
        hasAd = false;
        autoAdvanced = false;
        setIsPlaying(false);
        isHeaderVideo = false;
        fired25Percent = false;
        fired50Percent = false;
        fired75Percent = false;
        firedSegmentStarted = false;
        firedPlayerLoaded = false;
        firedAdComplete = false;
        firedAdStart = false;
        shouldFireLiveStart = true;
        videoLoadTime = 0L;
        videoAdTime = 0L;
        fromStoryPage = false;
        secondsViewedSoFar = 0L;
        liveVideoStartTime = 0L;
        livePausedTime = 0L;
        percent25 = 0;
        percent50 = 0;
        percent75 = 0;
        stopTimer();
    }

    private String getDurationString() {
        return Long.toString(getDuration());
    }

    /**
     * Switches the shared environment to the sandbox. An existing instance also gets a new client,
     * since the constructor's client was bound to the old name.
     */
    public static void setArcEnvironment(boolean inDev) {
        arcEnvironment = SANDBOX;
        if (ourInstance != null) {
            ourInstance.arcMediaClient = ArcMediaClient.initialize(SANDBOX);
        }
    }

    public void togglePlay() {
        if (this.arcMediaPlayer != null) {
            if (isPlaying) {
                pause();
            } else {
                resume();
            }
        }
    }

    /**
     * The SDK version is reported under CD39, with a fixed placeholder when no player exists.
     */
    public String getVersion() {
        if (this.arcMediaPlayer != null) {
            return arcMediaPlayer.getSdkVersion();
        } else {
            return "X.X.X";
        }
    }

    /**
     * elapsedRealtime is monotonic and includes deep sleep, so live elapsed-time maths is not
     * thrown off by changes to the wall clock.
     */
    private long currentTimer() {
        return SystemClock.elapsedRealtime();
    }

    private long getCurrentLiveElapseTime() {
        if (this.arcMediaPlayer == null) {
            return 0;
        }

        return this.arcMediaPlayer.getCurrentTimelinePosition();
    }

    private long getCurrentPosition() {
        if (this.arcMediaPlayer != null) {
            return this.arcMediaPlayer.getPlayerPosition();
        } else {
            return 0L;
        }
    }

    /**
     * Needs an activity, because every check runs on its UI thread. The thresholds come from the
     * duration in seconds; for example, 120 s gives 30, 60 and 90. Only the 25% event also waits
     * for any ad to finish.
     */
    private void monitorProgress() {
        if (mActivity == null) {
            return;
        }

        percent25 = 0.25 * (double) getDuration();
        percent50 = 0.5 * (double) getDuration();
        percent75 = 0.75 * (double) getDuration();
        vodTrackerTimer = new SuperTimer();
        vodTrackerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Long division truncates before the comparison, and each threshold has to
                        // be strictly passed; for example, 30999 ms counts as 30 s and does not
                        // pass a threshold of 30.
                        double position = (double) (getCurrentPosition() / 1000);

                        if (position > percent25 && !fired25Percent && !adPlaying) {
                            fire25Event();
                            fired25Percent = true;
                        }

                        if (position > percent50 && !fired50Percent) {
                            fire50Event();
                            fired50Percent = true;
                        }

                        if (position > percent75 && !fired75Percent) {
                            fire75Event();
                            fired75Percent = true;
                        }
                    }
                });
            }
        }, 0, 1, true);
    }

    public void startControlsVisiblityPoller() {
    }

    private void onControlsShowingCallback() {
        EventBus.getDefault().post(new HideMMCCounterEvent(true));
    }

    private void onControlsHiddenCallback() {
        EventBus.getDefault().post(new HideMMCCounterEvent(false));
    }

    /**
     * Requests a PAL nonce for the stream URL, then plays either way. On success the "[paln]"
     * placeholder is replaced with the nonce; on failure the URL plays unchanged. Because both
     * paths call displayVideo, playback starts only after the request settles.
     */
    private void setupPAL(String config, ArcMediaPlayerConfig.Builder playerConfigs) {
        consentSettings = ConsentSettings.builder()
                .allowStorage(true)
                .build();

        // The nonce loader is created once and reused, but new consent settings are built on every
        // call.
        if (nonceLoader == null) {
            nonceLoader = new NonceLoader(CMGApplication.context, consentSettings);
        }

        int width = Utils.getScreenWidth(CMGApplication.getAppContext());

        NonceRequest nonceRequest = NonceRequest.builder()
                .descriptionURL(config)
                .omidVersion(Omid.getVersion())
                .omidPartnerName("Arc")
                .playerType("Arc/Exoplayer")
                .playerVersion("1.6.1")
                .sessionId(UUID.randomUUID().toString())// The runtime session ID for this request/response.
                .videoPlayerHeight((int) (width / 1.778))
                .videoPlayerWidth(width)
                .willAdAutoPlay(true)
                .willAdPlayMuted(true)
                .build();

        nonceLoader.loadNonceManager(nonceRequest)
                .addOnSuccessListener(new OnSuccessListener<NonceManager>() {
                    @Override
                    public void onSuccess(NonceManager nonceManager) {
                        VideoManager.this.nonceManager = nonceManager;

                        String paln = VideoManager.this.nonceManager.getNonce();
                        String videoUrl = config;
                        if (config.contains("[paln]")) {
                            videoUrl = config.replace("[paln]", paln);
                        }
                        displayVideo(videoUrl, playerConfigs.build());
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                displayVideo(config, playerConfigs.build());
            }
        });
    }

    /**
     * Looks up the advertising id off the main thread. Play Services or IO failures leave adInfo
     * null, and the null check then turns the id into null.
     */
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CMGApplication.context);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            String id = null;
            try {
                id = adInfo.getId();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return id;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so advertiser_id is written there and not from the
            // background thread.
            advertiser_id = s;
        }
    };

    /**
     * These only affect the quartile timer created by monitorProgress. The null checks cover live
     * video and the time before content start.
     */
    public void resumeTimers() {
        if (vodTrackerTimer != null) {
            vodTrackerTimer.unPause();
        }
    }

    public void pauseTimers() {
        if (vodTrackerTimer != null) {
            vodTrackerTimer.pause();
        }
    }

    /**
     * The timer is cancelled and dropped, so resumeTimers cannot restart it; only the next
     * monitorProgress creates a new one.
     */
    private void stopTimer() {
        if (vodTrackerTimer != null) {
            vodTrackerTimer.cancel();
            vodTrackerTimer = null;
        }
    }


    /**
     * Pauses playback when a call rings or goes off-hook. On Android 12 (API 31) and above it
     * returns before creating or registering any listener.
     */
    private void setupTelephoneListener() {
        TelephonyManager telephonyManager =
                ((TelephonyManager) CMGApplication.context.getSystemService(Context.TELEPHONY_SERVICE));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }

        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING ||
                        state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * The listener stays referenced after it is unregistered; registering LISTEN_NONE just stops
     * its callbacks.
     */
    private void removeTelephoneListener() {
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager =
                    ((TelephonyManager) CMGApplication.context.getSystemService(Context.TELEPHONY_SERVICE));

            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    private boolean isFromPip() {
        return isInPipMode;
    }

    /**
     * Clears only the once-only flags, leaving the stream, ids, quartiles and timers in place, so
     * the same video context can report its events again.
     */
    private void resetAnalyticsValues() {
        firedSegmentStarted = false;
        firedPlayerLoaded = false;
        firedAdComplete = false;
        firedAdStart = false;
    }

    /**
     * Replays the current video without a preroll. The live start fires again only when the video
     * differs from the last one played, and the URL or id path is chosen by pipIsUrl.
     */
    private void reloadVideo() {
        ignorePreroll = true;
        firedSegmentStarted = false;
        if (!lastVideoPlayed.equals(videoUrl) && !lastVideoPlayed.equals(videoId)) {
            shouldFireLiveStart = true;
        } else {
            shouldFireLiveStart = false;
        }
        if (this.pipIsUrl) {
            lastVideoPlayed = videoUrl;
            playVideoByURL(mActivity, videoUrl, arcVideoFrame, "", false, hasPlayedInPvp, currentStreamTile);
        } else {
            lastVideoPlayed = videoId;
            playVideoByUUID(mActivity, arcVideoFrame, videoId, currentVODDescription, isAutoPlayAnalytics, false, false, false);
        }
    } //reset video showing regardless of pip state

    /**
     * Picture-in-picture needs both the device feature and the app-op permission.
     */
    public boolean canEnterPiPMode(Context context) {
        boolean isFlagPresent = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
        // PiP needs both the device feature and the app-op's permission.
        boolean isEnabled = isPipAllowedByUser();
        return isFlagPresent && isEnabled;
    }

    private boolean isPipAllowedByUser() {
        if (CMGApplication.context == null) {
            return false;
        }
        AppOpsManager appOps = (AppOpsManager) CMGApplication.context.getSystemService(Context.APP_OPS_SERVICE);
        String packageName = CMGApplication.context.getPackageName();
        // checkOpNoThrow returns a mode instead of throwing, so a denied or default mode simply
        // counts as not allowed.
        int resultCode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), packageName);

        return resultCode == AppOpsManager.MODE_ALLOWED;
    }

    public String getVideoTitle() {
        if (this.mItem == null) {
            return "";
        }

        return this.mItem.getTitle();
    }

    /**
     * Rebuilds the URI from its scheme, authority, path and fragment, so the query is dropped and
     * the fragment kept. A null url gives an empty string, and a malformed one throws
     * URISyntaxException.
     */
    public String getUrlWithoutParameters(String url) throws URISyntaxException {
        if (url == null) {
            return "";
        }

        URI uri = new URI(url);
        return new URI(uri.getScheme(),
                uri.getAuthority(),
                uri.getPath(),
                null, // Ignore the query part of the input url
                uri.getFragment()).toString();
    }

    /**
     * If parsing fails, the raw URL is kept, and the uuid is derived from whichever value is
     * stored.
     */
    public void setVideoUrlNoParam(String videoNoParam) {
        try {
            this.videoUrlNoParam = getUrlWithoutParameters(videoNoParam);
        } catch (Exception ex) {
            this.videoUrlNoParam = videoNoParam;
        }

        if (this.videoUrlNoParam != null) {
            try {
                uuid = Base64.encodeToString(this.videoUrlNoParam.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the cached live items if there are any. Otherwise it starts one fetch per live data
     * source and returns an empty list at once; results arrive later through VideoStreamReady and
     * in the videoStreams cache.
     */
    public ArrayList<CoreItem> getVideoStreams() {
        if (videoStreams != null && !videoStreams.isEmpty()) {
            return videoStreams;
        }

        if (!pollingVideoList) {
            pollCount = 0;
            videoStreams.clear();
            pollingVideoList = true;
        } else {
            return new ArrayList<>();
        }

        NavigationModel navigationModel = ConfigurationManager.getInstance().getVideoListNavigationModel();
        if (navigationModel == null) {
            pollingVideoList = false;
            return videoStreams;
        }

        // Only the first section of the video-list navigation model is scanned.
        NavigationModel.Section section = navigationModel.getSections().get(0);
        List<NavigationModel.Item> items = section.getItems();
        List<String> dataSources = new ArrayList<>();

        for (NavigationModel.Item i : items) {
            // An item counts as live only when its "live" custom value parses as true, so a
            // missing value counts as false.
            boolean isLive = Boolean.parseBoolean((String) i.getCustomData().get("live"));
            if (isLive) {
                dataSources.add(i.getDataSourceIdentifier());
            }
        }

        if (dataSources.isEmpty()) {
            pollingVideoList = false;
            return new ArrayList<>();
        }

        for (String string : dataSources) {
            MappingManager.getInstance().getCoreItems(string, "")
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new Subscriber<List<CoreItem>>() {
                        @Override
                        public void onCompleted() {
                            pollCount++;
                            pollingVideoList = false;
                            // Each completed source posts the shared list as filled so far. EPG
                            // polling starts only after the last source finishes, counting
                            // failures too, and only if at least one item arrived.
                            EventBus.getDefault().post(new VideoStreamReady(videoStreams));
                            if (pollCount == dataSources.size() && (videoStreams != null && !videoStreams.isEmpty())) {
                                try {
                                    EPGManager.INSTANCE.pollEPG();
                                } catch (Exception ex) {
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            pollCount++;
                            pollingVideoList = false;
                        }

                        @Override
                        public void onNext(List<CoreItem> coreItems) {
                            videoStreams.addAll(coreItems);
                        }
                    });
        }

        return new ArrayList<>();
    }

    /**
     * Returns the first cached live item whose title matches exactly. While the list is still
     * loading, getVideoStreams returns an empty list, which replaces the cache field, so this
     * returns null.
     */
    public CoreItem getCoreItem(String contentTitle) {
        videoStreams = getVideoStreams();
        if (videoStreams != null && !videoStreams.isEmpty()) {
            if (contentTitle != null) {
                for (CoreItem item : videoStreams) {
                    if (contentTitle.equals(item.getTitle())) {
                        return item;
                    }
                }
            }
        }

        return null;
    }

    public void setPvpArcVideoFrame(ArcVideoFrame pvpArcVideoFrame) {
        this.pvpArcVideoFrame = pvpArcVideoFrame;
    }

    /**
     * Creates the observer once but registers it for music volume on every call.
     */
    public void setupVolumeObserver() {
        if (mAudioVolumeObserver == null) {
            mAudioVolumeObserver = new AudioVolumeObserver(CMGApplication.context);
        }
        if (mAudioVolumeObserver != null) {
            mAudioVolumeObserver.register(AudioManager.STREAM_MUSIC);
        }
    }

    /**
     * Finds the live item whose query-free link appears in HTML text. The text is converted from
     * HTML and URL-decoded, and then each cached item's link is checked as a substring of it.
     */
    public static CoreItem findVideoCoreItem(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }

        String video = "";

        try {
            Spanned spanned;
            spanned = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);

            try {
                video = URLDecoder.decode(spanned.toString(), "UTF-8");
                int start = video.indexOf("http");
                if (start >= 0) {
                    // The link runs from the first "http" up to, but not including, the final
                    // character of the decoded text.
                    String link = video.substring(start, video.length() - 1);
                    getInstance(CMGApplication.getAppContext()).getUrlWithoutParameters(link);
                }
            } catch (UnsupportedEncodingException e) {
                video = "";
            }
        } catch (URISyntaxException ex) {
        }

        for (CoreItem item : getInstance(CMGApplication.context).getVideoStreams()) {
            if (item != null) {
                String ref = item.getVideoLink();
                try {
                    ref = getInstance(CMGApplication.getAppContext()).getUrlWithoutParameters(ref);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ref = "";
                }

                if (video.contains(ref)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The observer is kept while in picture-in-picture, so volume changes there still reach the
     * app.
     */
    public void killVolumeObserver() {
        if (mAudioVolumeObserver != null && !isInPipMode) {
            mAudioVolumeObserver.unregister();
            mAudioVolumeObserver = null;
        }
    }

    /**
     * Holder used by the picture-in-picture handler to carry a player reference.
     */
    private static class VideoState {
        public ArcMediaPlayer mediaPlayer;
    }

    public void fromStoryPage(boolean fromStory) {
        this.fromStoryPage = fromStory;
    }

    @Override
    public float getUserVolume() {
        if (userVolume <= 0) {
            return 0.9f;
        }
        return userVolume;
    }

    @Override
    public void setUserVolume(float volume) {
        this.userVolume = volume;
    }

    public String getAdvertiser_id() {
        return advertiser_id;
    }

    public ArcMediaClient getArcMediaClient() {
        return arcMediaClient;
    }

    public ArcVideoFrame getPvpArcVideoFrame() {
        return pvpArcVideoFrame;
    }

    /**
     * Returns the last tracked position in whole seconds, updated from every video tracking event.
     */
    public long getSeekTime() {
        return secondsViewedSoFar;
    }

    @Override
    public boolean isAdPlaying() {
        return adPlaying;
    }

    public boolean isAutoPlayAnalytics() {
        return isAutoPlayAnalytics;
    }

    public boolean isHasPlayedInPvp() {
        return hasPlayedInPvp;
    }

    public boolean isInPipMode() {
        return isInPipMode;
    }

    public boolean isLiveVideo() {
        return isLiveVideo;
    }

    public boolean isMuted() {
        return isCurrentlyMuted;
    }

    /**
     * Paused means not playing after something has been started in the persistent player. Before
     * any playback it is false, so fadeControls will hide the controls.
     */
    public boolean isPaused() {
        return !isPlaying && hasPlayedInPvp;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setAutoPlayAnalytics(boolean autoPlayAnalytics) {
        isAutoPlayAnalytics = autoPlayAnalytics;
    }

    public void setFiredSegmentStarted(boolean firedSegmentStarted) {
        this.firedSegmentStarted = firedSegmentStarted;
    }

    public void setHasPlayedInPvp(boolean hasPlayed) {
        hasPlayedInPvp = hasPlayed;
    }

    public boolean isHasUserInteractedWithMute() {
        return hasUserInteractedWithMute;
    }

    @Override
    public void setHasUserInteractedWithMute(boolean hasUserInteracted) {
        this.hasUserInteractedWithMute = hasUserInteracted;
    }

    public void setIsAutoAdvanced(boolean isAuto) {
        this.autoAdvanced = isAuto;
    }

    public void setIsFromVideoListPage(boolean isVideoListPage) {
        this.isVideoList = isVideoListPage;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setLiveVideo(boolean isLiveVideo) {
        this.isLiveVideo = isLiveVideo;
    }

    public void setPipIsUrl(boolean v) {
        pipIsUrl = v;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Open | Public methods
     */

    public void playVideoByUUID(Activity activity, ArcVideoFrame arcVideoFrame, String uuid, String description,
                                final boolean autoPlay, final boolean autoAdvance, final boolean isHeaderVideo, boolean stickyPlayer) {

        // Plays an Arc video by its id. This method sets up the frame, analytics flags and ad tag,
        // then lets the asynchronous findByUuid callbacks pick live or on-demand playback. Header
        // videos clear lastVideoPlayed, so a later reload always counts as a new video.
        if (isHeaderVideo) {
            lastVideoPlayed = "";
        }

        // Goes through the singleton, which is this same instance.
        VideoManager.getInstance(CMGApplication.context).setupVolumeObserver();
        hasPlayedInPvp = true;
        Utils.allowRotation(activity, true);
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).hidePVPThumbnail();
        }

        EventBus.getDefault().post(new VideoErrorEvent(false));
        playingLiveVideo = false;

        // When the persistent player is open, its frame replaces the given one and its description
        // is updated.
        if (HomeActivity.isPVPOpen && pvpArcVideoFrame != null) {
            currentVODDescription = description;
            EventBus.getDefault().post(new UpdatePvpDescriptionEvent(null, description, true));
            arcVideoFrame = pvpArcVideoFrame;
        }

        setupTelephoneListener();
        resetAnalyticsValues();
        isAutoPlayAnalytics = autoPlay;
        this.autoAdvanced = autoAdvance;
        this.videoId = uuid;
        this.isHeaderVideo = isHeaderVideo;

        EventBus.getDefault().post(new AnimateLiveIconEvent(false));

        this.uuid = uuid;

        // The ad tag is built with the live flag of the previous video, because this video's type
        // is known only once the lookup returns.
        adTag = AdsManager.getVideoPreRollAdTag(CMGApplication.getAppContext(), this.uuid, isLiveVideo);
        this.arcVideoFrame = arcVideoFrame;
        mActivity = activity;

        stopTimer();
        hideLearnMore();

        // Runs only when the earlier lookup left a null id. The catch covers a task that cannot be
        // executed again.
        if (advertiser_id == null) {
            try {
                task.execute();
            } catch (Exception ex) {
            }
        }

        // Playback is marked as started before the lookup returns, so isPaused and togglePlay
        // treat it as playing.
        setIsPlaying(true);
        isPvpActive = true;
        final ArcVideoFrame videoFrame = arcVideoFrame;
        arcMediaClient.findByUuid(uuid, new ArcVideoStreamCallback() {
            @Override
            public void onLiveVideos(List<VideoVO> list) {

            }

            @Override
            public void onVideoStream(List<ArcVideoStream> list) {
                // On this path only streams whose type contains "live" are played.
                if (list != null && !list.isEmpty()) {
                    arcVideoStream = list.get(0);
                    if (arcVideoStream.getType().contains("live")) {
                        playArcLiveStream(arcVideoStream, activity, videoFrame);
                    }
                }
            }

            @Override
            public void onVideoStreamVirtual(ArcVideoStreamVirtualChannel arcVideoStreamVirtualChannel) {

            }

            @Override
            public void onVideoResponse(ArcVideoResponse response) {
                // A response carrying a type response that disallows playback shows the
                // geo-restriction note and marks playback as stopped.
                if (response.getArcTypeResponse() != null) {
                    if (!response.getArcTypeResponse().getAllow()) {
                        EventBus.getDefault().post(new GeoRestrictionNoteEvent(""));
                        setIsPlaying(false);
                    }
                } else if (response.getArcVideoStreams() != null && !response.getArcVideoStreams().isEmpty()) {
                    arcVideoStream = response.getArcVideoStreams().get(0);
                    // A stream without a video type is always played as on-demand, even for the
                    // sticky player. For typed streams, the sticky player returns before playing.
                    if (arcVideoStream.getVideoType() == null) {
                        playVodClip(arcVideoStream, videoFrame, activity);
                        return;
                    }

                    if (stickyPlayer) {
                        return;
                    }

                    isLiveVideo = arcVideoStream.getVideoType().contains("live");
                    if (isLiveVideo) {
                        playArcLiveStream(arcVideoStream, activity, videoFrame);
                    } else {
                        playVodClip(arcVideoStream, videoFrame, activity);
                    }
                }
            }

            // A lookup failure clears the stream and shows the error state. The SDK's exception is
            // recorded if it passed one; otherwise its message is recorded.
            @Override
            public void onError(ArcVideoSDKErrorType arcVideoSDKErrorType, String s, Object o) {
                arcVideoStream = null;
                EventBus.getDefault().post(new VideoErrorEvent(true));

                if (mItem != null) {
                    FirebaseCrashlytics.getInstance().log(mItem.getTitle());
                }
                FirebaseCrashlytics.getInstance().log("video id " + videoId);
                if (arcVideoSDKErrorType != null) {
                    FirebaseCrashlytics.getInstance().log("error type " + arcVideoSDKErrorType.name());
                }

                if (o instanceof Exception) {
                    try {
                        FirebaseCrashlytics.getInstance().recordException((Exception) o);
                    } catch (Exception ex) {
                        //do nothing already reported
                    }
                } else if (s != null) {
                    AnalyticsManager.CustomException e = new AnalyticsManager.CustomException(s);
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                Log.i(TAG, "play error");
            }
        },false);
    }

    //this handles vod and live epg stream
    public void playVideoByURL(Activity activity, String videoURL, ArcVideoFrame videoFrame, String adTag, boolean autoPlayEnabled, boolean playingInPVP, String tileName) {
        // The path from URL to playback is: placeholder substitution, uuid derivation, ad tag,
        // config, PAL nonce, then displayVideo, with playback starting once the nonce request
        // settles.
        String agent;
        Utils.allowRotation(activity, true);
        VideoManager.getInstance(CMGApplication.context).setupVolumeObserver();
        // Asking again for the tile that is already playing just resumes it and leaves all state
        // as it is.
        if (tileName != null && tileName.equals(currentStreamTile) && playingLiveVideo) {
            resume();
            return;
        }

        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).hidePVPThumbnail();
        }

        currentStreamTile = tileName;
        if (HomeActivity.isPVPOpen) {
            EventBus.getDefault().post(new UpdatePvpDescriptionEvent(currentStreamTile, null, false));
        }

        EventBus.getDefault().post(new VideoErrorEvent(false));
        playingLiveVideo = true;

        resetAnalyticsValues();

        // Persistent-player playback always renders into the persistent frame, whatever frame was
        // passed in.
        if (playingInPVP) {
            this.arcVideoFrame = pvpArcVideoFrame;
        } else {
            this.arcVideoFrame = videoFrame;
        }

        hasPlayedInPvp = playingInPVP;
        mActivity = activity;

        setupTelephoneListener();

        this.videoUrl = videoURL;

        // Placeholders are replaced only when the URL has a query. A URL without one is used as it
        // is for both playback and the query-free form.
        if (videoURL != null && videoURL.contains("?")) {
            try {
                this.videoUrlNoParam = getUrlWithoutParameters(this.videoUrl);
            } catch (Exception exception) {
                this.videoUrlNoParam = videoURL;
            }

            try {
                String did = getAdvertiser_id();
                if (did == null || did.isEmpty()) { //might be weak here devices dont seem to have the id set
                    // Without an advertising id, the [DID] placeholder is removed rather than left
                    // in the URL.
                    this.videoUrl = videoURL.replace("[DID]", "");
                } else {
                    if (this.videoUrl.contains("[DID]")) {
                        this.videoUrl = videoURL.replace("[DID]", did);
                    }
                }

                if (this.videoUrl.contains("[SCREEN_HEIGHT]")) {
                    // The height is derived from the screen width; for example, a width of 1080
                    // gives 607.
                    String height = String.valueOf((int) (Utils.getScreenWidth(CMGApplication.getAppContext()) / 1.778));
                    this.videoUrl = this.videoUrl.replace("[SCREEN_HEIGHT]", height);
                }

                if (videoUrl.contains("[LAT]")) {
                    // [LAT] becomes 1 when the id is missing, empty or contains that zero run, and
                    // 0 otherwise.
                    int lat = did == null || did.isEmpty() || did.contains("00000000") ? 1 : 0;
                    this.videoUrl = videoUrl.replace("[LAT]", "" + lat);
                }

                if (this.videoUrl.contains("[SCREEN_WIDTH]")) {
                    String width = String.valueOf(Utils.getScreenWidth(CMGApplication.getAppContext()));
                    this.videoUrl = this.videoUrl.replace("[SCREEN_WIDTH]", width);
                }
            } catch (Exception ex) {
                // insurance
            }
        } else {
            this.videoUrlNoParam = videoURL;
        }

        // The uuid is the Base64 form of the query-free URL. It feeds the ad tag and the live
        // video id dimension.
        if (this.videoUrlNoParam != null) {
            try {
                uuid = Base64.encodeToString(this.videoUrlNoParam.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        // The raw URL is recorded, before placeholder substitution, and reloadVideo compares
        // against it.
        lastVideoPlayed = videoURL;

        // An existing videoId is kept. The URL becomes the id only when none was set.
        if (this.videoId == null || this.videoId.isEmpty()) {
            this.videoId = videoURL;
        }
        this.isAutoPlayAnalytics = autoPlayEnabled;

        if (CMGApplication.context != null) {
            // The adTag argument is replaced whenever the application context exists.
            adTag = AdsManager.getVideoPreRollAdTag(CMGApplication.context, uuid, isLiveVideo);
        }

        // Ads are turned off when there is no tag or when a reload asked to skip the preroll.
        boolean hasTag = adTag != null && !adTag.isEmpty();
        boolean useAds = true;
        if (!hasTag) {
            useAds = false;
        }

        if (ignorePreroll) {
            useAds = false;
            adTag = "doNotShowAd";
        }

        ArcMediaPlayerConfig.Builder configBuilder = getArcConfig()
                .setActivity(activity)
                .setVideoFrame(this.arcVideoFrame)
                .setEnableAds(useAds)
                .setAdConfigUrl(adTag);

        // The user agent comes from a newly created WebView. Creating one needs an activity and
        // has to happen on its UI thread.
        if (activity != null && new WebView(activity).getSettings() != null) {
            agent = new WebView(activity).getSettings().getUserAgentString();
        } else {
            agent = "";
        }

        if (agent != null && !agent.isEmpty()) {
            configBuilder.setUserAgent(agent);
        }

        // Playback continues asynchronously once the nonce request settles.
        setupPAL(this.videoUrl, configBuilder);
    }
}
