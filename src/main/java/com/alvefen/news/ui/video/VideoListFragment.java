/*
 * Shows a vertical list of video sections and plays the chosen video in a video frame shared
 * through HomeActivity. onCreateView calls initNewsFeeds, which turns each item of the first
 * navigation section into one VideoSubList in onNext. Its onCompleted then sets up the adapter,
 * resolves any deep link or data source to a row and column, and starts playback after a delay.
 * The selection lives in currentSelectedRowPosition and currentSelectedVideoPosition, which
 * findDataSource, findVideo, getExistingRowCol, playItem and the EventBus handlers all read and
 * rewrite. Those handlers are registered between onAttach and onDetach. playItem goes through
 * getVideo, which may fetch videos first, to injectVideoFragment, which hands a URL or id to
 * VideoManager; orientation and picture-in-picture events switch between a full-screen video
 * layout and the list with its toolbar.
 */
package com.alvefen.news.ui.video;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivavik.arcvideo.views.ArcVideoFrame;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.VideoSubList;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.events.AdLayoutSizeChangeEvent;
import com.alvefen.news.events.AnimateLiveIconEvent;
import com.alvefen.news.events.AutoplayVideoEvent;
import com.alvefen.news.events.ClosedPipEvent;
import com.alvefen.news.events.NavigateToHomeEvent;
import com.alvefen.news.events.OrientationChange;
import com.alvefen.news.events.PipEvent;
import com.alvefen.news.events.RefreshToolBarEvent;
import com.alvefen.news.events.ResetAdLoadBoolEvent;
import com.alvefen.news.events.ShowFullScreenVideoListEvent;
import com.alvefen.news.events.VideoListSVEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.events.VideoPauseEvent;
import com.alvefen.news.events.VideoPlayingEvent;
import com.alvefen.news.events.VideoSelectionEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.PVPManager;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.home.PictureInPictureActivity;
import com.alvefen.news.utils.Utils;
import com.alvefen.news.views.SnappingLinearLayoutManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoListFragment extends BaseVideoFragment implements AdapterView.OnItemClickListener, ScreenViewAnalytics {

    // the fragment initialization parameters
    private static final String ARG_PARAM4 = "param4";
    /**
     * Bundle keys: param4 carries the ad tag, param5 the navigation item as JSON, param6 the
     * starting video position, param7 a deep-link video id, and param8 whether the list opens in
     * picture-in-picture.
     */
    private static final String ARG_PARAM5 = "param5";
    private static final String ARG_PARAM6 = "param6";
    private static final String ARG_PARAM7 = "param7";
    private static final String ARG_PICTURE_IN_PICTURE = "param8";
    /**
     * Substring looked for in an item's datasource name; a match makes getVideo treat the item as
     * playable and injectVideoFragment play it as a live stream.
     */
    private static final String LIVE_STREAM = "live_streams";
    public static final String TAG = "VideoListFragment";
    /**
     * Preference key for the last deep link: initNewsFeeds writes it when a new deep link arrives,
     * or otherwise reads it, and the ClosedPipEvent handler clears it.
     */
    public static final String VOD_DEEP_LINK_PREF = "vod deep link pref";
    /**
     * Stays null for the default list; then dataSourceName stays empty and pageName falls back to
     * "videos".
     */
    private NavigationModel.Item navigationItem = null;
    private String adTag;
    private RecyclerView recyclerView;
    private VideoListSectionAdapter rAdapter;
    private String dataSourceName = "";
    /**
     * Comes from the arguments or from a VideoSelectionEvent; a non-empty value in the arguments
     * sets forceAutoPlay in onCreate.
     */
    private String deepLinkVideoId;
    /**
     * Items of the first section of the video navigation model; findDataSource uses an item's
     * index here as the row index into sections, which holds as long as each item yields one
     * section in the same order.
     */
    private List<NavigationModel.Item> identifiersList;
    /**
     * One VideoSubList per navigation item, filled on the main thread by initNewsFeeds, plus any
     * synthetic rows that addDeepLinkRow appends at the end.
     */
    private List<VideoSubList> sections;
    private VideoFragment videoFragment;
    /**
     * Title given to the synthetic row built by addDeepLinkRow; when null or empty, "Notifications
     * video" is used.
     */
    public String deepLinkVodTitle = "";

    /**
     * Row index into sections of the selected or playing video; it may equal sections.size() for a
     * moment inside playItem, which then resets the page.
     */
    private int currentSelectedRowPosition = 0;

    /**
     * Index within the selected row; -1 (the default when no position argument is given) means
     * none was requested, which keeps onCompleted off its forced-play branch.
     */
    private int currentSelectedVideoPosition;

    /**
     * True when the video to play is not in the loaded sections; playItem then builds an ad-hoc
     * item from dataSource when one is set.
     */
    boolean usesExtraVideo = false;

    /**
     * Read by injectVideoFragment to play a plain item as live; it is cleared there after one use.
     */
    private boolean forceLive = false;
    private boolean forceAutoPlay = false;
    /**
     * Set through setPosition or setRefreshedVideoList before onCreate; it keeps the given
     * positions, skips the screen-view analytics and deep-link resolution, and makes onCompleted
     * only prepare row 0 and refresh the toolbar.
     */
    private boolean refreshedVideoList;
    private boolean startedInPIPMode;
    private DataSourceModel.DataSource dataSource;
    private VideoManager videoManager;
    private boolean inPipMode;

    /**
     * Deep link saved by an earlier launch, read only when no new one arrives; onCompleted appends
     * a row for it if no loaded video matches.
     */
    private String storedDeepLink;
    /**
     * Set on every ClosedPipEvent, including the ones the handler then ignores.
     */
    private boolean closedCalled;

    /**
     * Set after the first load so that the next AdLayoutSizeChangeEvent is used up without
     * scrolling the list.
     */
    private boolean justDidFirstAdLoad = false;

    public VideoListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param item - pass in desired nav item. Set to null for default
     * @param param4 - pass in desired ad tag param to differentiate multiple VideoListFragments sections.
     * @return A new instance of fragment VideoListFragment.
     */
    public static VideoListFragment newInstance(NavigationModel.Item item, String param4) {
        // A nav item is stored as JSON; a null item is written as the text "null", which Gson in
        // onCreate turns back into a null navigationItem.
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        String navItemStringVersion = new Gson().toJson(item);
        args.putString(ARG_PARAM5, navItemStringVersion);
        args.putString(ARG_PARAM4, param4);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the two-argument form, plus a starting video position that onCreate reads into
     * currentSelectedVideoPosition unless the list is a refresh.
     */
    public static VideoListFragment newInstance(NavigationModel.Item item, String param4, int position) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        String navItemStringVersion = new Gson().toJson(item);
        args.putString(ARG_PARAM5, navItemStringVersion);
        args.putString(ARG_PARAM4, param4);
        args.putInt(ARG_PARAM6, position);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Deep-link variant without a nav item; the explicit null in param5 leaves navigationItem and
     * dataSourceName unset in onCreate.
     */
    public static VideoListFragment newInstance(String param4, int position, String deepLinkVideoId) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM5, null);
        args.putString(ARG_PARAM4, param4);
        args.putInt(ARG_PARAM6, position);
        args.putString(ARG_PARAM7, deepLinkVideoId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * With no param6, onCreate reads the position as -1, so the deep-link lookup in onCompleted
     * decides what is selected.
     */
    public static VideoListFragment newInstance(String param4, String deepLinkVideoId) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM5, null);
        args.putString(ARG_PARAM4, param4);
        args.putString(ARG_PARAM7, deepLinkVideoId);
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Picture-in-picture variant: with no nav item or position, the list starts with position -1,
     * and onCreate skips the analytics call.
     */
    public static VideoListFragment newInstance(String param4, boolean inPipMode) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM4, param4);
        args.putBoolean(ARG_PICTURE_IN_PICTURE, inPipMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing param5 and the text "null" both leave navigationItem null.
            navigationItem = getArguments().getString(ARG_PARAM5) != null ? new Gson().fromJson(getArguments().getString(ARG_PARAM5), NavigationModel.Item.class) : null;
            adTag = getArguments().getString(ARG_PARAM4);
            // A refreshed list keeps the row and position already given by setPosition instead of
            // taking them from the arguments.
            if (!refreshedVideoList) {
                currentSelectedVideoPosition = getArguments().getInt(ARG_PARAM6, -1);
            }
            deepLinkVideoId = getArguments().getString(ARG_PARAM7, null);
            if (deepLinkVideoId != null && !deepLinkVideoId.isEmpty()) {
                forceAutoPlay = true;
            }
            startedInPIPMode = getArguments().getBoolean(ARG_PICTURE_IN_PICTURE, false);
            // A list opened in picture-in-picture (NavigationPresenter's) is in it from the start.
            inPipMode = startedInPIPMode;
        }

        // Refreshed and picture-in-picture lists send no screen view here; VideoListSVEvent can
        // send one later on request.
        if (getActivity() != null && !refreshedVideoList && !startedInPIPMode) {
            AnalyticsManager.getInstance(CMGApplication.context).sendScreenViewAnalytics(this);
        }

        // The nav item's identifier is what findDataSource later looks for in identifiersList.
        if (navigationItem != null) {
            dataSourceName = navigationItem.getDataSourceIdentifier();
        }
    }

    /**
     * Selects the row whose identifier equals dataSourceName and its first video; for example,
     * with identifiers [news, weather, sports] and the name "weather", row is 1 and video is 0.
     * With no match, both positions stay as they were and false is returned.
     */
    private boolean findDataSource() {
        boolean foundDataSource = false;
        if (identifiersList == null) {
            // Loaded lazily for calls that come before initNewsFeeds has set the list; only the
            // first navigation section counts.
            NavigationModel videoNavigationModel = ConfigurationManager.getInstance().getVideoListNavigationModel();
            if (videoNavigationModel != null) {
                identifiersList = videoNavigationModel.getSections().get(0).getItems();
            }
        }
        if (identifiersList == null) {
            return false;
        }
        // The first match wins because of the break, so a repeated identifier always selects its
        // lowest row.
        for (int i = 0; i < identifiersList.size(); i++) {
            if (identifiersList.get(i).getDatasourceIdentifier().equals(dataSourceName)) {
                foundDataSource = true;
                currentSelectedRowPosition = i;
                currentSelectedVideoPosition = 0;
                break;
            }
        }

        return foundDataSource;
    }

    /**
     * Finds the row and column of the first video that matches videoId and stores them in the
     * selection fields; null or empty input, or sections not yet created, returns false with the
     * selection untouched.
     */
    private boolean findVideo(String videoId) {
        boolean foundVideo = false;
        if (videoId != null && !videoId.isEmpty()) {
            if (sections != null) {
                int sectionIndex = 0;
                // When they contain '?', both the wanted id and each item's link are passed
                // through getUrlWithoutParameters, so both sides are compared in the same form; if
                // that call throws, the original string is kept.
                if (videoId.contains("?")) {
                    try {
                        videoId = VideoManager.getInstance(CMGApplication.getAppContext()).getUrlWithoutParameters(videoId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The label lets a match leave both the section loop and the item loop at once.
                loop1:
                for (VideoSubList sublist : sections) {
                    // A null sublist is skipped without advancing sectionIndex.
                    if (sublist == null) {
                        continue;
                    }
                    int videoIndex = 0;
                    for (CoreItem video : sublist.getVideoList()) {
                        String guid = video.getVideoLink();
                        if (guid != null) {
                            if (guid.contains("?")) {
                                try {
                                    guid = VideoManager.getInstance(CMGApplication.getAppContext()).getUrlWithoutParameters(guid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // A match is an equal link, a canonical URL or DAI URL that contains
                            // the id, or an equal guid; the checks run in that order and the first
                            // matching item wins.
                            if (guid != null)
                                if (guid.equals(videoId) ||
                                        (video.getCanonical_url() != null && video.getCanonical_url().contains(videoId)) ||
                                        (video.getDaiUrl() != null && video.getDaiUrl().contains(videoId)) ||
                                        (video.getGuid() != null && video.getGuid().equals(videoId))) {
                                    foundVideo = true;
                                    currentSelectedRowPosition = sectionIndex;
                                    currentSelectedVideoPosition = videoIndex;
                                    // A video found in the loaded sections needs no ad-hoc item in
                                    // playItem.
                                    usesExtraVideo = false;
                                    break loop1;
                                }
                        }
                        // Items with a null link still advance videoIndex, so the index stays the
                        // item's real position in the list.
                        videoIndex++;
                    }
                    sectionIndex++;
                }
            }
        } else {
            return false;
        }

        return foundVideo;
    }

    @Subscribe
    public void onEvent(VideoListSVEvent event) {
        // Refreshes the data source name before the screen view, since the nav item is what
        // pageName reports.
        if (navigationItem != null) {
            dataSourceName = navigationItem.getDataSourceIdentifier();
        }
        AnalyticsManager.getInstance(CMGApplication.context).sendScreenViewAnalytics(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Kept for the adapter, scrolling and the layout changes between full screen and list.
        recyclerView = v.findViewById(R.id.list);

        // Has to be set before initNewsFeeds, since the loading callbacks use videoManager.
        videoManager = VideoManager.getInstance(CMGApplication.context);
        initNewsFeeds();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoFragment != null) {
            // videoFragment is only set to null in this class, so this branch runs only if it was
            // given a value elsewhere.
            videoFragment.resumeVideo();
        }

        // Rotation is allowed while the list is visible; loadSlateImage and onDestroy turn it off
        // again.
        Utils.allowRotation(getActivity(), true);
    }

    @Override
    public void onDestroy() {
        // Clears the flag that injectVideoFragment sets for videos played by id from this page.
        VideoManager.getInstance(CMGApplication.context).setIsFromVideoListPage(false);
        EventBus.getDefault().post(Events.SHOW_ACTION_BAR);
        Utils.allowRotation(getActivity(), false);
        if (videoFragment != null) {
            videoFragment.setRemoveCallback(null);
            videoFragment.onStop();
            try {
                videoFragment.onDestroy();
            } catch (Exception ignored) {

            }
        }
        // Ad views are emptied from the view holders that are attached now before the adapter is
        // killed; recycled holders that are not attached are not visited.
        if (rAdapter != null && recyclerView != null) {
            // CLEAR ALL AD VIEWS FROM TREE
            int childCount = recyclerView.getChildCount();
            for (int c = 0; c < childCount; c++) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(c));
                if (vh instanceof VideoListSectionAdapter.SubVideoListHolder) {
                    ((VideoListSectionAdapter.SubVideoListHolder) vh).adviewholder.removeAllViews();
                    ((VideoListSectionAdapter.SubVideoListHolder) vh).adviewholder = null;
                }
            }
            rAdapter.kill();
            rAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape with a videoFragment present triggers full screen, so the inner null
        // check always takes its first branch.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && videoFragment != null) { // landscape mode
            // In picture-in-picture the window is small, so a landscape change does not switch to
            // full screen.
            if (inPipMode) return;
            EventBus.getDefault().post(new OrientationChange());
            if (videoFragment != null) {
                hideToolBar();
                showFullScreenVideo();
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                recyclerView.setLayoutParams(params);
                FrameLayout.LayoutParams fullscreenParams = (FrameLayout.LayoutParams) getActivity().findViewById(R.id.full_screen_without_actionbar).getLayoutParams();
                fullscreenParams.setMargins(0, 0, 0, 0); //Sets the margin
                getActivity().findViewById(R.id.full_screen_without_actionbar).setLayoutParams(fullscreenParams);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//portrait mode
            showNormalScreen();
        }
    }

    /**
     * Shows the toolbar, logo and hamburger views and the support action bar; needs an attached
     * AppCompatActivity that has these view ids.
     */
    private void showToolBar() {
        if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).showActionBar(false);
        }
        Activity act = getActivity();
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.findViewById(R.id.my_awesome_toolbar).setVisibility(View.VISIBLE);
        act.findViewById(R.id.inAppLogo).setVisibility(View.VISIBLE);
        act.findViewById(R.id.hamburgerClickArea).setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * Posts a toolbar refresh tagged with this fragment's TAG, then hides the same views that
     * showToolBar shows; the footer bar is hidden only outside picture-in-picture, while weather
     * alerts are hidden in both cases.
     */
    private void hideToolBar() {
        RefreshToolBarEvent refreshToolBarEvent = new RefreshToolBarEvent("");
        refreshToolBarEvent.setCallingFragment(TAG);
        refreshToolBarEvent.setHideFooterBar(!inPipMode);
        refreshToolBarEvent.setHideWeatherAlertsBar(true);
        EventBus.getDefault().post(refreshToolBarEvent);
        Activity act = getActivity();
        act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        act.findViewById(R.id.my_awesome_toolbar).setVisibility(View.GONE);
        act.findViewById(R.id.inAppLogo).setVisibility(View.GONE);
        act.findViewById(R.id.hamburgerClickArea).setVisibility(View.GONE);
        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    private void showNormalScreen() {
        showToolBar();
    }

    /**
     * Hides the list and removes the margins of the container so the video can fill the screen.
     */
    private void showFullScreenVideo() {
        recyclerView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        FrameLayout.LayoutParams fullscreenParams = (FrameLayout.LayoutParams) getActivity().findViewById(R.id.full_screen_without_actionbar).getLayoutParams();
        fullscreenParams.setMargins(0, 0, 0, 0); //Sets the margin
        getActivity().findViewById(R.id.full_screen_without_actionbar).setLayoutParams(fullscreenParams);
    }

    @Subscribe
    public void onEvent(AutoplayVideoEvent autoplayVideoEvent) {
        // Plays the given position within the current row; if that is past the end of the row,
        // playItem moves on to the next row.
        rAdapter.playVideo(currentSelectedRowPosition, autoplayVideoEvent.getPosition());
    }

    @Subscribe
    public void onEvent(VideoSelectionEvent videoEvent) {

        String deepLinkVideoUrlFromDataSource = null;

        // With dataSource cleared, playItem cannot take its ad-hoc branch for this event; a deep
        // link missing from the list is played through a synthetic row instead.
        dataSource = null;

        // A selection made in landscape goes straight to the full-screen video layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showFullScreenVideo();
        }

        currentSelectedVideoPosition = videoEvent.getPosition();

        // The data source's DAI URL is taken only when both its base URL and its path are
        // non-empty.
        if (videoEvent.getDataSource() != null &&
                videoEvent.getDataSource().getBaseUrl() != null && !videoEvent.getDataSource().getBaseUrl().isEmpty() &&
                videoEvent.getDataSource().getPath() != null && !videoEvent.getDataSource().getPath().isEmpty()) {
            deepLinkVideoUrlFromDataSource = videoEvent.getDataSource().getDaiUrl();
        }

        boolean hasDeepLink = ((videoEvent.getVideoUrl() != null && !videoEvent.getVideoUrl().isEmpty()) || deepLinkVideoUrlFromDataSource != null);
        boolean hasDeepLinkDataSource = videoEvent.getDataSourceString() != null && !videoEvent.getDataSourceString().isEmpty();

        // A plain selection plays the event's row and position as given.
        if (!hasDeepLink && !hasDeepLinkDataSource) {
            playItem(videoEvent.getRow(), videoEvent.getPosition(), videoEvent.isAutoPlay(), videoEvent.isInit());
        } else {
            boolean foundVideo = false;

            // Lookup order: the data source's DAI URL, then base URL plus path, then the data
            // source name; without a DAI URL, base plus path is used when the event has no video
            // URL, and otherwise the video URL itself.
            if (hasDeepLink) {
                deepLinkVideoId = videoEvent.getVideoUrl();
                if (deepLinkVideoUrlFromDataSource != null && !deepLinkVideoUrlFromDataSource.isEmpty()) {
                    foundVideo = findVideo(deepLinkVideoUrlFromDataSource);
                    if (!foundVideo && videoEvent.getDataSource() != null) {
                        foundVideo = findVideo(videoEvent.getDataSource().getBaseUrl() + videoEvent.getDataSource().getPath());
                        if (!foundVideo) {
                            dataSourceName = videoEvent.getDataSourceString();
                            if (dataSourceName != null) {
                                foundVideo = findDataSource();
                            }
                        }
                    }
                } else if (videoEvent.getDataSource() != null && videoEvent.getVideoUrl() == null) {
                    foundVideo = findVideo(videoEvent.getDataSource().getBaseUrl() + videoEvent.getDataSource().getPath());
                } else {
                    foundVideo = findVideo(videoEvent.getVideoUrl());
                }
            } else {
                dataSourceName = videoEvent.getDataSourceString();
                foundVideo = findDataSource();
            }

            // An ad tag from the event replaces the current one; an empty one is ignored.
            if (videoEvent.getAdTag() != null && !videoEvent.getAdTag().isEmpty()) {
                adTag = videoEvent.getAdTag();
            }

            // Negative positions, such as -1 from an event with no position, become 0 so that
            // playItem indexes a real item.
            if (currentSelectedVideoPosition < 0) {
                currentSelectedVideoPosition = 0;
            }

            if (currentSelectedRowPosition < 0) {
                currentSelectedRowPosition = 0;
            }

            // A video that is not found gets its own row at the end; with 4 loaded sections, the
            // new row is index 4 and is played at position 0.
            if (!foundVideo) {
                usesExtraVideo = true;
                addDeepLinkRow(deepLinkVideoId);
                currentSelectedRowPosition = sections.size() - 1;
                currentSelectedVideoPosition = 0;
            }

            playItem(currentSelectedRowPosition, currentSelectedVideoPosition, true, true);
        }
    }

    /**
     * Checks and moves the selection, then plays either an ad-hoc item built from dataSource or
     * the item at the selected row and position through getVideo.
     */
    private void playItem(int row, int position, boolean autoplay, boolean isInit) {
        // A play started by the user counts as a mute interaction, and this is set even when
        // nothing can be played.
        if (!autoplay) {
            videoManager.setHasUserInteractedWithMute(true);
        }

        if (sections == null || sections.isEmpty()) {
            return;
        }

        // On autoplay the row argument is ignored and the current row is kept; for example,
        // playItem(2, 1, true, …) while row 0 is selected plays row 0, item 1.
        if (!autoplay) {
            currentSelectedRowPosition = row;
        }

        // A row past the end wraps to the first section.
        if (currentSelectedRowPosition >= sections.size()) {
            currentSelectedRowPosition = 0;
        }

        // A position past the end of the row moves to the first item of the next row; for example,
        // row 1 with 3 videos and position 3 becomes row 2, position 0. If row 1 was the last row,
        // the row now equals sections.size() and the page is reset below.
        if (position >= sections.get(currentSelectedRowPosition).getVideoList().size()) {
            currentSelectedRowPosition++;
            position = 0;
        }

        if (autoplay) {
            recyclerView.smoothScrollToPosition(currentSelectedRowPosition);
        }
        currentSelectedVideoPosition = position;

        // The ad-hoc branch runs once, because usesExtraVideo is cleared; the item is built from
        // the data source's base URL plus path and its DAI URL, and it is played with the user
        // mute flag set.
        if (usesExtraVideo && dataSource != null) {
            usesExtraVideo = false;
            CoreItem coreItem = new CoreItem();
            coreItem.setShouldGetVideos(false);
            coreItem.setDatasource_source("");
            List<CoreVideo> coreVideoList = new ArrayList<>();
            CoreVideo coreVideo = new CoreVideo();
            String url = dataSource.getBaseUrl() + dataSource.getPath();
            coreVideo.setUrl(url);
            coreVideo.setProvider_id(dataSource.getDaiUrl());
            coreVideoList.add(coreVideo);
            coreItem.setVideos(coreVideoList);

            videoManager.setHasUserInteractedWithMute(true);
            injectVideoFragment(coreItem, null, true, true);
        } else {
            if (currentSelectedRowPosition < sections.size()) {
                getVideo(currentSelectedRowPosition, position, isInit, autoplay);
                if (rAdapter != null) {
                    rAdapter.showNowPlaying(currentSelectedRowPosition, position);
                    // The delayed scroll reads the field when it runs, so it follows the latest
                    // selection made during the 3 seconds.
                    new Handler().postDelayed(() -> {
                        recyclerView.smoothScrollToPosition(currentSelectedRowPosition);
                    }, 3000);
                    rAdapter.advanceScrollPosition(currentSelectedRowPosition, currentSelectedVideoPosition);
                }
            } else {
                resetVideoPage();
            }
        }
    }

    /**
     * Called from onCreateView to load all news feeds.
     */
    protected void initNewsFeeds() {
        // With no ad tag from the arguments, the default banner ad unit is used.
        if (adTag == null) {
            adTag = getActivity().getResources().getString(R.string.banner_ad_unit_id);
        }

        // Each call starts from an empty list, and sections are appended only by onNext and
        // addDeepLinkRow.
        sections = new ArrayList<>();
        final NavigationModel navigationModel = ConfigurationManager.getInstance().getVideoListNavigationModel();
        // Without a video navigation model, no loading starts and an error text view is built.
        if (navigationModel == null) {
            TextView textView = new TextView(getActivity());
            textView.setText("Could not load video list. This app is probably missing a Amplify json file in the config");
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            int marg = 16;
            params.setMargins(marg, marg, marg, marg);
            params.alignWithParent = true;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.black,null));
        } else {
            //convert artlist to 'sections' for adapter
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A new deep link is saved at once with commit; without one, the previous link is read
            // so that its row can be shown again.
            if (deepLinkVideoId != null) {
                sharedPref.edit().putString(VOD_DEEP_LINK_PREF, deepLinkVideoId).commit();
            } else {
                storedDeepLink = sharedPref.getString(VOD_DEEP_LINK_PREF, null);
            }

            identifiersList = navigationModel.getSections().get(0).getItems();
            // concatMap runs one data source request at a time and keeps the order of the items,
            // so the sections line up with identifiersList; the requests run on the io scheduler
            // and the results arrive on the main thread.
            Observable.from(navigationModel.getSections().get(0).getItems())
                    .concatMap(item -> MappingManager.getInstance().getStoriesWithHeadersByDatasource(item))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<List<CoreItem>>() {

                        @Override
                        public void onCompleted() {
                            // The adapter is created only after all sections have loaded; until
                            // then rAdapter is null.
                            rAdapter = new VideoListSectionAdapter(sections);
                            recyclerView.setLayoutManager(new SnappingLinearLayoutManager(CMGApplication.context, LinearLayoutManager.VERTICAL, false));
                            recyclerView.setAdapter(rAdapter);

                            // Deep-link and data source resolution is skipped for
                            // picture-in-picture and refreshed lists, which keep the positions
                            // they were given.
                            if (!startedInPIPMode && !refreshedVideoList) {
                                boolean foundDataSource = findDataSource();
                                // A data source that is not one of the navigation items is played
                                // through the ad-hoc item in playItem.
                                usesExtraVideo = (!foundDataSource && dataSource != null);
                                if (!foundDataSource && deepLinkVideoId != null) {
                                    videoManager.forceUnmute(true);
                                    // Looks for the deep link among the loaded items; row -1 means
                                    // it is not there, so a synthetic row is appended and
                                    // selected.
                                    int[] rowCol = getExistingRowCol(deepLinkVideoId);
                                    int row = rowCol[0];
                                    int col = rowCol[1];
                                    if (row > -1) {
                                        currentSelectedRowPosition = row;
                                        currentSelectedVideoPosition = col;
                                        usesExtraVideo = false;
                                        forceAutoPlay = true;
                                        if (videoManager != null) {
                                            videoManager.forceUnmute(true);
                                        }
                                    } else {
                                        usesExtraVideo = true;
                                        addDeepLinkRow(deepLinkVideoId);
                                        currentSelectedRowPosition = sections.size() - 1;
                                        currentSelectedVideoPosition = 0;
                                    }
                                }
                                // A deep link saved by an earlier launch gets its own row only
                                // when no loaded item matches it; it is not selected.
                                if (storedDeepLink != null) {
                                    int[] rowCol = getExistingRowCol(storedDeepLink);
                                    if (rowCol[0] == -1) {
                                        addDeepLinkRow(storedDeepLink);
                                    }
                                }

                                // The data source's own URL is tried first, and only if that fails
                                // is the deep link id tried, whose match then forces autoplay.
                                if (dataSource != null) {
                                    if (!findVideo(dataSource.getBaseUrl() + dataSource.getPath()) && deepLinkVideoId != null && !deepLinkVideoId.isEmpty()) {
                                        if (findVideo(deepLinkVideoId)) {
                                            forceAutoPlay = true;
                                        }
                                    }
                                } else if (deepLinkVideoId != null && !deepLinkVideoId.isEmpty()) {
                                    findVideo(deepLinkVideoId);
                                }
                            }

                            // loadSlateImage only turns off rotation, and only when the row index
                            // is within sections.
                            if (!usesExtraVideo && !startedInPIPMode) {
                                loadSlateImage(currentSelectedRowPosition);
                            }

                            if (videoManager != null && forceAutoPlay) {
                                videoManager.forceUnmute(true);
                            }

                            // Waits about 1 second off the main thread before choosing what to
                            // play; the check for a null activity stops the work if the fragment
                            // has already left.
                            new Thread( () -> {
                                SystemClock.sleep(1000);
                                if (getActivity() == null) return;
                                getActivity().runOnUiThread(() -> {
                                    // A refreshed list only prepares row 0, item 0 with autoplay
                                    // off and refreshes the toolbar, without touching the kept
                                    // selection.
                                    if (refreshedVideoList) {
                                        getVideo(0, 0, false, false);

                                        RefreshToolBarEvent refreshToolBarEvent = new RefreshToolBarEvent(dataSourceName);
                                        refreshToolBarEvent.setCallingFragment(TAG);
                                        EventBus.getDefault().post(refreshToolBarEvent);
                                        return;
                                    }
                                    // Uses the slower path when started in picture-in-picture,
                                    // when no position was requested, or when neither forced
                                    // autoplay nor the autoplay setting applies. Example: position
                                    // -1 with autoplay enabled goes here and plays the first item
                                    // of the current row.
                                    if (startedInPIPMode || currentSelectedVideoPosition == -1 || !(forceAutoPlay || Utils.shouldAutoPlay(CMGApplication.context))) {
                                        recyclerView.smoothScrollToPosition(currentSelectedRowPosition);
                                        if (!startedInPIPMode && !usesExtraVideo && Utils.shouldAutoPlay(CMGApplication.context)) {
                                            playItem(currentSelectedRowPosition, 0 ,true, true);
                                        } else {
                                            if (!usesExtraVideo && !startedInPIPMode && !refreshedVideoList) {
                                                getVideo(0, 0, false, false);
                                            } else if (usesExtraVideo) {
                                                playItem(0, currentSelectedVideoPosition, true, true);
                                            } else if (refreshedVideoList) {
                                                playItem(currentSelectedRowPosition, currentSelectedVideoPosition, false, false);
                                            }
                                        }
                                    } else {
                                        // For forced or automatic play of a requested position,
                                        // the sound is turned on and the item plays at once, and a
                                        // second scroll after 2.5 seconds brings its row into
                                        // view.
                                        new Thread(() -> {
                                            SystemClock.sleep(2500);
                                            if (getActivity() != null) {
                                                getActivity().runOnUiThread(() -> {
                                                    recyclerView.smoothScrollToPosition(currentSelectedRowPosition);
                                                });
                                            }
                                        }).start();
                                        VideoManager.getInstance(CMGApplication.context).setMuted(false);
                                        playItem(currentSelectedRowPosition, currentSelectedVideoPosition, true, true);
                                    }

                                    VideoManager.getInstance(CMGApplication.context).forceUnmute(true);
                                    // The player is enlarged unless the user has already dragged
                                    // it.
                                    if (getActivity() instanceof HomeActivity && !PVPManager.INSTANCE.getUserInteractedWithDrag()) {
                                        ((HomeActivity) getActivity()).goLargePvp();
                                    }
                                });
                            }).start();
                            // Makes the first AdLayoutSizeChangeEvent after loading do nothing.
                            justDidFirstAdLoad = true;
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (getActivity() != null) {
                                // A failed load is recorded and shown only while the fragment is
                                // attached; sections stays partly filled and no adapter is
                                // created.
                                FirebaseCrashlytics.getInstance().recordException(e);
                                Utils.displayError(getActivity(), getResources().getString(R.string.data_error));
                            }
                        }

                        @Override
                        public void onNext(List<CoreItem> coreItemList) {
                            // The first item is a header that only supplies the section title.
                            // Example: [header "Top Videos", v1, audio item, v2] becomes a section
                            // titled "Top Videos" holding v1 and v2, when the audio item's
                            // item_class is "audiostream".
                            String sectionTitle = "";
                            if (coreItemList != null && coreItemList.size() > 0) {
                                sectionTitle = coreItemList.get(0).getTitle();
                            }
                            if (coreItemList != null && !coreItemList.isEmpty()) {
                                coreItemList.remove(0); // the first one needs to be removed
                            }
                            List<CoreItem> filteredCoreItemList = new ArrayList<>();
                            if (coreItemList != null) {
                                for (int i = 0; i < coreItemList.size(); i++) {
                                    if (coreItemList.get(i).getItem_class() == null || !coreItemList.get(i).getItem_class().equals("audiostream")) {
                                        filteredCoreItemList.add(coreItemList.get(i));
                                    }
                                }
                            }
                            if (adTag == null) {
                                adTag = filteredCoreItemList.get(0).getAd_tag();
                            }
                            sections.add(new VideoSubList(filteredCoreItemList, sectionTitle));
                        }
                    });
        }
    }

    /**
     * Returns {row, column} of the last item whose DAI URL or first video's provider id equals the
     * id, or whose canonical URL contains it; {-1, -1} means no match. The id must not be null,
     * and both callers check this.
     */
    private int[] getExistingRowCol(String deepLinkVideoId) {
        int col = -1;
        int row = -1;
        for (int i = 0; i < sections.size(); i++) {
            List<CoreItem> coreItemList = sections.get(i).getVideoList();
            for (int c = 0; c < coreItemList.size(); c++) {
                String daiUrl = coreItemList.get(c).getDaiUrl();
                String canonical = coreItemList.get(c).getCanonical_url();
                String url = coreItemList.get(c).getVideos() != null && coreItemList.get(c).getVideos().size() > 0 ? coreItemList.get(c).getVideos().get(0).getProvider_id() : null;
                if (deepLinkVideoId.equals(daiUrl) || deepLinkVideoId.equals(url) || (canonical != null && canonical.contains(deepLinkVideoId))) {
                    col = c;
                    row = i;
                }
            }
        }
        return new int[]{row, col};
    }

    /**
     * Appends a one-item row whose only video uses the id as both URL and provider id; with
     * shouldGetVideos false, getVideo plays it directly without fetching.
     */
    private void addDeepLinkRow(String deepLinkVideoId) {
        List<CoreItem> coreItemList = new ArrayList<>();
        CoreItem coreItem = new CoreItem();
        coreItem.setShouldGetVideos(false);
        coreItem.setDatasource_source("");
        List<CoreVideo> coreVideoList = new ArrayList<>();
        CoreVideo coreVideo = new CoreVideo();
        coreVideo.setUrl(deepLinkVideoId);
        coreVideo.setProvider_id(deepLinkVideoId);
        coreVideoList.add(coreVideo);
        coreItem.setVideos(coreVideoList);

        String title = deepLinkVodTitle;

        if (title == null || title.isEmpty()) {
            title = "Notifications video";
        }

        coreItem.setTitle(title);

        coreItemList.add(coreItem);
        VideoSubList subList = new VideoSubList(coreItemList, "Video Notification");
        sections.add(subList);
    }

    /**
     * Turns off rotation only when sections is non-empty, its first entry is not null, and
     * position is a valid row.
     */
    private void loadSlateImage(int position) {
        if (sections != null && !sections.isEmpty() && sections.get(0) != null && position < sections.size()) {
            Utils.allowRotation(getActivity(), false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribing from attach to detach lets events reach the fragment before its views exist,
        // and the handlers check the fields they use for null to allow for this.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap plays within the current row with autoplay off, so playItem takes the given row
        // and marks the mute interaction.
        currentSelectedVideoPosition = position;
        playItem(currentSelectedRowPosition, position, false, true);
        EventBus.getDefault().post(new VideoPlayingEvent());
    }

    @Override
    public String pageName() {
        // The nav item's title is reported when there is one; the default list reports "videos".
        if (navigationItem != null) {
            return navigationItem.getDatasourceTitle();
        }
        return "videos";
    }

    @Override
    public HashMap<String, String> getCdValues() {
        // Fixed custom dimension values sent with this screen's analytics; only the site format
        // comes from resources.
        HashMap<String, String> cdValues = new HashMap<>();

        cdValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "videos");
        cdValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "section front");
        cdValues.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
        cdValues.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), getResources().getString(R.string.gai_siteFormat));

        return cdValues;
    }

    /**
     * Does nothing when initialized is false, so getVideo calls with mutedAutoplay false only run
     * its checks and any video fetch. Otherwise it picks an id and live flag, then plays an http
     * id by URL or any other id by UUID through VideoManager.
     */
    private void injectVideoFragment(CoreItem videoItem, CoreVideo coreVideo, boolean initialized, boolean autoPlay) {
        if (initialized) {
            VideoSelection vs;
            boolean isLive;
            String arcUUID;

            // Without a fetched CoreVideo, a live-stream item plays its video link as live,
            // forceLive plays the first video's DAI URL as live, and any other item plays the
            // first video's provider id as video on demand.
            if (coreVideo == null) {
                if (videoItem != null && videoItem.getDatasource_name() != null && videoItem.getDatasource_name().contains(LIVE_STREAM)) {
                    arcUUID = videoItem.getVideoLink();
                    vs = VideoSelection.newLiveInstance(videoItem.getVideoLink(), videoItem.getTitle(), false, null, false, null);
                    HomeActivity.setPvpLiveItem(videoItem, false);
                    isLive = true;
                } else if (!forceLive) {
                    arcUUID = videoItem.getVideos().get(0).getProvider_id();
                    vs = VideoSelection.newInstance(videoItem.getVideos().get(0).getDaiUrl(), videoItem.getTitle(), false, null, false);
                    isLive = false;
                } else {
                    arcUUID = videoItem.getVideos().get(0).getDaiUrl();
                    vs = VideoSelection.newLiveInstance(videoItem.getVideos().get(0).getDaiUrl(), videoItem.getTitle(), false, null, false, null);
                    HomeActivity.setPvpLiveItem(videoItem, false);
                    forceLive = false;
                    isLive = true;
                }
            } else {
                arcUUID = coreVideo.getDaiUrl();
                vs = VideoSelection.newInstance(coreVideo.getDaiUrl(), videoItem.getTitle(), false, null, false);
                isLive = false;
            }

            // The item is attached to the selection, which is not used again in this method.
            vs.setItem(videoItem);

            // Live streams are not marked auto-advanced, while all other videos are.
            boolean isAutoplaying = !isLive;
            ArcVideoFrame videoFrame = HomeActivity.arcVideoFrame;
            VideoManager.getInstance(CMGApplication.getAppContext()).setIsAutoAdvanced(isAutoplaying);
            // An empty or null id ends here without playback and without the live icon event.
            if (arcUUID != null && !arcUUID.isEmpty()) {
                String adTag = AdsManager.getVideoPreRollAdTag(CMGApplication.getAppContext(), arcUUID, isLive);
                boolean isURL = arcUUID.startsWith("http");
                if (isURL) {
                    if (isLive) {
                        // Returns early when arcUUID is the same String object as
                        // VideoManager.currentStreamTile, so that the stream already shown is not
                        // started again.
                        if (arcUUID == VideoManager.currentStreamTile) {
                            return;
                        }

                        VideoManager.getInstance(CMGApplication.getAppContext());
                        VideoManager videoManager = VideoManager.getInstance(CMGApplication.getAppContext());
                        videoManager.setupAnalytics("", videoItem); //FIXME - is this okay that it's empty?
                        videoManager.setPipIsUrl(true);
                        videoManager.setLiveVideo(true);
                        String videoTitle = videoItem.getTitle();

                        // Live URLs are passed isAutoplaying, which is false here, instead of the
                        // caller's autoPlay flag.
                        videoManager.playVideoByURL(getActivity(), arcUUID, videoFrame, adTag, isAutoplaying, true, videoTitle);
                    } else {
                        VideoManager.getInstance(CMGApplication.getAppContext()).setupAnalytics("", videoItem); //FIXME - is this okay that it's empty?
                        videoManager.setIsAutoAdvanced(isAutoplaying);
                        String videoTitle = videoItem.getTitle();
                        VideoManager.getInstance(CMGApplication.getAppContext()).playVideoByURL(getActivity(), arcUUID, videoFrame, adTag, autoPlay, true, videoTitle);
                    }
                    VideoManager.getInstance(CMGApplication.getAppContext()).setLiveVideo(isLive);
                } else {
                    // A non-URL id is treated as a UUID; the title comes from the first video,
                    // falling back to the item's title when empty.
                    VideoManager videoManager = VideoManager.getInstance(CMGApplication.getAppContext());
                    videoManager.setupAnalytics("", videoItem); //FIXME - is this okay that it's empty?
                    videoManager.setLiveVideo(isLive);
                    videoManager.setIsAutoAdvanced(isAutoplaying);
                    videoManager.setIsFromVideoListPage(true);
                    VideoManager.lastVideoPlayed = arcUUID;
                    String videoTitle = "";

                    if (videoItem != null && videoItem.getVideos() != null && !videoItem.getVideos().isEmpty()) {
                        videoTitle = videoItem.getVideos().get(0).getTitle();
                    }

                    if(videoItem != null && (videoTitle == null || videoTitle.isEmpty())) {
                        videoTitle = videoItem.getTitle();
                    }

                    this.videoManager.setupAnalytics(arcUUID, videoItem);
                    videoManager.playVideoByUUID(getActivity(), videoFrame, arcUUID, videoTitle, autoPlay, isAutoplaying, false, false);
                }
                // The live icon animates for video on demand and stops for live streams.
                EventBus.getDefault().post(new AnimateLiveIconEvent(!isLive));
            }
        }
    }

    /**
     * Plays the item at row and position, fetching its videos first when the item asks for that;
     * an out-of-range row or position, or missing sections, shows a dialog that can't be cancelled
     * and goes home on OK.
     */
    private void getVideo(final int row, int position, final boolean mutedAutoplay, boolean autoplay) {
        if (sections == null || row >= sections.size() || position >= sections.get(row).getVideoList().size()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setCancelable(false);
            builder.setTitle("Network Error");
            builder.setMessage("Unable to fetch feed.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new NavigateToHomeEvent());
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            final List<CoreItem> coreItemList = sections.get(row).getVideoList();
            // An item is playable when it has videos, needs them fetched, or belongs to a
            // live-stream source; any other item is skipped without a message.
            if ((coreItemList.get(position).getVideos() != null && coreItemList.get(position).getVideos().size() > 0) || coreItemList.get(position).getShouldGetVideos() || (coreItemList.get(position).getDatasource_name() != null) && coreItemList.get(position).getDatasource_name().contains(LIVE_STREAM)) {
                if (sections.get(row).getVideoList().get(position).getShouldGetVideos()) {
                    // The fetch runs on the AsyncTask thread pool, and the first returned video is
                    // played; errors are only logged.
                    MappingManager.getInstance().getCoreVideos(sections.get(row).getVideoList().get(position), getActivity())
                            .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<List<CoreVideo>>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Log.d(TAG, TAG + " on error " + e.getMessage());
                                }

                                @Override
                                public void onNext(List<CoreVideo> coreVideosList) {
                                    injectVideoFragment(sections.get(row).getVideoList().get(position), coreVideosList.get(0), mutedAutoplay, autoplay);
                                }
                            });
                } else {
                    injectVideoFragment(sections.get(row).getVideoList().get(position), null, mutedAutoplay, autoplay);
                }
            }
        }
    }

    /**
     * Pauses through the shared VideoManager, which holds the player.
     */
    public void pauseVideo() {
        if (videoManager != null) {
            videoManager.pause();
        }
    }

    /**
     * Removes the video fragment if there is one, then shows the list full screen in landscape, or
     * otherwise turns off rotation.
     */
    public void removeVideo() {
        if (videoFragment != null && getActivity() != null) {

            FragmentTransaction fragTransaction =
                    getActivity().getFragmentManager().beginTransaction();
            if (videoFragment != null) {
                fragTransaction.remove(videoFragment).commit();
            }
            videoFragment = null;

            if (getActivity() != null && Utils.isLandscape(getActivity())) {
                showFullScreenList();
            } else {
                loadSlateImage(0); //TODO check to see if needed
            }
        }
    }

    /**
     * Passing -1, -1 clears the now-playing mark, and the list then fills the screen with its
     * margins removed.
     */
    private void showFullScreenList() {
        rAdapter.showNowPlaying(-1, -1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        recyclerView.setLayoutParams(params);
        FrameLayout.LayoutParams fullscreenParams = (FrameLayout.LayoutParams) getActivity().findViewById(R.id.full_screen_without_actionbar).getLayoutParams();
        fullscreenParams.setMargins(0, 0, 0, 0); //Sets the margin
        getActivity().findViewById(R.id.full_screen_without_actionbar).setLayoutParams(fullscreenParams);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onEvent(VideoPauseEvent videoPauseEvent) {
        // In picture-in-picture, the pause event leaves the video in place.
        if (videoManager != null && videoManager.isInPipMode()) return;
        removeVideo();
    }

    @Subscribe
    public void onEvent(AdLayoutSizeChangeEvent adLayoutSizeChangeEvent) {
        // After the first load, the first ad resize is used up; after that, each resize scrolls
        // back to the selected row, but only when that row is after the first, with a jump
        // followed by a smooth scroll to settle.
        if (!justDidFirstAdLoad) {
            if (recyclerView != null && currentSelectedRowPosition > 0) {
                recyclerView.scrollToPosition(currentSelectedRowPosition);
                recyclerView.smoothScrollToPosition(currentSelectedRowPosition);
            }
        } else {
            justDidFirstAdLoad = false;
        }
    }

    @Subscribe
    public void onEvent(ShowFullScreenVideoListEvent showFullScreenVideoListEvent) {
        // Unlike removeVideo, the list is shown full screen here even when no video fragment is
        // present.
        if (videoFragment != null && getActivity() != null) {
            FragmentTransaction fragTransaction =
                    getActivity().getFragmentManager().beginTransaction();
            if (videoFragment != null) {
                fragTransaction.remove(videoFragment).commit();
            }
        }
        videoFragment = null;
        showFullScreenList();
    }

    /**
     * Sends the next selection back to the first item and removes the player.
     */
    private void resetVideoPage() {
        currentSelectedVideoPosition = 0;
        removeVideo();
    }

    @Subscribe
    public void onEvent(PipEvent pipEvent) {
        // The layout is switched before inPipMode is updated, so hideToolBar still sees the old
        // value; entering picture-in-picture from normal mode therefore hides the footer bar.
        if (pipEvent.isInPipMode) {
            hideToolBar();
            showFullScreenVideo();
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            showNormalScreen();
        }

        inPipMode = pipEvent.isInPipMode;
    }

    @Subscribe
    public void onEvent(ClosedPipEvent event) {
        // Closing picture-in-picture reopens the list only outside picture-in-picture and only
        // when the event asks for a refresh.
        closedCalled = true;
        if (inPipMode) {
            return;
        }

        if (!event.isRefreshVideoList()) {
            return;
        }

        VideoListSelection videoListSelection;
        if (navigationItem != null) {
            videoListSelection = VideoListSelection.newInstance(navigationItem, adTag, false);
        } else {
            videoListSelection = VideoListSelection.newInstance(false, adTag);
        }

        // The selection is posted as sticky so that the activity started below can still receive
        // it after it subscribes.
        videoListSelection.setSticky(true);

        videoListSelection.setRow(currentSelectedRowPosition);
        videoListSelection.setDataSource(dataSource);

        videoListSelection.setAdTag(adTag);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CMGApplication.context);
        // The stored deep link is cleared so that the reopened list does not add its row again.
        sharedPref.edit().putString(VOD_DEEP_LINK_PREF, null).commit();

        EventBus.getDefault().postSticky(videoListSelection);

        // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        CMGApplication.context.startActivity(new Intent(CMGApplication.context, PictureInPictureActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public String getPrimaryCategory() {
        return "video";
    }

    @Subscribe
    public void onEvent(ResetAdLoadBoolEvent resetAdLoadBoolEvent) {
        justDidFirstAdLoad = false;
    }

    /**
     * A data source set here is tried before the deep link in onCompleted, and when it is not in
     * the list it is played as an ad-hoc item.
     */
    public void setDataSource(DataSourceModel.DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    /**
     * Forces onCompleted to unmute and to play the selected position without checking the autoplay
     * setting.
     */
    public void setForceAutoPlay(boolean forceAutoPlay) {
        this.forceAutoPlay = forceAutoPlay;
    }

    /**
     * Gives the row and position a refreshed list keeps; call it before onCreate so that the
     * position argument doesn't replace them.
     */
    public void setPosition(int row, int position) {
        currentSelectedRowPosition = row;
        currentSelectedVideoPosition = position;
        refreshedVideoList = true;
    }

    public void setRefreshedVideoList(boolean refreshedVideoList) {
        this.refreshedVideoList = refreshedVideoList;
    }
}
