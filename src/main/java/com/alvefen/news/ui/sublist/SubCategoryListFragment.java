/*
 * Shows a list of news rows grouped under sticky headers, with pull-to-refresh that reloads the
 * feed for its navigation source and a small popup that confirms tag alert changes. newInstance
 * stores the navigation object, its class name and the starting rows as JSON in the arguments, and
 * onCreate rebuilds them and sends screen-view and Chartbeat analytics. onCreateView builds the
 * views and shows the restored rows through handleDataReceived. A refresh runs initNewsFeeds,
 * which gathers pages off the main thread and hands them to the same method when the stream
 * completes. Row taps post NewsSelection or PhotoSelection events on EventBus, and the fragment is
 * registered on the bus only between onAttach and onDetach.
 */
package com.alvefen.news.ui.sublist;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chartbeat.androidsdk.Tracker;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.config.ConfigResponse;
import com.alvefen.news.entities.config.Menu;
import com.alvefen.news.entities.config.Widget;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.events.RefreshListEvent;
import com.alvefen.news.events.SendSublistSVEvent;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersDecoration;
import com.alvefen.news.ui.home.HeaderSubCategoryRecyclerAdapter;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.home.RecLinearLayoutManager;
import com.alvefen.news.ui.home.SimpleDividerItemDecoration;
import com.alvefen.news.utils.Utils;
import com.alvefen.news.views.CMGAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SubCategoryListFragment extends Fragment implements AdapterView.OnItemClickListener, ScreenViewAnalytics {
    private final String TAG = SubCategoryListFragment.class.getSimpleName();
    /**
     * Argument keys: param1 holds the navigation object as JSON, param2 its class name, and param3
     * the starting rows as JSON.
     */
    protected static final String ARG_PARAM1 = "param1";
    protected static final String ARG_PARAM2 = "param2";
    protected static final String ARG_PARAM3 = "param3";
    /**
     * adTag and adsCategory are set only by newInstance and are not stored in the arguments, so
     * only the instance that newInstance built holds them.
     */
    private String adTag;
    private String adsCategory;
    /**
     * Set by sendChartbeat and passed to Tracker.userLeftView in onDetach.
     */
    private String chartbeatId;
    /**
     * Rebuilt in onCreate as the concrete class named in the arguments; it stays null when no
     * class name was stored.
     */
    private Object navigationSource;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    private List<String> videoData;
    protected RecyclerView mListView;
    protected CMGAdView adLinearLayout;
    private ArrayAdapter mAdapter;
    /**
     * Timer thread that hides the popup 4 seconds after its slide-in ends; a newer timer
     * interrupts the older one.
     */
    private Thread popupThread;

    private RelativeLayout popupModal;
    private TextView popupModalMessage;
    private TextView popupModalTagText;
    private Animation popAnimationUp;
    private Animation popAnimationDown;
    /**
     * The same list object is handed to the adapter and the divider decoration, so it is refilled
     * in place rather than replaced.
     */
    private LinkedList<CoreItem> items;

    /**
     * nextTagName, nextPopupMessage and showPopUp hold a popup queued while another was visible;
     * the slide-down listener shows it.
     */
    private String nextTagName;
    private String nextPopupMessage;
    private boolean showPopUp = false;
    private HeaderSubCategoryRecyclerAdapter rAdapter;

    /**
     * The running feed request, cancelled in onDestroy.
     */
    private Subscription subscription;

    private HashMap<Integer, Boolean> mapNativoTrackerStarted;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SubCategoryListFragment.
     */
    public static SubCategoryListFragment newInstance(Object navigation, LinkedList<CoreItem> items, String adTag, String adsCategory) {
        SubCategoryListFragment fragment = new SubCategoryListFragment();
        Bundle args = new Bundle();
        // JSON alone does not say which class to rebuild, so the class name is stored next to it;
        // for a null navigation no name is stored and onCreate leaves navigationSource null.
        args.putSerializable(ARG_PARAM1, new Gson().toJson(navigation));
        if(navigation != null)
            args.putString(ARG_PARAM2, navigation.getClass().getName());
        args.putSerializable(ARG_PARAM3, new Gson().toJson(items));
        fragment.setArguments(args);
        fragment.adTag = adTag;
        fragment.adsCategory = adsCategory;
        return fragment;
    }


    public SubCategoryListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, items stays null.
        if (getArguments() != null) {
            String navigationClassName = null;
            if(getArguments().getString(ARG_PARAM2) != null)
                navigationClassName = getArguments().getString(ARG_PARAM2);
            try {
                if(navigationClassName != null) {
                    // Class.forName resolves the stored name so Gson builds the concrete type; a
                    // ClassNotFoundException skips everything after it, leaving items null and
                    // sending no analytics.
                    navigationSource = getArguments().getString(ARG_PARAM1) != null ? new Gson().fromJson(getArguments().getString(ARG_PARAM1), Class.forName(navigationClassName)) : null;
                }
                Type listType = new TypeToken<LinkedList<CoreItem>>() {
                }.getType();
                items = new LinkedList<>();
                // Replaces the empty list just created; Gson returns null for a missing string.
                items = new Gson().fromJson(getArguments().getString(ARG_PARAM3), listType);
                // Both analytics calls read items.get(0), so the restored list must hold at least
                // one row here.
                AnalyticsManager.getInstance(CMGApplication.context).sendScreenViewAnalytics(this);
                sendChartbeat();

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    protected void initNewsFeeds() {
        // The new rows are gathered apart; handleDataReceived puts them into the list the adapter
        // shows once the stream completes.
        final LinkedList<CoreItem> items = new LinkedList<>();
        // The request runs on the AsyncTask thread pool while the callbacks run on the main
        // thread, where they may touch views.
        subscription= MappingManager.getInstance().getNewsFeedWithHeader(navigationSource)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CoreItem>>(){

                    @Override
                    public void onCompleted() {
                        cancelSwipRefresh();
                        // Called once after every page has arrived, with all of them in order.
                        handleDataReceived(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelSwipRefresh();
                        // Rows gathered before the error are dropped; the list keeps what it
                        // showed before.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Utils.displayFeedError(CMGApplication.context, getResources().getString(R.string.data_error));
                    }

                    @Override
                    public void onNext(List<CoreItem> coreItems) {
                        // May run several times; each page is appended to the local list.
                        items.addAll(coreItems);

                    }
                });
    }

    /**
     * Numbers the header groups: each header row starts a new ID, and the rows after it share that
     * ID. For rows [H, a, b, H, c] the IDs are 1, 1, 1, 2, 2; rows before the first header get 0.
     */
    protected void handleDataReceived(final LinkedList<CoreItem> data) {
        int headerId = 0;
        for (int i = 0; i < data.size(); i++) {
            if ("**HEADER**".equals(data.get(i).getFull_text())) {
                headerId++;
                data.get(i).setHeaderID(headerId);
            } else {
                data.get(i).setHeaderID(headerId);
            }
        }
        // The adapter and the divider decoration keep the list they were built with, so new rows
        // go into that list.
        if (data != items && data.size() > 1) {
            items.clear();
            items.addAll(data);
        }
        // A list of zero or one row builds no adapter and triggers no redraw.
        if (items.size() > 1) {
            // The adapter is built the first time, or again when the RecyclerView holds none;
            // otherwise the rows changed in place and a redraw is enough.
            if(rAdapter == null || mListView.getAdapter() == null) {
                FTLModalCallback modalCallback = new FTLModalCallback() {
                    @Override
                    public void showPopupModalCallback(String tagname, boolean addTag) {
                        showPopupModal(tagname, addTag);
                    }

                    @Override
                    public void showDialogModal() {
                        ((HomeActivity) getActivity()).showFTLDialogModal();
                    }
                };
                rAdapter = new HeaderSubCategoryRecyclerAdapter(this.items, getActivity(), modalCallback, adTag, adsCategory);
                final RecLinearLayoutManager llm = new RecLinearLayoutManager(getActivity());
                mListView.setLayoutManager(llm);
                // Cleared so no view holders created for an earlier adapter get reused with this
                // one.
                mListView.getRecycledViewPool().clear();
                mListView.setAdapter(rAdapter);
                mListView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), items));
                mListView.addItemDecoration(new StickyRecyclerHeadersDecoration(rAdapter));
            } else {
                rAdapter.notifyDataSetChanged();
            }
        }
        // Also stops the spinner that initSwipeRefresh starts during onCreateView.
        cancelSwipRefresh();
    }



    protected void initMenu() {
        // Asks whatever listens on the bus to rebuild the menu.
        EventBus.getDefault().post(Events.REFRESH_MENU);
    }


    protected void initSwipeRefresh(){

        Display dis = this.getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        dis.getSize(point);
        int height = point.y;

        // The spinner starts 200 px above the view and comes to rest at one fifteenth of the
        // screen height, for example 128 px on a 1920 px tall display.
        mSwipeRefreshLayout.setProgressViewOffset(false, -200, height/15);
        mSwipeRefreshLayout.setRefreshing(true);
    }

    protected void cancelSwipRefresh(){
        // Only turns the spinner off when it is on, so repeated calls do nothing.
        if(mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
    }

    @Subscribe
    public void onEvent(RefreshListEvent event) {
        if(rAdapter != null) {
            rAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the pending request so its callbacks do not reach the views of a destroyed
        // fragment.
        if(subscription != null){
            subscription.unsubscribe();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView passes true to Utils.allowRotation and onResume passes false.
        Utils.allowRotation(getActivity(),false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.allowRotation(getActivity(),true);
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_sub_category_list, container, false);

        mListView = (RecyclerView) v.findViewById(android.R.id.list);
        adLinearLayout = (CMGAdView)v.findViewById(R.id.adView);

        View swipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) swipeRefreshLayout;
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Only a fragment with a navigation source reloads. The spinner is cleared
                        // right away while the request keeps running, so the later clearing in
                        // onCompleted or onError finds it already off.
                        if(navigationSource != null) {
                            initMenu();
                            initNewsFeeds();
                        }
                        cancelSwipRefresh();
                    }
                }
        );
        mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1,
                R.color.refresh_progress_2,
                R.color.refresh_progress_3);

        initSwipeRefresh();
        initMenu();
        // Shows the rows from the arguments at once, before any network request.
        handleDataReceived(items);

        popupModalMessage = (TextView)v.findViewById(R.id.modal_text);
        popupModal = (RelativeLayout)v.findViewById(R.id.popup_modal);

        View modalclose = v.findViewById(R.id.modal_close_x);
        popupModalTagText = (TextView)v.findViewById(R.id.modal_tag_name);
        popAnimationUp = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_modal_up);
        popAnimationUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // Stops the earlier timer; it catches the interrupt and returns without hiding the
                // popup.
                if (popupThread != null) {
                    popupThread.interrupt();
                }

                // Hide the popup again after a few seconds
                popupThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(4000);
                            // The fragment may have been detached during the sleep, so nothing is
                            // posted without an activity.
                            if (getActivity() != null)
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hidePopupModal();
                                    }
                                });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                });

                popupThread.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popAnimationDown = AnimationUtils.loadAnimation(getActivity(), R.anim.popup_modal_down);
        popAnimationDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // When a popup was queued while this one was showing, its text is swapped in and
                // the popup slides up again; otherwise it is removed from the layout.
                if (showPopUp) {
                    popupModalTagText.setText(nextTagName);
                    popupModalMessage.setText(nextPopupMessage);
                    popupModal.startAnimation(popAnimationUp);
                    showPopUp = false;
                } else {
                    popupModal.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        modalclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupModal();
            }
        });

        // An empty listener makes the popup clickable, so taps on it are consumed instead of
        // reaching views underneath.
        popupModal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return v;
    }

    private void hidePopupModal(){
        // Does nothing when the popup is not visible. Both animations are stopped first, and the
        // up animation is reset so it can run again later.
        boolean isVisible = popupModal.getVisibility() == View.VISIBLE ? true : false;
        if (isVisible) {
            popAnimationUp.cancel();
            popAnimationDown.cancel();

            popAnimationUp.reset();
            popupModal.startAnimation(popAnimationDown);
        }
    }

    private void showPopupModal(String tagName,boolean isTagAdded) {
        boolean isVisible = popupModal.getVisibility() == View.VISIBLE ? true : false;

        // While a popup is showing, the new text is queued and the current one slides down; the
        // slide-down listener then shows the queued text.
        if (isVisible) {

            popAnimationUp.cancel();
            popAnimationDown.cancel();

            showPopUp = true;
            // Message depends on whether the tag was added or removed
            if (!isTagAdded) {
                nextPopupMessage = "You won't receive alerts for ";
                nextTagName = tagName;
            } else {
                nextPopupMessage ="You will receive alerts for ";
                nextTagName = tagName;
            }
            hidePopupModal();

        } else {
            // Fresh popup: shown at once and slid up, with the tag name clipped by
            // Utils.clipFTLName.
            popupModal.setVisibility(View.VISIBLE);

            popAnimationUp.reset();

            if (!isTagAdded) {
                popupModalMessage.setText("You won't receive alerts for ");
            } else {
                popupModalMessage.setText("You will receive alerts for ");
            }
            popupModal.startAnimation(popAnimationUp);
            String clippedTagName  =  Utils.clipFTLName(tagName);
            popupModalTagText.setText(clippedTagName);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered here and unregistered in onDetach, so events arrive only while the fragment
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        Tracker.userLeftView(chartbeatId);
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // position indexes items directly, including header and ad rows.
        CoreItem item = items.get(position);
        String menuName = "";
        // The lowercase name of whichever navigation type is present; it stays empty for any other
        // type or for null.
        if(navigationSource instanceof Menu.Item) {
            menuName = ((Menu.Item) navigationSource).name.toLowerCase();
        }
        if(navigationSource instanceof ConfigResponse.Home.TabBar) {
            menuName = ((ConfigResponse.Home.TabBar) navigationSource).name.toLowerCase();
        }
        if(navigationSource instanceof Widget) {
            menuName = ((Widget) navigationSource).name.toLowerCase();
        }
        final String sComPath = menuName;
        String classOfItem  =  item.getItem_class();
        if (item != null &&  item.getItem_class() != null ) {
            // Header and ad rows do nothing when tapped.
            if (!item.getFull_text().equals("**HEADER**") && !item.getFull_text().equals("**AD**")) {
                // Every class except the two gallery classes posts the same NewsSelection event.
                switch (classOfItem) {
                    case "feed-story":
                    default:
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, sComPath, item.getAd_tag()));
                        break;
                    case "story":
                    case "video":
                    case "blogentry":
                        EventBus.getDefault().post(NewsSelection.newInstance(position,items, true, view, sComPath, item.getAd_tag()));
                        break;
                    case "gallery":
                    case "photo_gallery":
                        PhotoSelection photoSelection = PhotoSelection.newInstance(item, null,sComPath,item.getAd_tag());
                        // Works on a copy so the filtering does not change the list the adapter
                        // shows.
                        LinkedList<CoreItem> originalItems = (LinkedList<CoreItem>) items.clone();

                        // Keep only gallery items; drop other classes and items without a class
                        for (int i = 0; i < originalItems.size(); i++) {
                            if (originalItems.get(i).getItem_class() == null ||
                                    (originalItems.get(i).getItem_class().equals("gallery")
                                            || originalItems.get(i).getItem_class().equals("photo_gallery"))) {
                                if (originalItems.get(i).getItem_class() == null) {
                                    originalItems.remove(i);
                                    i--;
                                }
                            } else {
                                originalItems.remove(i);
                                i--;
                            }
                        }
                        originalItems.remove(0);
                        photoSelection.setAllItems(originalItems);
                        // The position is the index in the full list, not in the filtered gallery
                        // list.
                        photoSelection.setGalleryPosition(position);
                        EventBus.getDefault().post(photoSelection);
                        break;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(SendSublistSVEvent event) {
        // Sends the screen view and Chartbeat view again on request.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        sendChartbeat();
    }
    private void sendChartbeat() {
        Tracker.setSubdomain(CMGApplication.context.getString(R.string.domain_name));
        // Derives the Chartbeat section from the navigation source: "News/Local" becomes
        // "news/local" and then "local". Any result still containing "news", such as "news", is
        // reduced to "news".
        chartbeatId = AnalyticsManager.getSubSectionsCategory(navigationSource).toLowerCase();
        chartbeatId = chartbeatId.replace("news/","");
        if(chartbeatId.contains("news")){
            chartbeatId = "news";
        }
        // The view path is the domain name, a slash and the section, and the title is the first
        // row's page title in lowercase.
        Tracker.trackView(CMGApplication.context, CMGApplication.context.getString(R.string.domain_name) + "/" + chartbeatId, Utils.toLowerCase(items.get(0).getPageTitle()));

    }

    @Override
    public HashMap<String, String> getCdValues() {
        // Builds the custom dimensions for a screen view. Most values are fixed; the vendor is
        // added only when the first row has one.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(),"section front");
        if(items.get(0).getContentVendor() != null) {
            hashMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(),items.get(0).getContentVendor().toLowerCase());
        }
        hashMap.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(),"arc");
        hashMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(),getActivity().getResources().getString(R.string.gai_siteId));
        hashMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(),"arc");
        try
        {
            // Keywords come from the second row's first keyword, with commas turned into spaces
            // ("a,b" becomes "a b"). Any exception, such as fewer than two rows or no keywords,
            // leaves the keyword dimension out.
            String contentKeywords = (String) items.get(1).getContentKeywords().get(0);
            contentKeywords  = contentKeywords.replace(",", " ");
            hashMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(),contentKeywords);
        }catch (Exception e){

        }

        hashMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), Utils.toLowerCase(items.get(0).getPageTitle()));

        return hashMap;
    }

    @Override
    public String getPrimaryCategory() {

        // The section category that AnalyticsManager derives from the navigation source.
        return AnalyticsManager.getSubSectionsCategory(navigationSource);
    }

    @Override
    public String pageName() {
        return "";
    }


    /**
     * Holds one row's views and its CoreItem; adLoaded starts false.
     */
    static final class ViewHolder {
        RelativeLayout scene;
        CoreItem coreItem;
        TextView text1;
        TextView text2;
        ImageView imageView;
        ImageView playImageView;
        TextView ftlText;
        RelativeLayout ftlTouch;
        ImageView listStoryTagged;
        ImageView listStoryFollowed;
        LinearLayout linearLayout;
        TextView sponsorName;
        TextView sponsoredContent;
        boolean adLoaded = false;

    }

    /**
     * Returns the live list that the adapter shows, so any change to it changes the displayed
     * rows.
     */
    public LinkedList<CoreItem> getItems() {
        return items;
    }

}
