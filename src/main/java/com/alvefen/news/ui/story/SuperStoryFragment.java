package com.alvefen.news.ui.story;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chartbeat.androidsdk.Tracker;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.core.MMCItem;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.events.ControlWebviewEvent;
import com.alvefen.news.events.DisplayAutoPlay;
import com.alvefen.news.events.HideAdEvent;
import com.alvefen.news.events.HideVideoToolBar;
import com.alvefen.news.events.LiveVideoDestroyedEvent;
import com.alvefen.news.events.LiveVideoLaunchEvent;
import com.alvefen.news.events.MMCPhotoCollapseEvent;
import com.alvefen.news.events.MMCUnstickHeaderEvent;
import com.alvefen.news.events.MMCVideoCollapseEvent;
import com.alvefen.news.events.MMCVideoPlayerClick;
import com.alvefen.news.events.NavigateToPhotoGalleryEvent;
import com.alvefen.news.events.OrientationChange;
import com.alvefen.news.events.OrientationChangeBack;
import com.alvefen.news.events.ReplayVideoEvent;
import com.alvefen.news.events.ResetVideo;
import com.alvefen.news.events.ResizeHeaderImageEvent;
import com.alvefen.news.events.ResizeVideoEvent;
import com.alvefen.news.events.ScrollStateChangeEvent;
import com.alvefen.news.events.ShowAdEvent;
import com.alvefen.news.events.StopVideoEvent;
import com.alvefen.news.events.StoryPageLoadedEvent;
import com.alvefen.news.events.SuperStoryPortraitEvent;
import com.alvefen.news.events.SwitchToIMAVideoEvent;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.events.UnregisterVideoEvent;
import com.alvefen.news.events.VideoEmbedPauseEvent;
import com.alvefen.news.events.VideoEndedEvent;
import com.alvefen.news.events.VideoPauseEvent;
import com.alvefen.news.events.WatchLiveEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.manager.deeplinking.DeepLinkManager;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.analytics.CmsDataProvider;
import com.alvefen.news.network.entity.core.WebSelection;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.navigation.HeaderItemDecoration;
import com.alvefen.news.ui.story.ad.AdBannerStoryItem;
import com.alvefen.news.ui.story.ad.AdStoryItem;
import com.alvefen.news.ui.story.ap.ApStoryItem;
import com.alvefen.news.ui.story.by.BylineStoryItem;
import com.alvefen.news.ui.story.header.HeaderStoryItem;
import com.alvefen.news.ui.story.header.anvato.VideoHeaderViewHolder;
import com.alvefen.news.ui.story.header.anvato.VideoStoryItem;
import com.alvefen.news.ui.story.header.ima.IMAHeaderStoryItem;
import com.alvefen.news.ui.story.header.ima.IMAHeaderViewHolder;
import com.alvefen.news.ui.story.header.image.ImageHeaderStoryItem;
import com.alvefen.news.ui.story.header.mmc.MMCStoryItem;
import com.alvefen.news.ui.story.related_stories.RelatedStoriesItem;
import com.alvefen.news.ui.story.taboola.TaboolaStoryItem;
import com.alvefen.news.utils.StoryUtils;
import com.alvefen.news.utils.Utils;
import com.alvefen.news.views.NotScrollingToFocusChildrenLinearLayoutManager;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;

import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Also serves as the AppBarLayout offset listener: onCreateView and onResume add it, onPause
 * removes it, and its onOffsetChanged body is empty. The ScreenViewAnalytics methods read mItem,
 * so onCreate or setCoreItem must have run first.
 */
public class SuperStoryFragment extends Fragment implements ScreenViewAnalytics, AppBarLayout.OnOffsetChangedListener{

    /**
     * Key for the story as a Gson JSON string; newInstance writes it with putSerializable and
     * onCreate reads it back with getString, which works because the stored value is a String.
     */
    protected static final String ARG_PARAM1 = "param1";
    /**
     * Key for the showPVP flag that newInstance stores alongside the story.
     */
    protected static final String ARG_PARAM2 = "param2";
    /**
     * Static, so shared by every instance: returnPortrait sets it and clears it 1000 ms later, and
     * while it is true the sticky-header binder skips its non-banner branch, so the relayout after
     * rotation leaves HomeActivity.topAdIsSticky and the PVP drag alone.
     */
    private static boolean cameBackFromPortrait = false;
    /**
     * Static view id of the last Chartbeat page view, kept so untrackLastChartbeat can report
     * leaving it; null when no view is being tracked.
     */
    private static String lastChartbeatId = null;

    /**
     * Portrait width and height of the top header, captured when the device turns to landscape and
     * written back by returnPortrait.
     */
    public int height;
    public int width;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the fragment;
     * used for the MMC control toggles and for removing pending runs of delay.
     */
    Handler handler;
    /**
     * Last orientation acted on; onConfigurationChanged ignores a change that leaves it the same.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Makes onSuccess build the media header only once; a ResetVideo event clears it so the next
     * onSuccess builds it again.
     */
    private boolean alreadyAddedTopImage = false;
    /**
     * mStoryRecyclerViewAdapter backs the body list; mTopHeaderRecyclerViewAdapter backs the media
     * header, whose item 0 is the MMCStoryItem.
     */
    private StoryRecyclerViewAdapter mStoryRecyclerViewAdapter, mTopHeaderRecyclerViewAdapter;
    /**
     * mRecyclerView shows the body, mHeaderRecyclerView (video_layout) shows IMA or video header
     * items, and mTopHeaderRecyclerView (headerRecyclerView) shows the MMC media header.
     */
    private RecyclerView mRecyclerView, mHeaderRecyclerView, mTopHeaderRecyclerView;
    /**
     * Media entries of the story, recomputed from mItem by StoryUtils.getMMCItems each time the
     * header is rebuilt.
     */
    ArrayList<MMCItem> mmcItems;
    private VideoManager videoManager;

    private NotScrollingToFocusChildrenLinearLayoutManager mLayoutManager;

    private CoordinatorLayout mCoordinatorLayout;

    /**
     * Set when onPause schedules a deferred pause and cleared by onResume, so returning within the
     * 3 second window cancels that pause.
     */
    private boolean proceedInPausing=false;

    private CoreItem mItem;
    private String siteDomain = "";

