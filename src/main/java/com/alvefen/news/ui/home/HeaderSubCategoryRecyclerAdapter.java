/*
 * Binds a list of news items to a RecyclerView that mixes story rows, Nativo sponsored rows and Ad
 * Manager banners shown inside story rows, with sticky section headers. getItemViewType picks the
 * holder kind, onCreateViewHolder inflates it, and onBindViewHolder either hands the row to
 * NativoSDK or fills a story row through setupNewsItem and decides whether it also carries a
 * banner. Banner spacing depends on state shared across binds and detaches: firstGamAd, readyForAd
 * and adPositions. nativoMap links the SDK's asynchronous callbacks back to row positions. Taps on
 * a row post selection events to the EventBus, and the follow-tag button updates stored tags,
 * push-channel tags and analytics.
 */
package com.alvefen.news.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.events.NativoSelectionEvent;
import com.alvefen.news.events.RefreshListEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersAdapter;
import com.alvefen.news.ui.nativo.ViewHolder.NativeAdRecycler;
import com.alvefen.news.ui.nativo.ViewHolder.NativeVideoAdRecycler;
import com.alvefen.news.ui.nativo.ViewHolder.RecyclerListViewHolder;
import com.alvefen.news.ui.navigation.MenuAdapter;
import com.alvefen.news.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;
import com.urbanairship.UAirship;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeSet;

import net.sydalor.sdk.NativoSDK;
import net.sydalor.sdk.ntvadtype.NtvBaseInterface;
import net.sydalor.sdk.ntvconstant.NativoAdType;
import net.sydalor.sdk.ntvcore.NtvAdData;
import net.sydalor.sdk.ntvcore.NtvSectionAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Acts as the list adapter, as the sticky-header adapter (getHeaderId and the header holder
 * methods) and as the Nativo section adapter that receives the SDK's ad callbacks.
 */