    /**
     * Body items collected by the builder used while the page is not visible; onSuccess builds the
     * body adapter from this list.
     */
    private List<Object> mStoryItems = new ArrayList<>();
    /**
     * Body items collected by the builder used while the page is visible, ad items included;
     * onSuccessWithTaboola builds the adapter from this list.
     */
    private List<Object> mStoryItemsWithTaboola = new ArrayList<>();
    /**
     * Video header items for mHeaderRecyclerView; the lifecycle methods check the class of item 0
     * to decide which view holder type to pause, resume or destroy.
     */
    private List<Object> mHeaderItems = new ArrayList<>();
    /**
     * Media header items; each item this class places here is an MMCStoryItem, and the rebuild
     * paths replace index 0.
     */
    private List<Object> mTopHeaderItems = new ArrayList<>();
    /**
     * Body text item from the latest builder run; findStoryItem returns it so it can be
     * unregistered.
     */
    private StoryItem storyItem;
    private TaboolaStoryItem taboolaItem;
    /**
     * isPlaying marks a header video as playing; it decides whether onPause and onDestroy pause
     * the manager and whether returnPortrait keeps the header pinned.
     */
    private boolean isPlaying = false, collapseVideoEnabled = true;
    /**
     * True from the landscape branch of onConfigurationChanged until returnPortrait; several event
     * handlers branch on it.
     */
    private boolean bIsLandscape = false;
    private CollapsingToolbarLayout mCollapsingHeader;
    /**
     * Set by a WebSelection event so delay does not collapse the app bar; a first-position player
     * click in portrait clears it.
     */
    boolean webEvent = false;
    private Toolbar mMMCToolbar;
    /**
     * params is a copy of the header's portrait layout params, set back on return to portrait;
     * oldParams is the header's live params object, resized to the display in landscape.
     */
    private CollapsingToolbarLayout.LayoutParams params, oldParams;
    private ViewGroup.LayoutParams viewParams;
    private ViewPager.LayoutParams vParams;
    private ViewGroup.MarginLayoutParams marginParams;
    /**
     * Set once the user scrolls, which stops delay from collapsing the app bar until a
     * first-position player click in portrait clears it.
     */
    boolean swiped;
    private int mMeasuredHeight;
    private AppBarLayout mAppBarLayout;
    /**
     * isLiveVideoPlaying blocks header pinning from player clicks and the isPlaying reset on video
     * end while a live stream plays; killMe, set in onPause, turns delay into a no-op.
     */
    private boolean isLiveVideoPlaying = false, killMe = false;
    /**
     * pageVisible is set by fragmentInView and cleared by unregisterFromEventBus(true); init reads
     * it to pick the builder. originalClickedStory gates deep-link autoplay and is cleared after
     * its first use.
     */
    public boolean pageVisible = false, originalClickedStory;

    /**
     * Custom dimension map, built from scratch by initValuesMap and again on each getCdValues
     * call.
     */
    private HashMap<String, String> valuesMap;

    /**
     * Collapses the app bar unless the user has swiped or a web selection arrived, then calls
     * hideControls(false) when the video manager reports its controls are not showing. Once
     * onPause has set killMe, a run returns at once.
     */
    Runnable delay = new Runnable() {
        @Override
        public void run() {
            if (killMe) {
                return;
            }
            if (!swiped && !webEvent) {
                mAppBarLayout.setExpanded(false);
            }
            if (!VideoManager.getInstance(CMGApplication.context).controlsShowing()) {
                VideoManager.getInstance(CMGApplication.context).hideControls(false);
            }
        }
    };

    /**
     * The body runs only while pageVisible is false, so repeated calls do nothing: it marks the
     * page visible, rebuilds the items with the visible builder and posts UnregisterVideoEvent.
     * Deep-link autoplay starts one second later on the main thread when autoplay is allowed, the
     * story has videos, the app was opened from a deep link, this is the clicked story and the
     * video manager is not paused.
     */
    public void fragmentInView() {
        if (!pageVisible) {
            pageVisible = true;
            // init now sees pageVisible true, so it refills mStoryItemsWithTaboola through
            // loadStoryItemsWithTaboola.
            init();
            EventBus.getDefault().post(new UnregisterVideoEvent());
            boolean hasVideos = mItem != null && mItem.getVideos() != null && !mItem.getVideos().isEmpty();
            if (Utils.shouldAutoPlay(CMGApplication.context) && hasVideos && DeepLinkManager.getInstance().isAppOpenViaDeepLink() && originalClickedStory) {
                if (!VideoManager.getInstance(CMGApplication.context).isPaused()) {
                    // Cleared before the timer starts so a later call cannot schedule autoplay
                    // again.
                    originalClickedStory = false;
                    DeepLinkManager.getInstance().setDeepLinkAutoPlayVOD(true);
                    Observable.just(0);
                    // The timer emits one tick after a second; autoPlayNext ignores the tick,
                    // autoPlayError drops failures and the completion callback autoPlay does the
                    // replay.
                    Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::autoPlayNext, this::autoPlayError, this::autoPlay);
                }
            }
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param Item    the story item, stored as JSON.
     * @param showPVP stored as the second argument.
     * @return A new instance of fragment SuperStoryFragment.
     */
    public static SuperStoryFragment newInstance(CoreItem Item, boolean showPVP) {
        SuperStoryFragment fragment = new SuperStoryFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, new Gson().toJson(Item));
        args.putBoolean(ARG_PARAM2, showPVP);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the story without touching lists already built; the next init call reads the new
     * item.
     */
    public void setCoreItem(CoreItem item) {
        mItem = item;
    }

    public SuperStoryFragment() {
        // Handler() binds to the constructing thread's looper and throws on a thread without one,
        // so the fragment has to be built on a looper thread such as the main thread.
        handler = new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With arguments present mItem comes from the JSON, or becomes null when the key is
        // missing; without arguments mItem keeps any value given through setCoreItem.
        if (getArguments() != null) {
            String item = getArguments().getString(ARG_PARAM1);
            if (getArguments().getString(ARG_PARAM1) != null) {
                mItem = new Gson().fromJson(item, CoreItem.class);
            } else {
                mItem = null;
            }
        }
    }

    /**
     * Looks up the views, wires the toolbar and touch handling, then calls init, which finds the
     * fragment added at this point and starts building items for the current pageVisible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*
         * Inflate the layout for this fragment
         */
        View rootView = inflater.inflate(R.layout.fragment_super_story, container, false);
        videoManager = VideoManager.getInstance(CMGApplication.context);
        mTopHeaderRecyclerView = rootView.findViewById(R.id.headerRecyclerView);
        mCollapsingHeader = rootView.findViewById(R.id.collapsingHeader);

        mAppBarLayout = rootView.findViewById(R.id.appbar);
        if (mAppBarLayout != null) {
            mAppBarLayout.addOnOffsetChangedListener(this);
        }

        mMMCToolbar = rootView.findViewById(R.id.mmctoolbar);

        mRecyclerView = rootView.findViewById(R.id.storyRecyclerView);
        mCoordinatorLayout = rootView.findViewById(R.id.coordinator);
        siteDomain = CMGApplication.context.getResources().getString(R.string.gai_siteDomain);

        // Tapping the MMC toolbar pins the header the same way a first-position player click does.
        mMMCToolbar.setOnClickListener(v -> makeStorySticky());

        // A touch down during a fling stops the list at once, so a tap halts scrolling; returning
        // false leaves the touch to the children.
        mRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mRecyclerView.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING) {
                            mRecyclerView.stopScroll();
                        }
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        mHeaderRecyclerView = rootView.findViewById(R.id.video_layout);

        init();

        // getContentCms reads mItem when it is called, not when this object is made.
        CmsDataProvider dataProvider = new CmsDataProvider() {
            @Override
            public String getContentCms() {
                return mItem.getDatasource_source();
            }
        };
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        // Only a real change of orientation on a visible page counts; the landscape branch saves
        // the state that returnPortrait restores, so the two are paired.
        if (newconfig.orientation != orientation && pageVisible) {
            orientation = newconfig.orientation;
            // Requires the host activity to be HomeActivity; the cast fails otherwise.
            marginParams = (ViewGroup.MarginLayoutParams) ((HomeActivity) getActivity()).mainRelativeLayout.getLayoutParams();
            if (newconfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                /*
                 * Always collapse picture when going landscape mode
                 */
                EventBus.getDefault().post(new OrientationChange());
                // With the PVP closed, scroll flags 0 pin the collapsing header so the enlarged
                // video is not scrolled away.
                if (!HomeActivity.isPVPOpen) {
                    releasePhotoScrim();
                    AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) mCollapsingHeader.getLayoutParams();
                    headerParams.setScrollFlags(0);
                    mCollapsingHeader.setLayoutParams(headerParams);
                }
                bIsLandscape = true;
                EventBus.getDefault().post(new OrientationChange());

                // The portrait header size is saved so returnPortrait can restore it.
                height = mTopHeaderRecyclerView.getHeight();
                width = mTopHeaderRecyclerView.getWidth();
                // returnPortrait checks this for null before deciding whether to restore the
                // coordinator's params.
                viewParams = mHeaderRecyclerView.getLayoutParams();
                EventBus.getDefault().post(new HideAdEvent());
                enableFullScreen(true);
                // A copy of the header's current params, taken before oldParams, which is the same
                // live object, is resized below; returnPortrait sets this copy back.
                params = new CollapsingToolbarLayout.LayoutParams(mTopHeaderRecyclerView.getLayoutParams());
                // Hiding the body list leaves the header alone on screen.
                mRecyclerView.setVisibility(View.GONE);
                // -1 marks that no top margin has been saved; saving only once keeps the portrait
                // margin across repeated rotations, e.g. a saved 56 stays 56 although the margin
                // is set to 0 just after.
                if (((HomeActivity) getActivity()).oldMarginTop == -1) {
                    ((HomeActivity) getActivity()).oldMarginTop = marginParams.topMargin;
                }
                marginParams.setMargins(marginParams.leftMargin, 0, marginParams.rightMargin, marginParams.bottomMargin);
                ((HomeActivity) getActivity()).getSupportActionBar().hide();
                ((HomeActivity) getActivity()).actionBarDecorator.hide();
                // vParams is the coordinator's params, which returnPortrait puts back.
                vParams = (ViewPager.LayoutParams) mCoordinatorLayout.getLayoutParams();
                oldParams = (CollapsingToolbarLayout.LayoutParams) mTopHeaderRecyclerView.getLayoutParams();
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int X = size.x;
                int Y = size.y;
                // The landscape display size, e.g. 2340 by 1080, makes the live header params 2340
                // wide and 1080 high.
                oldParams.height = Y;
                oldParams.width = X;

                // Sticky, so a subscriber that registers later still receives the latest header
                // size.
                EventBus.getDefault().postSticky(new ResizeVideoEvent(oldParams));

            } else if (bIsLandscape) {
                returnPortrait();
            }
        }
    }

    /**
     * Reverses the landscape branch: restores the top margin, action bars, body list, header size
     * and window flags, posts OrientationChangeBack and ShowAdEvent, and holds
     * cameBackFromPortrait true for 1000 ms. Called from onConfigurationChanged and from
     * SuperStoryPortraitEvent.
     */
    private void returnPortrait() {
        cameBackFromPortrait = true;
        bIsLandscape = false;
        EventBus.getDefault().post(new OrientationChangeBack());

        // A playing video keeps the header pinned in portrait too, unless the PVP has the
        // playback.
        if (isPlaying && !HomeActivity.isPVPOpen) {
            AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) mCollapsingHeader.getLayoutParams();
            headerParams.setScrollFlags(0);
            mCollapsingHeader.setLayoutParams(headerParams);
        }
        // Restores the margin the landscape branch saved in HomeActivity.oldMarginTop;
        // marginParams itself is only assigned in onConfigurationChanged.
        marginParams.setMargins(marginParams.leftMargin, ((HomeActivity) getActivity()).oldMarginTop, marginParams.rightMargin, marginParams.bottomMargin);
        ((HomeActivity) getActivity()).mainRelativeLayout.requestLayout();
        ((HomeActivity) getActivity()).getSupportActionBar().show();
        ((HomeActivity) getActivity()).actionBarDecorator.show();
        mRecyclerView.setVisibility(View.VISIBLE);
        if (viewParams == null && mCoordinatorLayout != null) {
            vParams = (ViewPager.LayoutParams) mCoordinatorLayout.getLayoutParams();
        }
        if (viewParams != null) {
            mCoordinatorLayout.setLayoutParams(vParams);
        }
        mCoordinatorLayout.requestLayout();
        // oldParams is the header's live params, so writing the saved portrait size back resizes
        // the header at the next layout.
        if (oldParams != null) {
            oldParams.height = height;
            oldParams.width = width;
        }

        // params is the portrait copy taken before the landscape resize.
        if (params != null) {
            mTopHeaderRecyclerView.setLayoutParams(params);
        }

        if (oldParams != null) {
            // Re-posts the sticky resize with the portrait size, replacing the landscape one for
            // later subscribers.
            EventBus.getDefault().postSticky(new ResizeVideoEvent(oldParams));
        }

        enableFullScreen(false);

        EventBus.getDefault().post(new ShowAdEvent());
        // A new local Handler that shadows the field, bound to the calling thread's looper.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cameBackFromPortrait = false;
            }
        },1000);

    }

    /**
     * Stops listening to the app bar, locks rotation, sets killMe so delay no longer acts, pauses
     * the header holder and the video, then posts a webview control event.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mAppBarLayout != null) {
            mAppBarLayout.removeOnOffsetChangedListener(this);
        }
        handler.removeCallbacksAndMessages(delay);
        // Failures while locking rotation are swallowed so the remaining pause steps still run.
        try {
            Utils.allowRotation(getActivity(), false);
        } catch (Exception e) {

        }

        killMe = true;

        // The header recycler's child 0 must already be laid out and hold the holder type that
        // matches item 0's class, since the cast follows that class.
        if (mHeaderItems.size() > 0) {
            if (mHeaderItems.get(0) instanceof IMAHeaderStoryItem) {
                ((IMAHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).pause();
            } else if (mHeaderItems.get(0) instanceof VideoStoryItem) {
                ((VideoHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).pause();
            }
        }

        if (isPlaying) {
            //Allowed only for api 10 and below
            if (NavigationPresenter.isPipActive && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
               Handler handler = new Handler();
                proceedInPausing = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (proceedInPausing) {
                            videoManager.pause();
                        }
                    }
                }, 3000);
            } else if (!HomeActivity.isPVPOpen) {
                // With the PVP open the player belongs to it, so the video is not paused here.
                videoManager.pause();
            }
        }
        // onPause posts control action 1 and onResume posts 0, each carrying the story's
        // isNativoAd flag; mItem must be non-null here.
        ControlWebviewEvent controlWebviewEvent = new ControlWebviewEvent();
        controlWebviewEvent.setControlAction(1);
        controlWebviewEvent.setNativoAd(mItem.isNativoAd());
        EventBus.getDefault().post(controlWebviewEvent);
    }

    /**
     * Undoes onPause: drops a deferred pause, listens to the app bar again, resumes an ad that was
     * playing on a visible page and resumes the header holder chosen by item 0's class.
     */
    @Override
    public void onResume() {
        super.onResume();
        proceedInPausing = false;
        if (mAppBarLayout != null) {
            mAppBarLayout.addOnOffsetChangedListener(this);
        }

        if (VideoManager.getInstance(CMGApplication.context).isAdPlaying() && pageVisible) {
            videoManager.resume();
            // HideVideoToolBar is posted together with the resumed ad.
            EventBus.getDefault().post(new HideVideoToolBar());
        }

        if (mHeaderItems != null && mHeaderItems.size() > 0) {
            if (mHeaderItems.get(0) instanceof IMAHeaderStoryItem) {
                ((IMAHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).resume();
            } else if (mHeaderItems.get(0) instanceof VideoStoryItem) {
                ((VideoHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).resume();
            }
        }

        ControlWebviewEvent controlWebviewEvent = new ControlWebviewEvent();
        controlWebviewEvent.setControlAction(0);
        controlWebviewEvent.setNativoAd(mItem.isNativoAd());
        EventBus.getDefault().post(controlWebviewEvent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Pauses and stops playback, destroys the video header holder and the TaboolaStoryItem,
     * unregisters the body and MMC header items, drops the header and app bar references and
     * leaves the EventBus, all before super.onDestroy.
     */
    @Override
    public void onDestroy() {
        if (isPlaying && !HomeActivity.isPVPOpen) {
            videoManager.pause();
        }

        EventBus.getDefault().post(new VideoEmbedPauseEvent());
        EventBus.getDefault().post(new StopVideoEvent());

        // Only a VideoStoryItem holder is paused and destroyed here; an IMA header item is left as
        // is.
        if (mHeaderItems.size() > 0 && mHeaderItems.get(0) instanceof VideoStoryItem) {
            ((VideoHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).pause();

            ((VideoHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).onDestroy();
        }

        // The flag tells subscribers that this unregister request comes from the story fragment.
        UnregisterVideoEvent event = new UnregisterVideoEvent();
        event.setFromSuperFragment(true);
        EventBus.getDefault().post(event);

        if (taboolaItem != null) {
            taboolaItem.destroy();
            taboolaItem = null;
        }

        // storyItem is null before any builder has run; the exception from that or from unregister
        // is swallowed.
        try {
            findStoryItem().unregister();
        } catch (Exception e) {
        }

        // false: unregisters only the header item and posts no UnregisterStoryItems.
        unregisterMMCA(false);

        mCollapsingHeader = null;

        mAppBarLayout = null;

        // The check avoids unregistering a subscriber that was never registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Forces the portrait restore without checking bIsLandscape.
     */
    @Subscribe
    public void onEvent(SuperStoryPortraitEvent superStoryPortraitEvent) {
        returnPortrait();
    }

    /**
     * Any scroll state change counts as a swipe: delay no longer collapses the app bar, and the
     * photo scrim is released.
     */
    @Subscribe
    public void onEvent(ScrollStateChangeEvent scrollStateChangeEvent) {
        swiped = true;
        releasePhotoScrim();
    }

    @Subscribe
    public void onEvent(VideoPauseEvent videoPauseEvent) {
        isPlaying = false;
        if (videoManager != null) {
            videoManager.pause();
        }
    }

    /**
     * Pauses both the video header holder and the shared manager, and marks the web event so delay
     * stops collapsing the app bar.
     */
    @Subscribe
    public void onEvent(WebSelection webSelection) {
        webEvent = true;
        if (mHeaderItems.size() > 0 && mHeaderItems.get(0) instanceof VideoStoryItem) {
            ((VideoHeaderViewHolder) mHeaderRecyclerView.getChildViewHolder(mHeaderRecyclerView.getChildAt(0))).pause();
        }
        if (videoManager != null) {
            videoManager.pause();
        }
    }

    /**
     * Rebuilds the MMC header for live playback with autoplay and tooltip off. mTopHeaderItems
     * must already hold an item, since set(0, ...) throws IndexOutOfBoundsException on an empty
     * list. isLiveVideoPlaying stays true until LiveVideoDestroyedEvent.
     */
    @Subscribe
    public void onEvent(LiveVideoLaunchEvent liveVideoLaunchEvent) {
        unregisterMMCA(false);
        isLiveVideoPlaying = true;
        isPlaying = false;
        mmcItems = StoryUtils.getMMCItems(mItem);
        MMCStoryItem item = StoryUtils.getMMCHeaderStoryItem(
                mItem,
                mmcItems,
                CMGApplication.context,
                false,
                false,
                pageVisible);
        mTopHeaderItems.set(0, item);
        // A new adapter and layout manager are attached rather than notifying the old adapter.
        mTopHeaderRecyclerViewAdapter = new StoryRecyclerViewAdapter(mTopHeaderItems);
        mTopHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTopHeaderRecyclerView.setAdapter(mTopHeaderRecyclerViewAdapter);
        mTopHeaderRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Jumps the body list back to the top; mLayoutManager exists only once onSuccess or
     * onSuccessWithTaboola has run.
     */
    @Subscribe
    public void onEvent(ResizeHeaderImageEvent topHeight) {
        mLayoutManager.scrollToPositionWithOffset(0, 0);
    }

    /**
     * Receives each emitted item in turn; concat keeps the order of its arguments, so the list
     * mirrors the builder's order.
     */
    private void onNext(Object item) {
        mStoryItems.add(item);
    }

    private void onNextWithTaboola(Object item) {
        mStoryItemsWithTaboola.add(item);
    }

    /**
     * Prints the message to standard output; items added before the failure stay in the list and
     * no adapter is built.
     */
    private void onFailure(Throwable throwable) {
        System.out.println(throwable.getMessage());
    }

    /**
     * Attaches the visible-page list; unlike onSuccess it builds neither the media header nor the
     * sticky decoration.
     */
    private void onSuccessWithTaboola() {
        mStoryRecyclerViewAdapter = new StoryRecyclerViewAdapter(mStoryItemsWithTaboola);
        mLayoutManager = new NotScrollingToFocusChildrenLinearLayoutManager(getActivity());
        // Number of items the layout manager prefetches when this list sits nested inside another
        // scrolling RecyclerView.
        mLayoutManager.setInitialPrefetchItemCount(6);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mStoryRecyclerViewAdapter);

    }

    /**
     * Timer callbacks for deep-link autoplay: the error and the single tick are ignored, and only
     * completion acts.
     */
    private void autoPlayError(Throwable throwable) {
    }

    private void autoPlayNext(Long onNext) {
    }

    /**
     * Completion of the one-second timer; the replay happens only if the fragment is still visible
     * by then.
     */
    private void autoPlay() {
        if (isVisible()) {
            replayVideo(true);
        }
    }

    /**
     * Builds the media header once per alreadyAddedTopImage reset, then always attaches the body
     * adapter and sticky decoration. A story with isNativoAd false gets an MMCStoryItem header;
     * one with isNativoAd true gets an image header at the front of a body list instead.
     */
    private void onSuccess() {
        if (!alreadyAddedTopImage) {
            alreadyAddedTopImage = true;
            if (!mItem.isNativoAd()) {
                mmcItems = StoryUtils.getMMCItems(mItem);
                MMCStoryItem item = StoryUtils.getMMCHeaderStoryItem(
                        mItem,
                        mmcItems,
                        CMGApplication.context,
                        false,
                        false,
                        pageVisible);
                // Added only when the media list is non-null, so mTopHeaderItems can stay empty.
                if (mmcItems != null) {
                    mTopHeaderItems.add(item);
                }
            } else {
                String imageUrl = StoryUtils.getImageUrl(mItem);
                ImageHeaderStoryItem imageHeaderStoryItem = StoryUtils.getImageHeaderStoryItem(mItem, imageUrl);
                // A null or empty image URL adds no image header.
                if (imageUrl != null && !imageUrl.equals("")) {
                    // The image header goes into the list that matches the current pageVisible.
                    if (!pageVisible) {
                        mStoryItems.add(0, imageHeaderStoryItem);
                    } else {
                        mStoryItemsWithTaboola.add(0, imageHeaderStoryItem);
                    }
                }
            }
            // DisplayAutoPlay is posted only when autoplay is off, the app was not opened from a
            // deep link and the story has videos.
            if (!UserPreference.INSTANCE.didComeFromDeepLink() && getActivity() != null && !Utils.shouldAutoPlay(getActivity()) &&
                    mItem != null && mItem.getVideos() != null && !mItem.getVideos().isEmpty()) {
                EventBus.getDefault().post(new DisplayAutoPlay());
            }

            // A story with no videos and no images gets no header: a copy of its params with
            // height 0 is set. Both lists must be non-null here.
            if (mItem.getVideos().size() == 0 && mItem.getImages().size() == 0) {
                CollapsingToolbarLayout.LayoutParams oldParams = new CollapsingToolbarLayout.LayoutParams(mTopHeaderRecyclerView.getLayoutParams());
                oldParams.height = 0;
                mTopHeaderRecyclerView.setLayoutParams(oldParams);
                mTopHeaderRecyclerView.requestLayout();
            } else {
                mTopHeaderRecyclerViewAdapter = new StoryRecyclerViewAdapter(mTopHeaderItems);
                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                mTopHeaderRecyclerView.setLayoutManager(manager);
                mTopHeaderRecyclerView.setAdapter(mTopHeaderRecyclerViewAdapter);
            }
        }

        mStoryRecyclerViewAdapter = new StoryRecyclerViewAdapter(mStoryItems);
        mLayoutManager = new NotScrollingToFocusChildrenLinearLayoutManager(getActivity());
        mLayoutManager.setInitialPrefetchItemCount(6);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mStoryRecyclerViewAdapter);

        // Forwards a click on the sticky header as a tap in the middle of the top ad banner.
        StickyBannerClickCallback clickCallback = new StickyBannerClickCallback() {
            @Override
            public void clickPerformed() {
                // Nothing is sent when the banner holds no ad view.
                if (topAdBanner.getAdView() == null) {
                    return;
                }

                // The down event's time is 100 ms after its down time.
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis() + 100;
                // Integer division happens before the float conversion: a 321 by 50 ad gives x =
                // 160.0 and y = 25.0, its centre.
                float x = topAdBanner.getAdView().getMeasuredWidth() / 2;
                float y = topAdBanner.getAdView().getMeasuredHeight() / 2;
                int metaState = 0;

                MotionEvent motionEvent = MotionEvent.obtain(
                        downTime,
                        eventTime,
                        MotionEvent.ACTION_DOWN,
                        x,
                        y,
                        metaState
                );
                // A down followed by an up at the same point makes the ad view handle it as a tap.
                topAdBanner.getAdView().dispatchTouchEvent(motionEvent);

                MotionEvent motionEvent1 = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis() + 100,
                        MotionEvent.ACTION_UP,
                        x,
                        y,
                        metaState
                );
                topAdBanner.getAdView().dispatchTouchEvent(motionEvent1);
            }
        };

        // Position 1 is the only header position, the slot where the visible builder puts
        // topAdBanner; the decoration also receives 1 and the click callback.
        mRecyclerView.addItemDecoration(new HeaderItemDecoration(mRecyclerView, new HeaderItemDecoration.StickyHeaderInterface() {

            // Cached snapshot of the ad view, drawn into the sticky slot.
            Bitmap bitmap;
            private boolean hasAd = false;

            // Walks back from itemPosition to the nearest header. As only position 1 is a header,
            // every position from 1 up maps to 1 and position 0 maps to 0: for 5 it checks 5, 4,
            // 3, 2, 1 and returns 1; for 0 the loop ends at -1 and the default 0 is returned.
            @Override
            public int getHeaderPositionForItem(int itemPosition) {
                int headerPosition = 0;
                do {
                    if (isHeader(itemPosition)) {
                        headerPosition = itemPosition;
                        break;
                    }
                    itemPosition -= 1;
                } while (itemPosition >= 0);
                return headerPosition;
            }

            @Override
            public int getHeaderLayout(int headerPosition) {
                // Every header uses the same sticky ad layout.
                return R.layout.sticky_ad_layout;
            }

            // At position 1 with a banner it draws a snapshot of the ad into the sticky holder and
            // sets HomeActivity.topAdIsSticky, hiding the PVP drag on the change to sticky.
            // Otherwise it clears the flag and shows the drag again on the change back, except
            // within a second of returning to portrait.
            @Override
            public void bindHeaderData(View header, int headerPosition) {

                if (headerPosition == 1 && topAdBanner != null) {
                    LinearLayout adHolder = header.findViewById(R.id.sticky_holder);
                    AdManagerAdView adView = topAdBanner.getAdView();
                    if (adView == null || (adView.getMeasuredWidth() <= 0 || adView.getMeasuredHeight() <= 0)) {
                        //prevents showing a junk sticky ad when the ad doesn't exist
                    } else {
                        // The snapshot is redrawn when none exists or the ad is not sticky yet, so
                        // it is refreshed each time the ad becomes sticky and reused while it
                        // stays sticky.
                        if (bitmap == null || !HomeActivity.topAdIsSticky) {
                            // Measuring unconstrained and laying out at the origin gives the view
                            // its natural size, so it draws fully into a bitmap of that size.
                            adView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                            bitmap = Bitmap.createBitmap(adView.getMeasuredWidth(), adView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);

                            adView.layout(0, 0, adView.getMeasuredWidth(), adView.getMeasuredHeight());
                            adView.draw(canvas);
                        }

                        // The snapshot is shown as an ImageView rather than by moving the ad view
                        // out of the list.
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        ImageView img = new ImageView(getActivity());

                        img.setImageDrawable(drawable);
                        adHolder.addView(img);
                        if (getActivity() instanceof HomeActivity) {
                            if (!HomeActivity.topAdIsSticky) {
                                ((HomeActivity) getActivity()).showPVPDrag(false);
                            }
                        }
                        HomeActivity.topAdIsSticky = true;
                    }

                } else {
                    // Skips the reset right after rotation so that relayout does not flip the
                    // sticky state.
                    if (cameBackFromPortrait) {
                        return;
                    }
                    if (getActivity() instanceof HomeActivity) {
                        if (HomeActivity.topAdIsSticky) {
                            ((HomeActivity) getActivity()).showPVPDrag(true);
                        }
                    }
                    HomeActivity.topAdIsSticky = false;
                }
            }

            @Override
            public boolean isHeader(int itemPosition) {
                return itemPosition == 1;
            }

        }, 1, clickCallback));

    }

    private String getScriptDomain(CoreItem item) {

        String scriptDomain = "";

        try {
            URI uri = new URI(item.getLink());
            scriptDomain = uri.getScheme() + "://" + uri.getHost();
        } catch (Exception e) {
            scriptDomain = "https://www." + siteDomain;
        }

        return scriptDomain;
    }

    /**
     * Builds the visible-page sequence: byline, topAdBanner unless isNativoAd, body, ApStoryItem
     * when Utils.isAPStory, then related stories, AdStoryItem and taboolaItem unless isNativoAd.
     * Every item is constructed here on the calling thread; subscribeOn only moves the emission to
     * an io thread.
     */
    private Observable<Object> loadStoryItemsWithTaboola() {
        // Both lists are cleared, so a rebuild starts empty instead of appending.
        mStoryItems.clear();
        mStoryItemsWithTaboola.clear();

        String text = mItem.getFull_text();
        // E.g. dateline ATLANTA gives <b>ATLANTA - </b>; a null dateline is concatenated as the
        // text null.
        String dateline = "<b>" + mItem.getDateline() + " - </b>";
        boolean isNativoAd = mItem.isNativoAd();


        BylineStoryItem bylineStoryItem = new BylineStoryItem(
                mItem.getTitle(),
                StoryUtils.getAuthor(mItem),
                StoryUtils.getPublishedDate(getActivity(),mItem),
                dateline,
                isNativoAd);

        if (dateline != null) {
            // substring(3) drops the three characters of <p> so the dateline lands inside the
            // first paragraph: <p>Hello becomes <p><b>ATLANTA - </b>Hello, and Hello becomes
            // <b>ATLANTA - </b>Hello. getFull_text must be non-null.
            if (text.startsWith("<p>")) {
                text = "<p>" + dateline + text.substring(3);
            } else {
                text = dateline + text;
            }
        }

        // Body item made from the dated text, the guid and the script domain of the link; the
        // second argument is null.
        storyItem = new StoryItem(
                text,
                null,
                mItem.getGuid(),
                getScriptDomain(mItem));

        if (Utils.isAPStory(mItem)) {
            if (isNativoAd) {
                return Observable.concat(
                        Observable.just(bylineStoryItem),
                        Observable.just(storyItem),
                        Observable.just(new ApStoryItem()));
            }

            taboolaItem = new TaboolaStoryItem(mItem);
            // topAdBanner lands at position 1, which the sticky decoration treats as its header.
            topAdBanner = new AdBannerStoryItem(mItem.getAd_tag(), getActivity(), R.color.main_background);

            return Observable.concat(
                    Observable.just(bylineStoryItem),
                    Observable.just(topAdBanner),
                    Observable.just(storyItem),
                    Observable.just(new ApStoryItem()),
                    Observable.just(new RelatedStoriesItem(mItem.getRelated_content())),
                    Observable.just(new AdStoryItem(mItem.getAd_tag(), mItem.getCanonical_url())),
                    Observable.just(taboolaItem));
        }


        if (isNativoAd) {
            return Observable.concat(
                    Observable.just(bylineStoryItem),
                    Observable.just(storyItem));
        }

        taboolaItem = new TaboolaStoryItem(mItem);
        topAdBanner = new AdBannerStoryItem(mItem.getAd_tag(), getActivity(), R.color.main_background);

        return Observable.concat(
                Observable.just(bylineStoryItem),
                Observable.just(topAdBanner),
                Observable.just(storyItem),
                Observable.just(new RelatedStoriesItem(mItem.getRelated_content())),
                Observable.just(new AdStoryItem(mItem.getAd_tag(), mItem.getCanonical_url())),
                Observable.just(taboolaItem));
    }

    /**
     * Set only by loadStoryItemsWithTaboola for stories with isNativoAd false; read by the sticky
     * click callback and the header binder.
     */
    AdBannerStoryItem topAdBanner;

    /**
     * Builds the hidden-page sequence without ad items: byline, body, ApStoryItem when
     * Utils.isAPStory, then related stories. Only mStoryItems is cleared, and the byline's last
     * argument here is false whatever the story.
     */
    private Observable<Object> loadStoryItemsSansTaboola() {
        mStoryItems.clear();

        String text = mItem.getFull_text();

        String dateline = "<b>" + mItem.getDateline() + " - </b>";

        BylineStoryItem bylineStoryItem = new BylineStoryItem(
                mItem.getTitle(),
                StoryUtils.getAuthor(mItem),
                StoryUtils.getPublishedDate(getActivity(), mItem), dateline, false);

        if (dateline != null) {
            if (text.startsWith("<p>")) {
                text = "<p>" + dateline + text.substring(3);
            } else {
                text = dateline + text;
            }
        }

        storyItem = new StoryItem(text, null, mItem.getGuid(), getScriptDomain(mItem));

        if (Utils.isAPStory(mItem)) {
            return Observable.concat(Observable.just(bylineStoryItem), Observable.just(storyItem), Observable.just(new ApStoryItem()), Observable.just(new RelatedStoriesItem(mItem.getRelated_content())));
        }

        return Observable.concat(
                Observable.just(bylineStoryItem),
                Observable.just(storyItem),
                Observable.just(new RelatedStoriesItem(mItem.getRelated_content())));
    }

    /**
     * Lets the next onSuccess rebuild the media header and swaps in a fresh MMC header with
     * autoplay off right away.
     */
    @Subscribe
    public void onEvent(ResetVideo resetVideo) {
        alreadyAddedTopImage = false;
        resetHeader();
    }

    /**
     * Inserts an IMA header at index 0, pushing earlier items down, and shows the video header
     * list with a new adapter; the ad tag comes from AdsManager with an empty second argument and
     * false.
     */
    @Subscribe
    public void onEvent(SwitchToIMAVideoEvent event) {
        isPlaying = true;
        IMAHeaderStoryItem item = new IMAHeaderStoryItem(AdsManager.getVideoPreRollAdTag(
                CMGApplication.context,
                "",
                false));
        mHeaderItems.add(0, item);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        StoryRecyclerViewAdapter adapter = new StoryRecyclerViewAdapter(mHeaderItems);
        mHeaderRecyclerView.setLayoutManager(manager);

        mHeaderRecyclerView.setAdapter(adapter);
        mHeaderRecyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered on the main thread; only records that the user has interacted with mute.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReplayVideoEvent replayVideoEvent) {
        if (CMGApplication.context != null) {
            VideoManager.getInstance(CMGApplication.context).setHasUserInteractedWithMute(true);
        }
    }

    /**
     * Opens the system chooser with a text/plain share carrying the title as subject and the link
     * as text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShareEvent shareEvent) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, mItem.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, mItem.getLink());

        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Plays the first entry of HomeActivity.coreItems as live video through its DAI URL; nothing
     * happens when that list is empty.
     */
    @Subscribe
    public void onEvent(WatchLiveEvent watchLiveEvent) {
        if (HomeActivity.coreItems.size() > 0) {
            CoreItem coreItem = HomeActivity.coreItems.get(0);
            VideoSelection liveSelection = VideoSelection.newInstance(
                    coreItem.getDaiUrl(),
                    coreItem.getTitle(),
                    false,
                    null,
                    false,
                    null);
            liveSelection.setItem(coreItem);
            EventBus.getDefault().post(liveSelection);
        }
    }

    /**
     * Opens the gallery for this story by posting a PhotoSelection built from it.
     */
    @Subscribe
    public void onEvent(NavigateToPhotoGalleryEvent event) {
        EventBus.getDefault().post(PhotoSelection.newInstance(mItem, null, mItem.getTitle(), mItem.getAd_tag()));
    }

    /**
     * Unsticking is skipped in landscape, where the header stays pinned.
     */
    @Subscribe
    public void onEvent(MMCUnstickHeaderEvent event) {
        if(!bIsLandscape) {
            unstickMMCHeader();
        }
    }

    /**
     * Collapses the photo scrim, and in landscape also pins the header. Handlers without a thread
     * mode run on the posting thread, so the view update goes through runOnUiThread.
     */
    @Subscribe
    public void onEvent(MMCPhotoCollapseEvent event) {
        releasePhotoScrim();
        if (bIsLandscape) {
            AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) mCollapsingHeader.getLayoutParams();
            headerParams.setScrollFlags(0);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCollapsingHeader.setLayoutParams(headerParams);
                }
            });
        }
    }

    @Subscribe
    public void onEvent(MMCVideoCollapseEvent event) {
        restoreScrim();
    }

    /**
     * Gives the MMC toolbar its density-based height back and unpins the header, both on the UI
     * thread. getActivity must be non-null here, although densityCheck itself copes with a
     * detached fragment.
     */
    private void restoreScrim() {
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) mMMCToolbar.getLayoutParams();
        layoutParams.height = densityCheck();

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMMCToolbar.setLayoutParams(layoutParams);
                unstickMMCHeader();
            }
        });
    }

    /**
     * Maps screen density to a fixed toolbar height written straight into LayoutParams.height, so
     * in pixels: 2.625 falls in the 2 band and gives 80, 3.0 gives 120, 4.0 gives 130, and
     * anything below 0.75, or a detached fragment, gives 0.
     */
    private int densityCheck() {
        if (getActivity() == null) {
            return 0;
        }
        float density = getResources().getDisplayMetrics().density;

        if (density >= 3.5) {
            return 130;
        } else if (density >= 3) {
            return 120;
        } else if (density >= 2) {
            return 80;
        } else if (density >= 1.5) {
            return 60;
        } else if (density >= 1) {
            return 40;
        } else if (density >= .75) {
            return 30;
        }

        return 0;
    }

    /**
     * Shrinks the MMC toolbar to 0 height and removes a pending run of delay. The height is
     * written to the live params before the activity check, and setLayoutParams runs on the UI
     * thread only while attached.
     */
    private void releasePhotoScrim() {
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) mMMCToolbar.getLayoutParams();
        layoutParams.height = 0;
        handler.removeCallbacks(delay);

        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMMCToolbar.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Lets the collapsing header scroll with the content and collapse to its minimum height;
     * makeStorySticky undoes this by setting the flags to 0. The params are not applied when the
     * fragment is detached.
     */
    public void unstickMMCHeader() {
        AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) mCollapsingHeader.getLayoutParams();
        headerParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCollapsingHeader.setLayoutParams(headerParams);
            }
        });
    }

    /**
     * Decides how a player click affects the header. In portrait a position below 1 clears swiped
     * and webEvent, allows rotation and pins the header, while a higher position only allows
     * rotation. In landscape position 0 marks playing and hides the MMC controls; a higher
     * position shows them when there are several media items, allows rotation and pins the header.
     * Live playback and an open PVP skip the pinning.
     */
    @Subscribe
    public void onEvent(MMCVideoPlayerClick click) {
        boolean hasVideos = mItem != null && mItem.getVideos() != null && mItem.getVideos().size() > 0;
        boolean liveVideoPlaying = VideoManager.getInstance(getContext()).isLiveVideo();
        // Returns at once when the story has no videos while a live video plays in the open PVP,
        // and for picture-in-picture clicks.
        if (!hasVideos && liveVideoPlaying && HomeActivity.isPVPOpen) {
                return;
        }

        if (click.isPIPEvent) {
            return;
        }

        if (bIsLandscape && click.getPosition() < 1) {
            isPlaying = true;
            // Runs on the handler's looper; a missing adapter or a non-MMC item 0 throws, and the
            // exception is swallowed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ((MMCStoryItem) mTopHeaderRecyclerViewAdapter.getItem(0)).hideMMCControls(true);
                    } catch (Exception e) {
                    }
                }
            });
            return;
        } else if (bIsLandscape && click.getPosition() > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                            if (StoryUtils.getMMCItems(mItem).size() > 1) {
                                ((MMCStoryItem) mTopHeaderRecyclerViewAdapter.getItem(0)).hideMMCControls(false);
                            }
                    } catch (Exception e) {
                    }
                }
            });
        } else if (bIsLandscape) {
            return;
        } else {
            if (click.getPosition() < 1) {
                swiped = false;
                webEvent = false;
            }
        }

        // Reached by portrait clicks and by landscape clicks past the first position.
        Utils.allowRotation(getActivity(), true);

        if (click.getPosition() > 0 && !bIsLandscape) {
            return;
        }

        if (isLiveVideoPlaying) {
            return;
        }

        if (HomeActivity.isPVPOpen) {
            return;
        }
        makeStorySticky();

    }

    /**
     * Marks the video as playing and sets the collapsing header's scroll flags to 0 so it stays
     * pinned; applying that and hiding the MMC controls run on the UI thread. getActivity must be
     * non-null.
     */
    private void makeStorySticky() {
        isPlaying = true;
        AppBarLayout.LayoutParams headerParams = (AppBarLayout.LayoutParams) mCollapsingHeader.getLayoutParams();
        headerParams.setScrollFlags(0);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCollapsingHeader.setLayoutParams(headerParams);
                // A missing adapter or non-MMC item 0 throws here; the exception is logged and the
                // pinning still applies.
                try {
                    ((MMCStoryItem) mTopHeaderRecyclerViewAdapter.getItem(0)).hideMMCControls(true);

                } catch (Exception e) {
                    Log.i("Click Exception", "Click on a non-mmc page");
                }
            }
        });
    }

    /**
     * showingAd true also marks the page hidden and unregisters the body item, swallowing failures
     * such as a null storyItem; the EventBus registration is dropped in both cases.
     */
    public void unregisterFromEventBus(boolean showingAd) {
        if (showingAd) {
            pageVisible = false;
            try {
                findStoryItem().unregister();
            } catch (Exception e) {

            }
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Guarded because EventBus throws when the same subscriber registers twice.
     */
    public void registerToEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Does nothing before the fragment is added. Items are emitted on an io thread and the
     * callbacks run on the main thread, where the adapters are attached.
     */
    private void init() {
        if (!isAdded()) {
            return;
        }

        // Visibility chooses the loader and the list it fills. Each loader clears the list it
        // fills first.
        if (pageVisible) {
            loadStoryItemsWithTaboola().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onNextWithTaboola, this::onFailure, this::onSuccessWithTaboola);
        } else {
            if (loadStoryItemsSansTaboola() != null) {
                loadStoryItemsSansTaboola().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onNext, this::onFailure, this::onSuccess);
            }
        }
    }

    /**
     * Calls unregisiter on the MMC header at index 0; the cast holds for each item this class
     * places there. showingAd true also posts UnregisterStoryItems.
     */
    private void unregisterMMCA(boolean showingAd) {
        if (mTopHeaderItems != null && !mTopHeaderItems.isEmpty()) {
            MMCStoryItem item = (MMCStoryItem) mTopHeaderItems.get(0);

            if (item != null) {
                item.unregisiter();
            }
        }
        if (showingAd) {
            EventBus.getDefault().post(new UnregisterStoryItems());
        }
    }

    /**
     * Pins the header, rebuilds the MMC header with autoplay on and the given tooltip flag, then
     * clears the deep-link autoplay request so it fires once. mTopHeaderItems must hold an item at
     * index 0.
     */
    private void replayVideo(boolean displayTooltip) {
        isPlaying = true;
        makeStorySticky();
        mmcItems = StoryUtils.getMMCItems(mItem);

        MMCStoryItem item = StoryUtils.getMMCHeaderStoryItem(
                mItem,
                mmcItems,
                CMGApplication.context,
                true,
                displayTooltip,
                pageVisible);

        mTopHeaderItems.set(0, item);

        mTopHeaderRecyclerViewAdapter = new StoryRecyclerViewAdapter(mTopHeaderItems);
        mTopHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mTopHeaderRecyclerView.setAdapter(mTopHeaderRecyclerViewAdapter);
        mTopHeaderRecyclerViewAdapter.notifyDataSetChanged();

        DeepLinkManager.getInstance().setDeepLinkAutoPlayVOD(false);
    }

    /**
     * Clears isPlaying, then pauses a header that is item 0 of mStoryItems, picking the holder
     * class from its item type; other types, or a list without a HeaderStoryItem first, do nothing
     * more. The holder comes from the list's child 0, which must be on screen.
     */
    private void pauseVideo() {
        int viewType;
        RecyclerView.ViewHolder holder;
        isPlaying = false;
        if (mStoryItems.size() > 0 && mStoryItems.get(0) instanceof HeaderStoryItem) {
            viewType = ((HeaderStoryItem) mStoryItems.get(0)).getItemType();
        } else {
            return;
        }
        switch (viewType) {
            case 1: // IMA header
                holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(0));
                ((IMAHeaderViewHolder) holder).pause();
                break;

            case 2: // video header
                holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(0));
                ((VideoHeaderViewHolder) holder).pause();
                break;
        }
    }

    @Subscribe
    public void onEvent(StoryPageLoadedEvent storyPageLoadedEvent) {
        getActivity();
    }

    /**
     * A live stream keeps isPlaying unchanged when a video ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VideoEndedEvent event) {
        if (isLiveVideoPlaying) {
            return;
        }

        isPlaying = false;
    }

    /**
     * Ends the live state, so player clicks can pin the header again.
     */
    @Subscribe
    public void onEvent(LiveVideoDestroyedEvent liveVideoDestroyedEvent) {
        isLiveVideoPlaying = false;
    }

    public void resetHeader() {
        destroyVideoHeader();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {

    }

    public void retractVideo()
    {

    }

    /**
     * Acts only when a media header exists and the story has videos: stops the player unless the
     * PVP owns it and swaps in a fresh MMC header with autoplay and tooltip off.
     */
    private void destroyVideoHeader() {
        if (mTopHeaderItems.size() > 0 && mItem.getVideos().size() > 0) {
            if (videoManager != null && !HomeActivity.isPVPOpen) {
                videoManager.stopPlayer();
            }
            mmcItems = StoryUtils.getMMCItems(mItem);

            MMCStoryItem item = StoryUtils.getMMCHeaderStoryItem(
                    mItem,
                    mmcItems,
                    CMGApplication.context,
                    false,
                    false,
                    pageVisible);

            mTopHeaderItems.set(0, item);

            mTopHeaderRecyclerViewAdapter = new StoryRecyclerViewAdapter(mTopHeaderItems);
            mTopHeaderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mTopHeaderRecyclerView.setAdapter(mTopHeaderRecyclerViewAdapter);
            mTopHeaderRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    public static String getViewId(CoreItem coreItem) {
        String id = "";

        if (coreItem != null) {
            try {
                String finalUrl = coreItem.getCanonical_url() != null && !coreItem.getCanonical_url().isEmpty() ?
                        coreItem.getCanonical_url() : coreItem.getLink();

                id = new URL(finalUrl).getPath();
            } catch (Exception e) {

            }
        }

        return id;
    }

    /**
     * Null strings become empty before the view is reported together with the scroller's scroll
     * offset and sizes.
     */
    public static void trackWithChartbeat(RecyclerView scroller, String viewId, String title, String author, String category) {

        if (title == null) {
            title = "";
        }

        if (author == null) {
            author = "";
        }

        if (category == null) {
            category = "";
        }

        Tracker.trackView(CMGApplication.context, viewId, title, scroller.getScrollY(), scroller.getMeasuredHeight(), scroller.getHeight(), scroller.getWidth());
        Tracker.setSections(category);
        Tracker.setAuthors(author);
    }

    /**
     * Reports a page view whose id is the domain_name resource joined with the view id, cut to at
     * most its first three slash-separated segments. If domain_name were example.com,
     * /news/local/story becomes example.com/news/local/story/, splits into example.com, news,
     * local, story and yields example.com/news/local; a view id of / yields example.com alone.
     * Title, category and author are lowercased.
     */
    public static void trackWithChartbeatNoScroller(String viewId, String title, String author, String category) {

        if (title == null) {
            title = "";
        }

        if (author == null) {
            author = "";
        }

        if (category == null) {
            category = "";
        }

        // Ensure the viewId ends with a / to prevent empty url segments in following block.
        if (viewId != null && !viewId.endsWith("/")) {
            viewId = viewId + "/";
        }

        String newViewId = "";
        String[] urlSegments = (CMGApplication.context.getString(R.string.domain_name) + viewId).split("/");
        final int LEVELS = Integer.min(3, urlSegments.length);

        for (int i = 0; i < LEVELS; i++) {
            // The last kept segment, either the third or the final one, gets no trailing slash.
            if (i == 2 || i  == (urlSegments.length - 1)) {
                newViewId += urlSegments[i];
            } else {
                newViewId += (urlSegments[i] + "/");
            }
        }

        viewId = newViewId;

        // Kept so untrackLastChartbeat can close this view later.
        lastChartbeatId = viewId;

        Tracker.setSubdomain(CMGApplication.context.getString(R.string.domain_name));
        Tracker.trackView(CMGApplication.context, viewId, title.toLowerCase());
        Tracker.setSections(category.toLowerCase());
        Tracker.setAuthors(author.toLowerCase());
    }

    /**
     * Reports leaving the last view once and forgets it, so a second call does nothing.
     */
    public static void untrackLastChartbeat() {
        if (lastChartbeatId != null) {
            Tracker.userLeftView(lastChartbeatId);
            lastChartbeatId = null;
        }
    }

    /**
     * coreItem must be non-null here, since getTitle is called on it directly, even though
     * getViewId accepts null.
     */
    public static void sendChartbeat(CoreItem coreItem) {
        trackWithChartbeatNoScroller(getViewId(coreItem), coreItem.getTitle(), StoryUtils.getAuthor(coreItem), coreItem.getPrimary_category());
    }

    /** Enabled/Disable fullscreen mode */
    protected void enableFullScreen(boolean enabled) {
        // Toggles FLAG_FULLSCREEN on the host window; getActivity must be non-null.
        if(enabled) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Fills valuesMap for a video page; getContentVendor must be non-null, while author and title
     * go through Utils.toLowerCase.
     */
    private void initValuesMap() {
        valuesMap = new HashMap<String, String>();
        valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "video");
        valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), mItem.getContentId());
        valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(mItem.getPub_date()));
        valuesMap.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(mItem.getUpdateDate()));
        valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(), Utils.toLowerCase(mItem.getAuthor()));
        valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), mItem.getContentVendor().toLowerCase());
        valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(mItem.getVideoKeywords()));
        valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), Utils.toLowerCase(mItem.getTitle()));
        valuesMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
        //Site Format
        valuesMap.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), getResources().getString(R.string.gai_siteFormat));
    }

    @Override
    public String pageName() {
        // Empty when no story is set.
        return mItem!=null?mItem.getTitle():"";
    }

    /**
     * Builds a fresh article map on each call. A null title is replaced by an empty one on mItem
     * itself, and author, vendor and page type are added only when present; mItem must be non-null
     * on entry.
     */
    @Override
    public HashMap<String, String> getCdValues() {
        if(mItem.getTitle()==null){
            mItem.setTitle("");
        }
        valuesMap = new HashMap<String, String>();
        valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "article");
        valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), mItem.getContentId());
        valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(mItem.getPub_date()));
        valuesMap.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(mItem.getUpdateDate()));
        if(mItem!=null&&mItem.getAuthor()!=null){
            valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(), mItem.getAuthor().toLowerCase());
        }
        if(mItem!=null&&mItem.getContentVendor()!=null){
            valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), mItem.getContentVendor().toLowerCase());
        }
        if(mItem!=null&&mItem.getContentType()!=null){
            valuesMap.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), mItem.getContentType());
        }
        valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), mItem.getContentId());
        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), mItem.getDatasource_source());
        valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(mItem.getContentKeywords()));
        valuesMap.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(), mItem.getDatasource_source());
        if(mItem.getTitle()!=null) {
            valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), mItem.getTitle().toLowerCase());
        } else {
            valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "");
        }
        return valuesMap;
    }

    @Override
    public String getPrimaryCategory() {
        // Falls back to uncategorized when no story is set or its category is empty; a story with
        // a null category throws.
        return mItem != null && !mItem.getPrimary_category().isEmpty() ? mItem.getPrimary_category() : "uncategorized";
    }

    /**
     * Null until a builder has run.
     */
    public StoryItem findStoryItem() {
        return storyItem;
    }
}