public class HeaderSubCategoryRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterView.OnItemClickListener,
        StickyRecyclerHeadersAdapter, NtvSectionAdapter {

    private static final String TAG = "SubCategoryListFragment";

    /**
     * The backing list itself, not a copy. onFail removes rows from it, and the click handlers
     * pass it unchanged to NewsSelection, so positions in the list must match adapter positions.
     */
    private final LinkedList<CoreItem> items;

    /**
     * One editor is created in the constructor and reused for every follow or unfollow, through
     * Utils.addFTLTag and Utils.deleteFTLTag.
     */
    private final SharedPreferences.Editor editor;

    private final Activity activity;

    private final SharedPreferences preferences;

    private final FTLModalCallback mCallback;

    /**
     * Adapter position of the first banner. It starts at 2 and getItemViewType moves it forward
     * one row each time a Nativo row lands on it, so a banner never shares a row with a sponsored
     * item.
     */
    private int firstGamAd = 2;

    /**
     * The four Nativo view types sit at 200 to 203. getItemViewType shifts story positions from
     * 200 up by 4, so story rows never reuse these values.
     */
    private final int AD_TYPE_STANDARD_DISPLAY_VIEW_TYPE = 203;
    private final int AD_TYPE_VIDEO_VIEW_TYPE = 202;
    private final int AD_TYPE_NATIVE_VIEW_TYPE = 201;
    private final int AD_TYPE_NONE_VIEW_TYPE = 200;

    /**
     * Maps a Nativo provider URL to the position where it was last bound. onReceiveAd and onFail
     * use it to find which row to refresh or remove.
     */
    private HashMap<String, Integer> nativoMap = new HashMap<>();

    private String adTag;
    private DataSourceModel dataSourceModel;
    /**
     * Set when the adapter is attached. The Nativo calls, hasAdOnScreen and the analytics
     * site-format lookup all read it, so binding before attachment would find it null.
     */
    private RecyclerView mRecyclerView;

    /**
     * Rebuilt from scratch each time an analytics event asks for its values. Only the most recent
     * map is kept.
     */
    private HashMap<String, String> valuesMap;

    /**
     * Raised when a banner row scrolls away or a holder fails to recycle. It lets the next story
     * row that is not near another ad receive a banner, and it is cleared as soon as one is
     * placed.
     */
    private boolean readyForAd = false;

    /**
     * Every position that has received a banner, kept sorted so that headSet can count the banners
     * above a row and hasAdOnScreen can test nearby positions.
     */
    private final TreeSet<Integer> adPositions = new TreeSet<>();

    /**
     * The preferences and their editor come from the activity's default SharedPreferences. The tag
     * argument becomes adTag, and loadBannerAd falls back to a resource when it is empty.
     */
    public HeaderSubCategoryRecyclerAdapter(LinkedList<CoreItem> items, Activity activity, FTLModalCallback callback, String tag, String nativoStart ) {
        this.items = items;
        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
        mCallback = callback;
        adTag = tag;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the Nativo SDK can be given the list view, and so the layout manager can be
        // queried for visible rows.
        mRecyclerView = recyclerView;
    }

    /**
     * Story rows return their own position as view type, moved past the 200–203 constants from
     * position 200 on, so onCreateViewHolder puts them all in the story-item branch. Nativo rows
     * map the SDK's ad type onto the 200–203 constants. They
     * return -1 when they have no provider URL or the position is negative.
     */
    @Override
    public int getItemViewType( int position ) {
        // RecyclerView can ask about a negative position. Returning -1 routes it to the
        // story-holder branch in onCreateViewHolder.
        if( position < 0 ) return -1;
        if ( items.get(position).isNativoAd() ){
            if ( position < items.size() && items.get(position).getAdProviderUrl() != null ) {
                NativoAdType adDef = NativoSDK.getAdTypeForIndex(
                        items.get(position).getAdProviderUrl(),
                        mRecyclerView,
                        position);
                // Example: with firstGamAd at 2 and a Nativo row at position 2, firstGamAd becomes
                // 3. If position 3 is a story, it gets the first banner in onBindViewHolder.
                if ( position == firstGamAd )
                    firstGamAd++;
                switch (adDef) {
                    case AD_TYPE_STANDARD_DISPLAY:
                        return AD_TYPE_STANDARD_DISPLAY_VIEW_TYPE;
                    case AD_TYPE_VIDEO:
                        return AD_TYPE_VIDEO_VIEW_TYPE;
                    case AD_TYPE_NATIVE:
                        return AD_TYPE_NATIVE_VIEW_TYPE;
                    case AD_TYPE_NONE:
                        return AD_TYPE_NONE_VIEW_TYPE;
                    default:
                        return position;
                }
            } else {
                return -1;
            }
        }
        // Example: story row 150 gets type 150, and story row 200 gets 204.
        return position < AD_TYPE_NONE_VIEW_TYPE ? position : position + 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // NONE and NATIVE share the native article layout. Any type other than 200 to 202 gets a
        // story holder, which includes -1, shifted story positions, and the standard-display type
        // 203.
        if ( viewType == AD_TYPE_NATIVE_VIEW_TYPE ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativo_native_article, parent, false);
            holder = new NativeAdRecycler(v, parent);
        } else if ( viewType == AD_TYPE_VIDEO_VIEW_TYPE ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativo_video_layout, parent, false);
            holder = new NativeVideoAdRecycler(v, parent);
        } else if ( viewType == AD_TYPE_NONE_VIEW_TYPE  ) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.nativo_native_article, parent, false);
            holder = new NativeAdRecycler(v, parent);
        } else {
            holder = new HeaderRecyclerAdapter.ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_story_item, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CoreItem mItem = items.get(position);
        View view = holder.itemView;

        // Ad holders are filled entirely by the SDK. The story fields of the item are not used for
        // these rows.
        if ( holder instanceof NativeAdRecycler
                || holder instanceof NativeVideoAdRecycler
                || holder instanceof RecyclerListViewHolder) {
            // The SDK fills the view with the ad for this provider URL and position. It reports
            // back to this adapter through the NtvSectionAdapter callbacks further down.
            boolean result = NativoSDK.placeAdInView(
                    view,
                    mRecyclerView,
                    mItem.getAdProviderUrl(),
                    position,
                    this,
                    null);

            // The URL is recorded on every bind, so the position stored for a URL is always the
            // most recent one bound. When two rows share a URL, the later bind wins.
            if ( nativoMap == null )
                nativoMap = new HashMap<>();
            nativoMap.put(mItem.getAdProviderUrl(), position);

            // When nothing was placed, the row is hidden and given zero size so it leaves no gap.
            // On a later successful bind the full-width, wrap-height params are restored.
            if ( !result ) {
                holder.itemView.setVisibility(View.GONE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            }
            // Sets the item's id on native-article holders. Video holders are not given it.
            if ( holder instanceof NativeAdRecycler ) {
                NativeAdRecycler nativeRecycler = (NativeAdRecycler) holder;
                nativeRecycler.setId(mItem.getId());
            }
        } else if (holder instanceof HeaderRecyclerAdapter.ImageViewHolder) {
            // This reads as position == firstGamAd || (readyForAd && !hasAdOnScreen(position)).
            // The first banner row always gets an ad. Later rows get one only after readyForAd has
            // been raised and no ad is visible inside the viewport or within two rows.
            if (position == firstGamAd || this.readyForAd && !hasAdOnScreen(position)) {
                // Clearing the flag here means one detach yields at most one new banner.
                readyForAd = false;
                adPositions.add(position);
                final HeaderRecyclerAdapter.ImageViewHolder adHolder = (HeaderRecyclerAdapter.ImageViewHolder) holder;
                adHolder.adLayoutRoot.setVisibility(View.VISIBLE);
                adHolder.adBlankPlaceHolder.setVisibility(View.VISIBLE);
                loadBannerAd(adHolder, position);
            } else {
                final HeaderRecyclerAdapter.ImageViewHolder adHolder = (HeaderRecyclerAdapter.ImageViewHolder) holder;
                // A reused holder whose banner is still loaded or loading (alreadyHasAd) keeps its
                // ad views visible, even when bound to a row that did not choose an ad.
                if (!adHolder.alreadyHasAd) {
                    if (adHolder.adLayoutRoot != null)
                        adHolder.adLayoutRoot.setVisibility(View.GONE);
                    if (adHolder.adBlankPlaceHolder != null)
                        adHolder.adBlankPlaceHolder.setVisibility(View.GONE);
                }
            }
            // The story content is always filled, whether or not a banner was set up on this
            // holder.
            setupNewsItem((HeaderRecyclerAdapter.ImageViewHolder)holder, mItem, position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only story holders can carry a banner. When one that holds an ad leaves the window, the
        // next eligible row may get a fresh banner.
        if ( holder instanceof HeaderRecyclerAdapter.ImageViewHolder) {
            HeaderRecyclerAdapter.ImageViewHolder adsHolder = (HeaderRecyclerAdapter.ImageViewHolder) holder;
            if (adsHolder.alreadyHasAd) {
                readyForAd = true;
            }
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Raises the same flag as a detach for AdManagerAdHolder instances, then returns the
        // superclass answer.
        if ( holder instanceof HeaderRecyclerAdapter.AdManagerAdHolder ) {
            readyForAd = true;
        }
        return super.onFailedToRecycleView(holder);
    }

    private void loadBannerAd(HeaderRecyclerAdapter.ImageViewHolder holder, final int position) {
        // Clears whatever a previous bind left in this reused holder, so banners do not stack.
        holder.adLayout.removeAllViews();

        if (adTag == null || adTag.isEmpty())
            adTag = activity.getString(R.string.banner_ad_unit_id);

        // The ad view is always built from the banner_ad_unit_id resource, whatever adTag holds.
        final AdManagerAdView adView = AdsManager.createAdView(activity.getString(R.string.banner_ad_unit_id), activity, holder.adLayout);
        // Set before the load finishes, so a rebind in the meantime keeps the ad area visible. The
        // watcher resets it to false if the load fails.
        holder.alreadyHasAd = true;


        AdsManager.AdWatcher watcher = new AdsManager.AdWatcher() {
            @Override
            public void callback(boolean gotAd, final int timeout, final AdManagerAdView inAdView) {
                // The watcher may be called off the main thread, so the visibility changes are
                // posted to the UI thread.
                activity.runOnUiThread(() -> {
                    if (!gotAd) {
                        // Show the blank placeholder and hide the ad layout if the ad load fails.
                        holder.alreadyHasAd = false;
                        holder.adBlankPlaceHolder.setVisibility(View.VISIBLE);
                        holder.adLayoutRoot.setVisibility(View.GONE);

                    } else {
                        holder.adBlankPlaceHolder.setVisibility(View.INVISIBLE);
                        holder.adLayoutRoot.setVisibility(View.VISIBLE);
                    }
                });
            }
        };
        // The slot index is the number of banners recorded at smaller positions. Example: with
        // adPositions {2, 9, 17}, binding 17 gives headSet(17) = {2, 9}, so the index is 2. The
        // current position is already in the set but headSet leaves it out.
        String adSlot = AdsManager.creatingIndexAdSlot(adPositions.headSet(position).size(), AdsManager.AdSlotTargeting.LIST);
        AdsManager.getInstance(CMGApplication.getAppContext()).loadBannerAd(AdSize.BANNER, adView, holder.adLayout, AdsManager.getContextualAdTag(CMGApplication.getAppContext(), ""), watcher, R.color.main_background, position, adSlot);
    }

    private void setupNewsItem(HeaderRecyclerAdapter.ImageViewHolder holder, final CoreItem data, final int position) {
        // Made visible up front because a reused holder may have been hidden by an earlier header
        // or Nativo bind. The branches below can hide it again.
        holder.scene.setVisibility(View.VISIBLE);

        // Only the row at position 1 hides its top divider. Other rows keep whatever visibility
        // the layout or a previous bind set.
        if (position == 1) {
            holder.topDivider.setVisibility(View.INVISIBLE);
        }

        // The listener captures the bind-time position, so the tap reads whatever item sits at
        // that index when it fires.
        holder.itemView.setOnClickListener(v -> {
            int adjustedPosition = position;
            int headers = 0;
            // Counts header rows from index 0 up to and including the tapped position. Example:
            // headers at 0 and 6 with stories between them, a tap on 7 counts 2, so
            // adjustedPosition becomes 5.
            for (int f = 0; f < items.size(); f++) {
                if ("**HEADER**".equals(items.get(f).getFull_text())) {
                    // This is a header. Subtract one from adjustedPosition
                    headers++;
                }
                if (f == adjustedPosition) {
                    break;
                }
            }
            // Adjust the position for content fragments
            adjustedPosition = adjustedPosition - headers;
            // The tapped item is read at the raw position. adjustedPosition is only used for the
            // index handed to the selection events and, in most cases, for the menu_name lookup.
            CoreItem inData = items.get(position);
            if ("**HEADER**".equals(inData.getFull_text())
                    || "**AD**".equals(inData.getFull_text())) {
                // Do nothing
            } else {
                // Both sides of the conditional give the item class itself, so the switch runs on
                // getItem_class() directly.
                String category = inData.getItem_class().equals("feed-story") ? "feed-story" : inData.getItem_class();
                switch (category) {
                    case "video":
                        // The video ID is taken from the first video's provider ID, then the
                        // item's video ID, then its video link. The second and third are only
                        // tried when the first lookup gave null or had no video to read.
                        String videoId = null;

                        if (inData != null && inData.getVideos() != null && !inData.getVideos().isEmpty() && inData.getVideos().get(0) != null) {
                            videoId = inData.getVideos().get(0).getProvider_id();
                        }

                        if (videoId == null && inData.getVideoId() != null) {
                            videoId = inData.getVideoId();
                        }

                        if (videoId == null && inData.getVideoLink() != null) {
                            videoId = inData.getVideoLink();
                        }

                        // The second argument is passed as false and autoplay is forced on, so the
                        // player starts on its own.
                        VideoListSelection videoListSelection = new VideoListSelection(videoId, false);
                        videoListSelection.setForceAutoPlay(true);

                        // The title comes from the first video when it has one, otherwise from the
                        // item's own title.
                        String videoTitle = null;

                        if (inData.getVideos() != null && !inData.getVideos().isEmpty() && inData.getVideos().get(0) != null) {
                            videoTitle = inData.getVideos().get(0).getTitle();
                        }

                        videoListSelection.setTitle(videoTitle == null ? inData.getTitle() : videoTitle);
                        EventBus.getDefault().post(videoListSelection);
                        break;
                    case "gallery":
                        // The menu name is taken from the item at adjustedPosition, not from the
                        // tapped item.
                        PhotoSelection pSelect = PhotoSelection.newInstance(inData, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(adjustedPosition).getExtra().get("menu_name"))), inData.getAd_tag());
                        // The clone keeps the filtering below from changing the adapter's own
                        // list.
                        @SuppressWarnings("unchecked") LinkedList<CoreItem> allItems = (LinkedList<CoreItem>) items.clone();

                        int h;
                        for( h = 0; h < allItems.size(); h++ ){
                            if( allItems.get(h).getItem_class() != null && (allItems.get(h).getItem_class().equals("gallery") || allItems.get(h).getItem_class().equals("photo_gallery")) ) {
                                // Keep gallery items
                            } else {
                                // Items without an item class (e.g. Nativo) are dropped too
                                allItems.remove(h);
                                // Stepping back after a removal keeps the next element, which has
                                // just shifted into index h, from being skipped.
                                h--;
                            }
                        }
                        // Drops the first remaining gallery item. The list cannot be empty here
                        // because the tapped row is itself of class gallery and survives the
                        // filter.
                        allItems.remove(0);
                        pSelect.setAllItems(allItems);
                        // The gallery position is the header-adjusted index into the full list,
                        // not an index into the filtered allItems.
                        pSelect.setGalleryPosition(adjustedPosition);
                        // The category comes from the title of the list's first item, lowercased.
                        // The photo_gallery branch below does not set a category.
                        if( items != null && items.size() > 0 && items.get(0).getTitle() != null )
                            pSelect.setCategory(items.get(0).getTitle().toLowerCase());
                        EventBus.getDefault().post(pSelect);
                        break;
                    // Uses the same filter and drop-first steps as the gallery case, without the
                    // category.
                    case "photo_gallery":
                        pSelect = PhotoSelection.newInstance(inData, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(adjustedPosition).getExtra().get("menu_name"))), inData.getAd_tag());
                        allItems = (LinkedList<CoreItem>) items.clone();

                        for( h = 0; h < allItems.size(); h++ ){
                            if( allItems.get(h).getItem_class() != null && (allItems.get(h).getItem_class().equals("gallery") || allItems.get(h).getItem_class().equals("photo_gallery")) ) {
                                // Keep gallery items
                            } else {
                                // Items without an item class (e.g. Nativo) are dropped too
                                allItems.remove(h);
                                h--;
                            }
                        }
                        allItems.remove(0);
                        pSelect.setAllItems(allItems);
                        pSelect.setGalleryPosition(adjustedPosition);
                        EventBus.getDefault().post(pSelect);
                        break;
                    case "story":
                        // The whole list and the header-adjusted index are passed, with the tapped
                        // view included in the event.
                        EventBus.getDefault().post(NewsSelection.newInstance(adjustedPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(adjustedPosition).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    case "blogentry":
                        // Unlike the other NewsSelection cases, the menu name here is read at the
                        // raw position.
                        EventBus.getDefault().post(NewsSelection.newInstance(adjustedPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    case "feed-story":
                        EventBus.getDefault().post(NewsSelection.newInstance(adjustedPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(adjustedPosition).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    default:
                        EventBus.getDefault().post(NewsSelection.newInstance(adjustedPosition, items, true, holder.itemView, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(adjustedPosition).getExtra().get("menu_name"))), inData.getAd_tag()));
                }
            }
        });

        if (data.getTitle() != null) {
            // Stored on the holder as plain text. The headline view is filled separately below
            // from the HTML-rendered title.
            holder.title = data.getTitle();
        }

        // Header rows reuse the story holder but hide both the story scene and the story list
        // layout. The sticky header views show their text instead.
        if (data.getFull_text() != null && data.getFull_text().equals("**HEADER**")) {
            holder.scene.setVisibility(View.GONE);
            holder.storyListLayout.setVisibility(View.GONE);
        } else if (data.isNativoAd() && data.getTitle() != null && data.getTitle().equals("***NATIVO***")) {
            holder.scene.setVisibility(View.GONE);
        } else {
            holder.scene.setVisibility(View.VISIBLE);
            holder.storyListLayout.setVisibility(View.VISIBLE);
            //some video items do not have a video def; still should have a play icon
            if (((data.getVideos() != null && data.getVideos().size() > 0) || data.getShouldGetVideos()) && !data.getItem_class().equals(CoreType.photo_gallery.toString()) && !data.getItem_class().equals(CoreType.gallery.toString()) && !data.isNativoAd()) {
                holder.playImage.setVisibility(View.VISIBLE);
            } else {
                holder.playImage.setVisibility(View.GONE);
            }

            String videoThumbnailUrl = null;
            // The first video's image is preferred and the first image is the fallback. Each URL
            // must be non-null and non-empty to be used.
            if (data.getVideos() != null && data.getVideos().size() > 0 && data.getVideos().get(0).getImage() != null && data.getVideos().get(0).getImage().getUrl() != null && data.getVideos().get(0).getImage().getUrl().length() > 0) {
                videoThumbnailUrl = data.getVideos().get(0).getImage().getUrl();
            } else if (data.getImages()!= null && data.getImages().size() > 0 && data.getImages().get(0).getUrl() != null && data.getImages().get(0).getUrl().length() > 0) {
                videoThumbnailUrl = data.getImages().get(0).getUrl();
            }
            if (videoThumbnailUrl != null) {
                // Picasso shows the placeholder while loading and sets it again if the load fails,
                // so a reused holder never keeps another row's thumbnail.
                Picasso.get().load(videoThumbnailUrl)
                        .placeholder(R.drawable.image_placeholder)
                        .fit().centerCrop()
                        .into(holder.storyThumbnail,
                                new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        holder.storyThumbnail
                                                .setImageResource(R.drawable.image_placeholder);
                                    }
                                });
            } else {
                holder.storyThumbnail.setImageResource(R.drawable.image_placeholder);
            }
            if (data.getTitle() != null) {
                // Html.fromHtml renders markup in the title, such as entities or bold tags,
                // instead of showing it raw.
                holder.storyHeadlineTextView.setText(Html.fromHtml(data.getTitle()));
            } else {
                holder.storyHeadlineTextView.setText("");
            }
        }
        // Get display metrics to determine min-width value
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixels are divided by density to give dp. Example: 1080x1920 px at density 2.625 gives
        // 411x731 dp, so the smallest width is 411. That is below 720, so the phone-sized icons
        // are used.
        int widthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);
        int heightDp = (int) (displayMetrics.heightPixels / displayMetrics.density);
        final int smallestWidthDp = (widthDp < heightDp) ? widthDp : heightDp;

        HashSet<String> set = new HashSet<>();

        // The follow controls are shown only when the item has tags and Utils.hasFTLTag finds one
        // among them. Otherwise they are hidden in the else branch below.
        if (data.getTags() != null && data.getTags().size() > 0 && Utils.hasFTLTag(data.getTags())) {
            final String ftlTag = Utils.getFTLTag(data.getTags());
            String cleanDisplayTag = Utils.formatFTLTagDisplay(ftlTag);

            holder.listStoryFollowed.setVisibility(View.VISIBLE);
            holder.ftlText.setVisibility(View.VISIBLE);
            holder.ftlTouch.setVisibility(View.VISIBLE);
            holder.ftlText.setText(cleanDisplayTag);

            // Reads the followed tags stored under "tags". The empty set passed in is the default
            // when nothing is stored.
            set = (HashSet<String>) preferences.getStringSet("tags", set);
            // The test does not depend on j. Every pass makes the same choice, checked or
            // unchecked, based only on whether the set holds ftlTag.
            for (int j = 0; j < data.getTags().size(); j++) {
                if (set.contains(ftlTag)) {
                    if (smallestWidthDp >= 720) {
                        holder.listStoryFollowed.setBackground(ResourcesCompat.getDrawable(CMGApplication.getAppContext().getResources(), R.drawable.ic_tag_checked_blue_tablet4x, null));
                    } else {
                        holder.listStoryFollowed.setBackground(ResourcesCompat.getDrawable(CMGApplication.getAppContext().getResources(), R.drawable.ic_tag_checked_blue4x, null));
                    }
                } else {
                    if (smallestWidthDp >= 720) {
                        holder.listStoryFollowed.setBackground(ResourcesCompat.getDrawable(CMGApplication.getAppContext().getResources(), R.drawable.ic_tag_unchecked_blue_tablet4x, null));
                    } else {
                        holder.listStoryFollowed.setBackground(ResourcesCompat.getDrawable(CMGApplication.getAppContext().getResources(), R.drawable.ic_tag_unchecked_blue4x, null));
                    }
                }
            }
        } else {
            holder.listStoryFollowed.setVisibility(View.INVISIBLE);
            holder.ftlText.setVisibility(View.INVISIBLE);
            holder.ftlTouch.setVisibility(View.GONE);
        }

        // Taps on the label and on the touch area are both forwarded to the follow button, so all
        // three share one handler.
        holder.ftlTouch.setOnClickListener(v -> holder.listStoryFollowed.performClick());

        holder.ftlText.setOnClickListener(v -> holder.listStoryFollowed.performClick());

        // The inner class needs an effectively final reference. This is the stored set, or the
        // empty set when the item has no follow tag.
        final HashSet<String> finalSet = set;
        holder.listStoryFollowed.setOnClickListener(new View.OnClickListener() {

            int holderPos = 0;

            @Override
            public void onClick(View v) {
                final String ftlTag = Utils.getFTLTag(data.getTags());
                String cleanDisplayTag = Utils.formatFTLTagDisplay(ftlTag);
                // Both must hold: push notifications enabled for the user in Airship, and
                // notifications allowed for the app by the system.
                boolean hasNotificationsEnabled = UAirship.shared().getPushManager().getUserNotificationsEnabled() && NotificationManagerCompat.from(activity).areNotificationsEnabled();


                // When notifications are off, control falls to the else branch. There both the
                // unfollow and the follow conditions need notifications, so the tap ends in
                // showDialogModal and no tag changes.
                if (smallestWidthDp >= 720 && hasNotificationsEnabled) {
                    if (finalSet.contains(ftlTag) && hasNotificationsEnabled) {
                        holder.listStoryFollowed.setBackground(ResourcesCompat.getDrawable(CMGApplication.getAppContext().getResources(), R.drawable.ic_tag_unchecked_blue_tablet4x, null));
                        holderPos = 1;
                        // Unfollowing removes the tag from the Airship channel and from the stored
                        // set through the shared editor, then sends analytics and shows the popup.
                        UAirship.shared().getChannel().editTags().removeTag(ftlTag).apply();
                        Utils.deleteFTLTag(finalSet, ftlTag, editor);
                        final String interactionKeyword = data.getTags().get(0);
                        // The interaction name is built from the item's first tag with "ftl-"
                        // removed and spaces turned into hyphens. Example: "ftl-storm watch" gives
                        // "app_tv_ftl_click-to-unfollow-icon_storm-watch".
                        String cd56 = "app_tv_ftl_click-to-unfollow-icon_" + interactionKeyword.replace("ftl-", "").replace(" ", "-");
                        String clickToUnfollow = "app: ftl: click to unfollow: " + interactionKeyword;
                        // The tablet branch passes ftlTag as the label keyword. The phone branch
                        // below passes the item's first tag.
                        sendAnalyticsEvent(data, cd56, clickToUnfollow, ftlTag, false);
                        mCallback.showPopupModalCallback(Utils.formatFTLTagDisplay(data.getTags().get(0)), false);
                        // Every row is rebound so other rows with the same tag update their icons.
                        // The RefreshListEvent lets other lists do the same.
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else {
                        // This repeats the notification check already made for this branch, so
                        // within the tablet branch it always passes.
                        if (UAirship.shared().getPushManager().getUserNotificationsEnabled() && NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                            mCallback.showPopupModalCallback(cleanDisplayTag, true);
                            Utils.addFTLTag(finalSet, ftlTag, editor);
                            holder.listStoryFollowed.setBackground(activity.getResources().getDrawable(R.drawable.ic_tag_checked_blue_tablet4x));
                            UAirship.shared().getChannel().editTags().addTag(ftlTag).apply();
                            holderPos = 0;
                            String itemClass = data.getItem_class();
                            final String interactionKeyword = data.getTags().get(0);
                            String cd56 = "app_tv_ftl_click-to-follow-icon_" + interactionKeyword.replace("ftl-", "").replace(" ", "-");
                            String clickToFollow = "app: ftl: click to follow: " + interactionKeyword;
                            sendAnalyticsEvent(data, cd56, clickToFollow, ftlTag, true);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new RefreshListEvent());
                        } else {
                            mCallback.showDialogModal();
                        }
                    }
                } else {
                    if (finalSet.contains(ftlTag) && hasNotificationsEnabled) {
                        holder.listStoryFollowed.setBackground(activity.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue4x));
                        holderPos = 1;
                        UAirship.shared().getChannel().editTags().removeTag(ftlTag).apply();
                        Utils.deleteFTLTag(finalSet, ftlTag, editor);
                        String itemClass = data.getItem_class();
                        final String interactionKeyword = data.getTags().get(0);
                        String cd56 = "app_tv_ftl_click-to-unfollow-icon_" + interactionKeyword.replace("ftl-", "").replace(" ", "-");
                        String clickToUnfollow = "app: ftl: click to unfollow: " + interactionKeyword;
                        sendAnalyticsEvent(data, cd56, clickToUnfollow, interactionKeyword, false);
                        mCallback.showPopupModalCallback(cleanDisplayTag, false);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else if (UAirship.shared().getPushManager().getUserNotificationsEnabled() && NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                        mCallback.showPopupModalCallback(cleanDisplayTag, true);
                        Utils.addFTLTag(finalSet, ftlTag, editor);
                        UAirship.shared().getChannel().editTags().addTag(ftlTag).apply();
                        holder.listStoryFollowed.setBackground(ResourcesCompat.getDrawable(CMGApplication.getAppContext().getResources(), R.drawable.ic_tag_checked_blue4x, null));
                        holderPos = 0;
                        final String interactionKeyword = data.getTags().get(0);
                        String cd56 = "app_tv_ftl_click-to-follow-icon_" + interactionKeyword.replace("ftl-", "").replace(" ", "-");
                        String clickToFollow = "app: ftl: click to follow: " + interactionKeyword;
                        sendAnalyticsEvent(data, cd56, clickToFollow, interactionKeyword, true);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else {
                        mCallback.showDialogModal();
                    }
                }
                // Runs after every tap, including one that only showed the dialog, so Utils always
                // receives the current set.
                Utils.setTags(finalSet);
            }
        });
    }

    @Override
    public long getHeaderId(int position) {
        // Sticky headers group rows by this id. Adjacent rows with the same id share one header.
        return items.get(position).getHeaderID();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_header_item, parent, false);

        // The header reuses the story holder class with the header layout. Only headerTextView2 is
        // filled in onBindHeaderViewHolder.
        return new HeaderRecyclerAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderRecyclerAdapter.ImageViewHolder holder, int position) {
        // The header text is the title of the item at the given position.
        holder.headerTextView2.setText(items.get(position).getTitle());
    }

    @Override
    public void onBindHeaderViewHolder(MenuAdapter.ViewHolder holder, int position) {

    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is ignored, and item position - 1 is read as the tapped row. The menu_name
        // lookup and the index passed to NewsSelection use the unshifted position.
        if (position > 0) {
            CoreItem inData = items.get(position - 1);
            if (inData.getFull_text().equals("**HEADER**")
                    || inData.getFull_text().equals("**AD**")) {
                // Do nothing
            } else {
                String category = inData.getItem_class().equals("feed-story") ? "feed-story" : inData.getItem_class();
                switch (category) {
                    case "gallery":
                        EventBus.getDefault().post(PhotoSelection.newInstance(inData, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    case "photo_gallery":
                        EventBus.getDefault().post(PhotoSelection.newInstance(inData, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    case "story":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    // Here a video item posts a NewsSelection, while the row click in
                    // setupNewsItem posts a VideoListSelection.
                    case "video":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    case "blogentry":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    case "feed-story":
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                        break;
                    default:
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(items.get(position).getExtra().get("menu_name"))), inData.getAd_tag()));
                }
            }
        }
    }

    private void sendAnalyticsEvent(final CoreItem mItem, final String cd56, final String action, final String keyword, final boolean follow) {

        // The values are built only when AnalyticsManager calls getCdValues. That call writes into
        // the valuesMap field, replacing any earlier map.
        NewsEvent event = new NewsEvent() {

            @Override
            public HashMap<String, String> getCdValues() {

                valuesMap = new HashMap<>();
                valuesMap.put("&cm9", "1");
                valuesMap.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), cd56);
                // The first character is dropped and the rest is split on "/". Example:
                // "/news/local/weather" gives news, local and weather, which fill the category,
                // sub-category and sub-sub-category dimensions in lowercase.
                String categories = mItem.getCategoriesString().substring(1, mItem.getCategoriesString().length());
                String[] categoryParams = categories.split("/");

                if (categoryParams != null && categoryParams.length > 0) {
                    String category1 = (categoryParams[0]);
                    if (category1 != null) {
                        valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), category1.toLowerCase());
                    }

                    if (categoryParams.length >= 2) {
                        String category2 = (categoryParams[1]);
                        if (category2 != null) {
                            valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), category2.toLowerCase());
                        }
                    }

                    if (categoryParams.length >= 3) {
                        String category3 = (categoryParams[2]);
                        if (category3 != null) {
                            valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), category3.toLowerCase());
                        }
                    }

                } else {
                    valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), "news");
                    valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), "video");
                    valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), "video");
                }
                // The content type is always reported as "video", whatever the item class.
                valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "video");
                valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), mItem.getContentId());
                valuesMap.put(GaiDimensionKey.CD16_PAGE_MELVILLE_ID.getMapKey(), "");

                // Dates are parsed in a day-name, day, month-name, year, time and zone pattern,
                // then rewritten as yyyyMMddHHmmss. A date that fails to parse is logged, and its
                // dimension is left out.
                SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
                Date pubDate = null;
                Date updateDate = null;
                try {
                    if (mItem != null && mItem.getPub_date() != null)
                        pubDate = sdf.parse(mItem.getPub_date());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pubDate != null) {
                    SimpleDateFormat gaiDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String itemPubDate = gaiDateFormat.format(pubDate);
                    valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), itemPubDate);
                }

                try {
                    if (mItem != null && mItem.getUpdateDate() != null)
                        updateDate = sdf.parse(mItem.getUpdateDate());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (updateDate != null) {
                    SimpleDateFormat gaiDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    String itemPubDate = gaiDateFormat.format(updateDate);
                    valuesMap.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), itemPubDate);
                }

                // Any exception here stops the remaining puts in this block. Example: if
                // getContentVendor returns null, the vendor dimension and every key after it are
                // missing, but the event is still sent.
                try {
                    valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(), Utils.toLowerCase(mItem.getAuthor()));
                    valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), mItem.getContentVendor().toLowerCase());
                    valuesMap.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), "");
                    valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), "");
                    valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "");
                    valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(mItem.getVideoKeywords()));
                    valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), Utils.toLowerCase(mItem.getTitle()));
                    valuesMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
                    valuesMap.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), mRecyclerView.getContext().getResources().getString(R.string.gai_siteFormat));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Event action, label and category
                valuesMap.put("&ea", action.replace("ftl-", ""));
                if (follow) {
                    valuesMap.put("&el", "tv: app: follow the lead: " + keyword.replace("_", " ").replace("ftl-", ""));
                } else {
                    valuesMap.put("&el", "tv: app: unfollow the lead: " + keyword.replace("_", " ").replace("ftl-", ""));
                }

                valuesMap.put("&ec", "app: interaction");

                return valuesMap;
            }
        };

        AnalyticsManager.getInstance(activity).sendAnalyticEvent(event, true);
    }

    @Override
    public void hasbuiltView(View view, NtvBaseInterface ntvBaseInterface, NtvAdData ntvAdData) {

    }

    @Override
    public void needsDisplayLandingPage(String landingPageUrl, int adIndex) {
        // The list's hashCode is sent with the URL and ad index so a receiver can tell which list
        // raised the event.
        EventBus.getDefault().post(new NativoSelectionEvent(landingPageUrl, mRecyclerView.hashCode(), adIndex));
    }

    @Override
    public void needsDisplayClickOutURL(String clickOutUrl, String result) {
        // The browser is opened with the result argument. clickOutUrl is not used.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
        mRecyclerView.getContext().startActivity(browserIntent);
    }

    @Override
    public void onReceiveAd(String adUrl, NtvAdData ntvAdData, Integer adIndex) {
        // Rebinds the row last bound with this URL so placeAdInView can run again with the ad now
        // available. An unknown URL is ignored.
        Integer index = nativoMap.get(adUrl);
        if (index != null) {
            notifyItemChanged(index);
        }
    }

    @Override
    public void onFail(String adURL, Integer errorCode) {
        Integer index = nativoMap.get(adURL);
        // Acts only when the recorded position is still in range and still holds a Nativo item.
        if ( index != null && index < items.size() && items.get(index).isNativoAd() ) {
            NativoSDK.placeAdInView(
                    mRecyclerView,
                    mRecyclerView,
                    items.get(index).getAdProviderUrl(),
                    index,
                    this,
                    null
            );
            // The row is removed from the shared list. The removal notice shifts later rows up,
            // and the change notice rebinds the row that moved into this index.
            items.remove(index.intValue());
            notifyItemRemoved(index);
            notifyItemChanged(index);
        }
    }

    @Override
    public Class<?> registerLayoutClassForIndex(int index, NtvAdData.NtvAdTemplateType templateType) {
        // Returning null registers no custom layout class for any index.
        return null;
    }

    /**
     * Returns true when a banner row lies strictly inside the visible range, or within two rows of
     * the position being bound.
     */
    private boolean hasAdOnScreen(int position) {

        boolean hasAdd = false;
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        // The visible-range test only runs with a LinearLayoutManager. With any other layout
        // manager, only the distance test below applies.
        if (layoutManager != null && (layoutManager instanceof LinearLayoutManager)) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;
            // The first and last visible rows are skipped. Example: with rows 4 to 10 visible,
            // only 5 to 9 are checked against adPositions.
            for (int i = linearLayout.findFirstVisibleItemPosition() + 1; i <= linearLayout.findLastVisibleItemPosition() - 1; i++) {
                if (adPositions.contains(i)) {
                    hasAdd = true;
                }
            }
        }

        if (!hasAdd) {
            for (Integer integer : adPositions) {
                // Within two rows counts as near. Example: a banner at 9 blocks positions 7 to 11,
                // and 6 or 12 may take a new banner.
                if (integer != null && position > (integer - 3) && position < (integer + 3)) {
                    hasAdd = true;
                }
            }
        }

        return hasAdd;
    }
}
