/*
 * Drives a RecyclerView of news and video CoreItems with sticky section headers, and plays the
 * tapped item's video in a fragment above the list. Binding fills each row with a thumbnail,
 * headline, play icon, a now-playing marker and a follow toggle for the item's FTL tag. A row tap
 * removes any current VideoFragment, then getVideo either fetches videos through MappingManager on
 * a background pool or uses the item's own videos, and injectVideoFragment places the player in
 * R.id.videoLayout. removeVideo takes the player down and loadSlateImage restores a still image
 * from the second item. onAttachedToRecyclerView must run before any tap, because getVideo,
 * injectVideoFragment and initValuesMap read mRecyclerView, and mContext must be an Activity.
 */
package com.alvefen.news.ui.home;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.config.FragmentFactory;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.events.NavigateToHomeEvent;
import com.alvefen.news.events.RefreshListEvent;
import com.alvefen.news.events.VideoPlayingEvent;
import com.alvefen.news.manager.navigation.NavigationPresenter;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersAdapter;
import com.alvefen.news.ui.navigation.MenuAdapter;
import com.alvefen.news.ui.video.RemoveVideoFragment;
import com.alvefen.news.ui.video.VideoFragment;
import com.alvefen.news.ui.video.VideoListScrollCallback;
import com.alvefen.news.ui.video.VideoUtil;
import com.alvefen.news.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.urbanairship.UAirship;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HeaderVideoRecyclerAdapter extends RecyclerView.Adapter<HeaderRecyclerAdapter.ImageViewHolder> implements AdapterView.OnItemClickListener, StickyRecyclerHeadersAdapter {

    /**
     * Cast to Activity for display metrics and the FragmentManager, so it must be an Activity when
     * rows bind or videos play.
     */
    Context mContext;
    /**
     * Play overlay outside the list; it is hidden on every row tap and on removeVideo.
     */
    ImageView playImage;
    /**
     * Hidden on row taps and by donePlayingView; showPlayingView refreshes the list only while it
     * is non-null.
     */
    private View currentlyPlayingView;
    /**
     * Receives the follow/unfollow popup, or showDialogModal when notifications are off.
     */
    FTLModalCallback mCallback;
    /**
     * Both stay null when neither the context argument nor playImage supplies a context; the
     * follow code checks editor and the binding code checks preferences before use.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * Adapter positions index this list directly; getItemCount is its size.
     */
    LinkedList<CoreItem> items;
    /**
     * The player fragment currently placed in R.id.videoLayout; each non-init injectVideoFragment
     * replaces it.
     */
    public VideoFragment videoFragment;
    private String siteDomain = "";
    private CoreItem headerItem;
    /**
     * Row position that shows nowPlayingView while isPlayingVideo is true.
     */
    private int currentlyPlayingIndex = 0;
    /**
     * When true, onBindHeaderViewHolder hides the header title and makes the header background
     * transparent.
     */
    private boolean hideTitleBanner = false;
    private boolean isPlayingVideo = false;
    /**
     * Pending auto-play row, -1 for none; onBindViewHolder consumes it once. Being static, one
     * pending value is shared by all instances.
     */
    private static int selectedVideoIndex = -1;
    private HeaderRecyclerAdapter.ImageViewHolder viewHolder;
    private HeaderRecyclerAdapter.ImageViewHolder headerHolder;
    /**
     * Enables scrollCallback on row taps; only setSelectedVideoIndex turns it on.
     */
    private boolean isHomeVideos = false;
    private VideoListScrollCallback scrollCallback;
    /**
     * When non-null, initValuesMap passes it to VideoUtil.setVideoData.
     */
    private List<String> videoData;
    /**
     * Passed with gallery items in PhotoSelection events from onItemClick.
     */
    private DataSourceModel dataSourceModel;
    /**
     * Rebuilt by initValuesMap on each follow or unfollow, after which the click handler adds its
     * own keys.
     */
    private HashMap<String, String> valuesMap;
    /**
     * Still image shown where the player sits when no fragment is playing; loadSlateImage fills
     * it.
     */
    private ImageView clickableSurface;
    RecyclerView mRecyclerView;

    private String TAG = "VIDEOFRAG";

    /**
     * mContext keeps the argument as passed; the fallback to playImage's context only feeds the
     * preference lookup, so a null argument still leaves mContext null.
     */
    public HeaderVideoRecyclerAdapter(LinkedList<CoreItem> items, Context context, ImageView clickableSurface, ImageView playImage, FTLModalCallback callback) {
        this.items = items;
        this.mContext = context;
        this.mCallback = callback;
        this.playImage = playImage;
        this.clickableSurface = clickableSurface;

        if (context == null && playImage != null) {
            context = playImage.getContext();
        }
        if (context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.editor = preferences.edit();
        }

    }

    /**
     * Same setup as the first constructor, and it also sets hideTitleBanner to true.
     */
    public HeaderVideoRecyclerAdapter (LinkedList<CoreItem> items, Context context, ImageView clickableSurface, ImageView playImage, FTLModalCallback callback, boolean hideTitleBanner) {
        this.hideTitleBanner = true;
        this.items = items;
        this.mContext = context;
        this.mCallback = callback;
        this.playImage = playImage;
        this.clickableSurface = clickableSurface;

        if (context == null && playImage != null) {
            context = playImage.getContext();
        }
        if (context != null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            this.editor = preferences.edit();
        }
    }

    /**
     * Marks a row to auto-play when it next binds, and switches on the now-playing marker, the
     * scroll callback and the hidden title banner. For index 3, binding row 3 performs a click on
     * it, which injects its video, then selectedVideoIndex returns to -1 so later rebinds do not
     * replay it.
     */
    public void setSelectedVideoIndex(int index) {
        hideTitleBanner = true;
        this.selectedVideoIndex = index;
        this.currentlyPlayingIndex = index;
        this.isPlayingVideo = true;
        this.isHomeVideos = true;
    }

    /**
     * Only moves the marker; rows show the change after the next bind.
     */
    public void setVideoIndex(int index) { currentlyPlayingIndex = index; }

    public void setVideoScrollCallback(VideoListScrollCallback s) {
        this.scrollCallback = s;
    }

    /**
     * Stores the list so later video and analytics code can reach its context; they need this to
     * have run first.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
        siteDomain = recyclerView.getContext().getResources().getString(R.string.gai_siteDomain);
    }

    /**
     * getItemViewType returns the position, so every position has its own view type and holders
     * are not shared between positions.
     */
    @Override
    public HeaderRecyclerAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_item, parent, false);
        viewHolder = new HeaderRecyclerAdapter.ImageViewHolder(view);
        return viewHolder;
    }

    public void setIsPlaying(boolean isPlaying) { this.isPlayingVideo = isPlaying; }

    @Override
    public void onBindViewHolder(final HeaderRecyclerAdapter.ImageViewHolder holder, final int position) {
        // The marker appears only on the playing row; every other row resets it to GONE, which
        // matters because the holder may be rebound.
        if (isPlayingVideo && currentlyPlayingIndex == position) {
            holder.nowPlayingView.setVisibility(View.VISIBLE);
        } else {
            holder.nowPlayingView.setVisibility(View.GONE);
        }

        final CoreItem data = items.get(position);

        holder.scene.setVisibility(View.VISIBLE);

        // Order matters: the old fragment is removed before the new one is built, the carousel is
        // closed, the slate overlays are hidden, and only then is the tapped position recorded and
        // its video requested.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoFragment != null) {
                    removeVideo();
                }

                if (NavigationPresenter.isCarouselShowing()) {
                    NavigationPresenter.removeCarousel();
                }

                if (currentlyPlayingView != null) currentlyPlayingView.setVisibility(View.GONE);

                clickableSurface.setVisibility(View.GONE);
                playImage.setVisibility(View.GONE);
                currentlyPlayingIndex = position;
                // isInit false makes injectVideoFragment actually create and attach the player.
                getVideo(position, false);
                if (scrollCallback != null && isHomeVideos) {
                    scrollCallback.scrollToPosition(position);
                }
                // Posted after the video request starts, which for fetched videos is before the
                // fragment exists.
                EventBus.getDefault().post(new VideoPlayingEvent());
            }
        });

        // performClick runs the listener above synchronously, so the pending video starts during
        // this bind; the reset keeps it from firing again.
        if (selectedVideoIndex != -1 && position == selectedVideoIndex) {
            holder.itemView.performClick();
            this.selectedVideoIndex = -1;
        }

        // Both text views get the title before the layout branch, which then hides headerTextView
        // in every case.
        if (data.getTitle() != null) {
            holder.headerTextView.setText(Html.fromHtml(data.getTitle()));
            holder.storyHeadlineTextView.setText(Html.fromHtml(data.getTitle()));
        }

        // Marker rows whose full text is "**HEADER**" show no story layout; ad rows titled with
        // the ad marker only hide the header text; every other row shows the full story layout.
        if (data.getFull_text() != null && data.getFull_text().equals("**HEADER**")) {
            //header
            holder.scene.setVisibility(View.GONE);
            holder.storyListLayout.setVisibility(View.GONE);
            holder.headerTextView.setVisibility(View.GONE);

        } else if (data.isNativoAd() && data.getTitle() != null && data.getTitle().equals("***NATIVO***")) {
            //nativo ad
            holder.headerTextView.setVisibility(View.GONE);

        } else {
            holder.scene.setVisibility(View.VISIBLE);
            holder.storyListLayout.setVisibility(View.VISIBLE);
            holder.adPlaceHolder.setVisibility(View.GONE);
            holder.headerTextView.setVisibility(View.GONE);

            // Play icon shows when the item has videos or should fetch them, and is neither a
            // photo gallery, a gallery nor an ad; getItem_class() must be non-null here.
            if (((data.getVideos() != null && data.getVideos().size() > 0) || data.getShouldGetVideos()) && !data.getItem_class().equals(CoreType.photo_gallery.toString()) && !data.getItem_class().equals(CoreType.gallery.toString()) && !data.isNativoAd()) {
                holder.playImage.setVisibility(View.VISIBLE);
            } else {
                holder.playImage.setVisibility(View.GONE);
            }

            // Thumbnail source prefers the first video's image URL, then the first image URL;
            // empty strings are skipped. A first video whose image URL is "" falls through to
            // images[0].
            String cutUrl = null;
            if (data.getVideos() != null && data.getVideos().size() > 0 && data.getVideos().get(0).getImage() != null && data.getVideos().get(0).getImage().getUrl() != null && data.getVideos().get(0).getImage().getUrl().length() > 0) {
                cutUrl = data.getVideos().get(0).getImage().getUrl();
            } else if (data.getImages() != null && data.getImages().size() > 0 && data.getImages().get(0).getUrl() != null && data.getImages().get(0).getUrl().length() > 0) {
                cutUrl = data.getImages().get(0).getUrl();
            }
            if (cutUrl != null) {
                // The placeholder covers loading, and onError puts it back so a failed load leaves
                // no stale image from an earlier bind.
                Picasso.get().load(cutUrl).placeholder(R.drawable.image_placeholder).fit().centerInside().into(holder.storyThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        holder.storyThumbnail.setImageResource(R.drawable.image_placeholder);
                    }
                });
            } else {
                holder.storyThumbnail.setImageResource(R.drawable.image_placeholder);
            }

            if (data.getTitle() != null) {
                holder.storyHeadlineTextView.setText(Html.fromHtml(data.getTitle()));
            } else {
                holder.storyHeadlineTextView.setText("");
            }
        }

        // Reads the screen size through mContext, which is cast to Activity.
        final DisplayMetrics metrics = new DisplayMetrics();

        ((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);

        final int widthPixels = metrics.widthPixels;
        final int heightPixels = metrics.heightPixels;
        final float xDpi = metrics.xdpi;
        final float yDpi = metrics.ydpi;
        final float mLogicalDensity = metrics.density;
        // Smallest screen side in dp picks tablet or phone icons. A 1600x2560 screen at density
        // 2.0 gives min(800, 1280) = 800, at least 720, so tablet drawables; 1080x1920 at density
        // 3.0 gives 360, so phone drawables.
        final float smallestWidth = Math.min(widthPixels / mLogicalDensity, heightPixels / mLogicalDensity);

        boolean hasFTL = false;
        HashSet<String> set = new HashSet<>();

        // hasFTL is true only for a non-empty tag list in which Utils finds an FTL tag.
        if (data.getTags() != null && data.getTags().size()>0 )
        {
            if(Utils.hasFTLTag(data.getTags())){
                hasFTL = true;
            }
        }

        // The follow controls show only when preferences exist; otherwise the row falls to the
        // hidden branch below.
        if (hasFTL && preferences != null) {
            final String ftlTag = Utils.getFTLTag(data.getTags());
            final String ftlDisplayText = Utils.formatFTLTagDisplay(ftlTag);
            holder.listStoryFollowed.setVisibility(View.VISIBLE);
            holder.ftlText.setVisibility(View.VISIBLE);
            holder.ftlTouch.setVisibility(View.VISIBLE);
            holder.ftlText.setText(ftlDisplayText);

            // Followed tags stored under "tags"; when absent, the empty set created above is kept.
            set = (HashSet<String>) preferences.getStringSet("tags", set);
            for (int i=0 ; i < data.getTags().size() ; i++) {

                // Checked icon when the tag is already followed, unchecked otherwise, each in a
                // tablet or phone size.
                if( set.contains(ftlTag)) {
                    if(smallestWidth >= 720) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue_tablet4x));
                    }
                    else {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue4x));
                    }
                }
                else {
                    if(smallestWidth >= 720) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue_tablet4x));
                    }
                    else {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue4x));
                    }
                }
            }
        }
        else {
            // The icon and text stay INVISIBLE, keeping their space in the row, while the touch
            // target is removed with GONE.
            holder.listStoryFollowed.setVisibility(View.INVISIBLE);
            holder.ftlText.setVisibility(View.INVISIBLE);
            holder.ftlTouch.setVisibility(View.GONE);
        }


        // The touch area and the label both forward to the icon's click, so any of the three
        // toggles the follow state.
        holder.ftlTouch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                holder.listStoryFollowed.performClick();
            }

        });
        holder.ftlText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                holder.listStoryFollowed.performClick();
            }

        });

        // Captures the set read from preferences, or the new empty set when the row has no FTL
        // tag, for the click handler to update.
        final HashSet<String> finalSet = set;
        holder.listStoryFollowed.setOnClickListener(new View.OnClickListener() {
            int holderPos = 0;

            @Override
            public void onClick(View v) {
                // The tag is read again at click time from the item's current tags.
                final String ftlTag = Utils.getFTLTag(data.getTags());
                final String ftlDisplayText = Utils.formatFTLTagDisplay(ftlTag);

                // 1 only when the app's UAirship user notifications and the system's notification
                // setting are both on, otherwise 0.
                int isPushEnabled = -1;
                boolean isGloballyEnabled = UAirship.shared().getPushManager().getUserNotificationsEnabled();
                if (isGloballyEnabled && NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                    isPushEnabled = 1;
                } else {
                    isPushEnabled = 0;
                }

                // Tablets with push on take this branch; phones, and tablets with push off, take
                // the else branch. With push off, the unfollow test fails on isPushEnabled and the
                // follow test re-reads the same notification settings, so the else path ends in
                // showDialogModal.
                if (smallestWidth >= 720 && isPushEnabled != 0) {

                    // Unfollow: swap to the unchecked icon, drop the tag from the UAirship channel
                    // and the saved set, record analytics, refresh the list and tell other screens
                    // through RefreshListEvent.
                    if (finalSet.contains(ftlTag) && isPushEnabled != 0) {
                        holder.listStoryFollowed.setBackground(mContext.getResources()
                                .getDrawable(R.drawable.ic_tag_unchecked_blue_tablet4x));
                        holderPos = 1;

                        UAirship.shared().getChannel().editTags()
                                .removeTag(ftlTag)
                                .apply();

                        if (editor != null) {
                            Utils.deleteFTLTag(finalSet, ftlTag, editor);
                        }
                        // The analytics label uses the item's first tag. For "ftl-city hall",
                        // "&cd56" becomes "app_tv_ftl_click-to-unfollow-icon_city-hall": "ftl-" is
                        // removed, then spaces become hyphens.
                        final String originatingContentName = data.getTags().get(0);
                        // initValuesMap replaces valuesMap with a new map, so it must run before
                        // these puts; the CD26 value "arc" overrides the empty string it set.
                        initValuesMap(data);
                        valuesMap.put("&cm9", "1");
                        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                        valuesMap.put("&cd56", "app_tv_ftl_click-to-unfollow-icon_" + originatingContentName.replace("ftl-", "").replace(" ", "-"));
                        sendGA360FTLEvent("app: ftl: click to unfollow: " + originatingContentName, ftlTag, false);
                        notifyDataSetChanged();

                        mCallback.showPopupModalCallback(Utils.formatFTLTagDisplay(data.getTags().get(0)), false);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    }
                    else if (UAirship.shared().getPushManager().getUserNotificationsEnabled() && NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                        mCallback.showPopupModalCallback(ftlDisplayText, true);
                        if (editor != null) {
                            Utils.addFTLTag(finalSet, ftlTag, editor);
                        }
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue_tablet4x));
                        UAirship.shared().getChannel().editTags()
                                .addTag(ftlTag)
                                .apply();
                        final String originatingContentName = data.getTags().get(0);
                        initValuesMap(data);
                        valuesMap.put("&cm9", "1");
                        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                        valuesMap.put("&cd56", "app_tv_ftl_click-to-follow-icon_" + originatingContentName.replace("ftl-", "").replace(" ", "-"));
                        sendGA360FTLEvent("app: ftl: click to follow: " + originatingContentName, ftlTag, true);

                        holderPos = 0;
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else {
                        // Following is refused while notifications are off; the callback shows a
                        // dialog instead.
                        mCallback.showDialogModal();
                    }
                }
                else {

                    // Same unfollow steps as the tablet branch, with phone-size icons.
                    if (finalSet.contains(ftlTag) && isPushEnabled != 0) {
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_unchecked_blue4x));
                        holderPos = 1;

                        UAirship.shared().getChannel().editTags()
                                .removeTag(ftlTag)
                                .apply();

                        if (editor != null) {
                            Utils.deleteFTLTag(finalSet, ftlTag, editor);
                        }
                        final String originatingContentName = data.getTags().get(0);
                        initValuesMap(data);
                        valuesMap.put("&cm9", "1");
                        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                        valuesMap.put("&cd56", "app_tv_ftl_click-to-unfollow-icon_" + originatingContentName.replace("ftl-", "").replace(" ", "-"));
                        sendGA360FTLEvent("app: ftl: click to unfollow: " + originatingContentName, ftlTag, false);
                        notifyDataSetChanged();

                        mCallback.showPopupModalCallback(ftlDisplayText, false);
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else if (UAirship.shared().getPushManager().getUserNotificationsEnabled() && NotificationManagerCompat.from(mContext).areNotificationsEnabled()) {
                        mCallback.showPopupModalCallback(ftlDisplayText, true);
                        if (editor != null) {
                            Utils.addFTLTag(finalSet, ftlTag, editor);
                        }
                        UAirship.shared().getChannel().editTags()
                                .addTag(ftlTag)
                                .apply();
                        final String originatingContentName = data.getTags().get(0);
                        initValuesMap(data);
                        valuesMap.put("&cm9", "1");
                        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                        valuesMap.put("&cd56", "app_tv_ftl_click-to-follow-icon_" + originatingContentName.replace("ftl-", "").replace(" ", "-"));
                        sendGA360FTLEvent("app: ftl: click to follow: " + originatingContentName, ftlTag, true);
                        holder.listStoryFollowed.setBackground(mContext.getResources().getDrawable(R.drawable.ic_tag_checked_blue4x));
                        holderPos = 0;
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new RefreshListEvent());
                    } else {
                        mCallback.showDialogModal();
                    }

                }

                // Runs after every branch, including the dialog case, handing the current set to
                // Utils.
                Utils.setTags(finalSet);
            }
        });
    }

    /**
     * Hides the playing view without rebinding rows.
     */
    public void donePlayingView() {
        if (currentlyPlayingView != null) currentlyPlayingView.setVisibility(View.GONE);
    }

    /**
     * Rebinds all rows so the now-playing markers reflect the current index.
     */
    public void showPlayingView() {
        if (currentlyPlayingView != null) notifyDataSetChanged();
    }

    /**
     * Rows that return the same header ID share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        return items.get(position).getHeaderID();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives every row its own type, matching
        // onCreateViewHolder's one-holder-per-position behaviour.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_header_item, parent, false);
        return new HeaderRecyclerAdapter.ImageViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

    }

    @Override
    public void onBindHeaderViewHolder(MenuAdapter.ViewHolder holder, int position) {

    }

    /**
     * Shows the title of the item at this position; with hideTitleBanner the text is hidden and
     * the background set to fully transparent (alpha 0).
     */
    @Override
    public void onBindHeaderViewHolder(HeaderRecyclerAdapter.ImageViewHolder holder, int position) {
        holder.headerTextView2.setText(items.get(position).getTitle());
        if (hideTitleBanner) {
            holder.headerTextView2.setVisibility(View.GONE);
            holder.newsHeaderRoot.setBackgroundColor(Color.argb(0,0,0,0));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Position 0 is ignored and position n maps to items[n - 1], so position 3 opens items[2].
     * Rows whose full text is "**HEADER**" or "**AD**" do nothing, and getFull_text() must be
     * non-null. Gallery and photo_gallery rows post a PhotoSelection; every other class posts a
     * NewsSelection carrying the whole list and the unshifted position.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (position > 0) {
            if (NavigationPresenter.isCarouselShowing()) {
                NavigationPresenter.removeCarousel();
            }

            CoreItem item = items.get(position - 1);

            if (item.getFull_text().equals("**HEADER**") || item.getFull_text().equals("**AD**")) {
                // do nothing

            } else {
                String type = null;

                // Both arms yield the item class, so "feed-story" items and any other class reach
                // the switch under their own class name.
                type = (!item.getItem_class().equals("feed-story")) ? item.getItem_class() : "feed-story";

                switch (type) {
                    case "feed-story":
                        String title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                    case "blogentry":
                        title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                    case "video":
                        title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                    case "gallery":
                        title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(PhotoSelection.newInstance(item, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                    case "story":
                        title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                    case "photo_gallery":
                        title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(PhotoSelection.newInstance(item, dataSourceModel, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                    default:
                        title = item.getExtra().get("menu_name");
                        EventBus.getDefault().post(NewsSelection.newInstance(position, items, true, view, AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(title)), item.getAd_tag()));
                        break;
                }
            }
        }
    }

    /**
     * Requests the video for a position; isInit true only prepares the slate, false plays. A
     * position past the end of the list shows a dialog that cannot be cancelled, and its OK button
     * posts NavigateToHomeEvent.
     */
    private void getVideo(final int position, final boolean isInit) {
        if (items == null || items.size() < (position + 1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setTitle("Network Error");
            builder.setMessage("Unable to fetch feed.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    EventBus.getDefault().post(new NavigateToHomeEvent());
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return;
        }

        // Items with no videos and no fetch flag leave the player untouched.
        if ((items.get(position).getVideos() != null && items.get(position).getVideos().size() > 0)
                || items.get(position).getShouldGetVideos()) {
            if (items.get(position).getShouldGetVideos()) {
                // Fetches on the AsyncTask thread pool and delivers on the main thread, where
                // fragment transactions are made; the first returned video is used and errors are
                // dropped.
                MappingManager.getInstance().getCoreVideos(items.get(position), mRecyclerView.getContext())
                        .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<List<CoreVideo>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(List<CoreVideo> coreVideos) {
                                if (!isInit) {
                                    injectVideoFragment(items.get(position), coreVideos.get(0), false);
                                } else {
                                    injectVideoFragment(items.get(position), coreVideos.get(0), true);
                                }
                            }
                        });
            } else {
                // Local videos pass a null CoreVideo, so injectVideoFragment reads the item's
                // first video itself; only the play path hides playImage.
                if (!isInit) {
                    injectVideoFragment(items.get(position), null, false);
                    playImage.setVisibility(View.GONE);
                } else {
                    injectVideoFragment(items.get(position), null, true);
                }
            }
        }
    }

    /**
     * With isInit true only the slate surface is shown and no fragment is made. Otherwise the
     * source is the fetched video's DAI URL and token key, or the item's first video URL and
     * provider id; FragmentFactory builds the player, which then replaces whatever is in
     * R.id.videoLayout through the platform FragmentManager, and the slate is hidden.
     */
    private void injectVideoFragment(CoreItem item, CoreVideo coreVideo, boolean isInit) {
        if (!isInit) {
            VideoSelection videoSelection;
            String key = null;
            if (coreVideo != null) {
                videoSelection = VideoSelection.newInstance(coreVideo.getDaiUrl(), item.getTitle(), false, null, false);
                key = videoSelection.getBrightcoveTokenKey();
            } else {
                videoSelection = VideoSelection.newInstance(item.getVideos().get(0).getDaiUrl(), item.getTitle(), false, null, false);
                key = item.getVideos().get(0).getProvider_id();
            }
            videoSelection.setItem(item);
            String analyticsCategory = null;
            if (videoSelection.getItem() != null) {
                analyticsCategory = videoSelection.getItem().getAnalytics_category();
            }
            videoFragment = (VideoFragment) FragmentFactory.getInstance(mRecyclerView.getContext()).getVideoFragment(videoSelection.getUrl(), true, false, videoSelection.getVideoTitle(), key, false, videoSelection.isBreakingNewsVideo(), videoSelection.getCaptionUrl(), analyticsCategory, true, item);
            videoFragment.hideShareButton();
            videoFragment.setPageUrl(item.getLink());
            // Lets the fragment close itself through the adapter, so the slate image comes back
            // the same way as after a row tap.
            RemoveVideoFragment removeCallback = new RemoveVideoFragment() {
                @Override
                public void removeVideoFragment() {
                    removeVideo();
                }
            };
            videoFragment.setRemoveCallback(removeCallback);
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.videoLayout, videoFragment, "VideoList_VideoFragment");
            fragmentTransaction.commit();
            clickableSurface.setVisibility(View.GONE);
        } else {
            clickableSurface.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the current fragment if there is one; the videoFragment reference is kept. The slate
     * is then reloaded and the play overlay hidden.
     */
    public void removeVideo() {
        if (videoFragment != null) {
            FragmentManager fragmentManager = ((Activity) mContext).getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(videoFragment).commit();
        }
        loadSlateImage();
        playImage.setVisibility(View.GONE);
    }

    /**
     * Builds the slate from items[1] and needs at least two items. A video image URL overrides the
     * first image URL; without a video image the placeholder shows at once. When a URL is found it
     * is loaded into clickableSurface and getVideo(1, true) runs, which for isInit only makes the
     * surface visible, after a fetch if the item requires one.
     */
    private void loadSlateImage() {
        if (items != null && items.size() >= 2) {
            final CoreItem item = items.get(1);
            String cutUrl = null;
            if (item.getImages() != null && item.getImages().size() > 0 && item.getImages().get(0) != null) {
                cutUrl = item.getImages().get(0).getUrl();
            }
            if (item.getVideos() != null && item.getVideos().size() > 0 && item.getVideos().get(0) != null && item.getVideos().get(0).getImage() != null) {
                cutUrl = item.getVideos().get(0).getImage().getUrl();
                playImage.setVisibility(View.GONE);
            } else {
                clickableSurface.setImageDrawable(ContextCompat.getDrawable(clickableSurface.getContext(), R.drawable.image_placeholder));
                clickableSurface.setVisibility(View.VISIBLE);
            }
            if (cutUrl != null) {
                Picasso.get().load(cutUrl).placeholder(R.drawable.image_placeholder).fit().centerInside().into(clickableSurface, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        clickableSurface.setImageResource(R.drawable.image_placeholder);
                    }
                });
                // The surface is shown right away only when the item's first image URL is
                // non-empty.
                if (items.get(1) != null && items.get(1).getImages() != null && items.get(1).getImages().size() > 0 && !items.get(1).getImages().get(0).getUrl().equals("")) {
                    clickableSurface.setVisibility(View.VISIBLE);
                }
                getVideo(1, true);
            }
        }
    }

    /**
     * Builds the analytics dimensions for an item. getCategoriesString() must be non-null with at
     * least one character, since the first character is cut off before splitting on "/":
     * "/News/Local" becomes "News/Local", giving CD10 "news" and CD11 "local".
     */
    private void initValuesMap(CoreItem mItem) {
        valuesMap = new HashMap<>();

        String tmpCategoriesString = mItem.getCategoriesString();

        tmpCategoriesString = tmpCategoriesString.substring(1, tmpCategoriesString.length());

        String [] categories = tmpCategoriesString.split("/");


        // Content path under "/app/news/" from the formatted page title, stored last under "&cd".
        String contentPath = (mItem != null) ? "/app/news/" + AnalyticsHelper.formatAnalyticsTitle(mItem.getPageTitle()) : "";

        if (categories != null && categories.length > 0) {
            valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), categories[0].toLowerCase());
            if (categories.length >= 2) {
                valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), categories[1].toLowerCase());
            }

            if (categories.length >= 3) {
                valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), categories[2].toLowerCase());
            }

        } else {
            valuesMap.put(GaiDimensionKey.CD10_PAGE_CATEGORY.getMapKey(), "news");
            valuesMap.put(GaiDimensionKey.CD11_PAGE_SUB_CATEGORY.getMapKey(), "video");
            valuesMap.put(GaiDimensionKey.CD12_PAGE_SUB_SUB_CATEGORY.getMapKey(), "video");
        }

        valuesMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), mItem.getDatasource_source());
        valuesMap.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "video");
        valuesMap.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), mItem.getContentId());

        valuesMap.put(GaiDimensionKey.CD16_PAGE_MELVILLE_ID.getMapKey(), "");

        // Publish and update dates in this pattern are rewritten as 14 digits, yyyyMMddHHmmss in
        // the default time zone; a missing or unparsable date leaves that dimension out.
        DateFormat inputFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        Date date = null;

        try {
            if (mItem != null && mItem.getPub_date() != null) {
                date = inputFormat.parse(mItem.getPub_date());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date != null) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String output = outputFormat.format(date);
            valuesMap.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), output);
        }

        date = null;

        try {
            if (mItem != null && mItem.getUpdateDate() != null) {
                date = inputFormat.parse(mItem.getUpdateDate());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (date != null) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String output = outputFormat.format(date);
            valuesMap.put(GaiDimensionKey.CD18_PAGE_UPDATE_DATE.getMapKey(), output);
        }


        // The null-safe toLowerCase helper is used for author and title, while getContentVendor()
        // is lowered directly and must be non-null.
        valuesMap.put(GaiDimensionKey.CD19_PAGE_AUTHOR.getMapKey(), toLowerCase(mItem.getAuthor()));
        valuesMap.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), mItem.getContentVendor().toLowerCase());

        valuesMap.put(GaiDimensionKey.CD22_CONTENT_PAGE_TYPE.getMapKey(), "");
        valuesMap.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), "");

        valuesMap.put(GaiDimensionKey.CD23_CONTENT_ORIGINATING_SITE.getMapKey(), mItem.getDatasourceIdentifier());
        valuesMap.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "");

        valuesMap.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(mItem.getVideoKeywords()));

        valuesMap.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), toLowerCase(mItem.getTitle()));
        if (mContext != null) {
            // Page URL slug: characters other than letters, digits, whitespace and hyphens are
            // removed, the text lowercased and spaces turned to hyphens, so "Storm's Path: Update"
            // becomes "storms-path-update".
            valuesMap.put(GaiDimensionKey.CD8_PAGE_URL.getMapKey(), mContext.getResources().getString(R.string.gai_cmgdev) + "/app/news/" + toLowerCase(mItem.getPageTitle().replaceAll("[^a-zA-Z0-9\\s-]", "")).replace(" ","-"));
        }

        valuesMap.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
        // Needs mRecyclerView, set in onAttachedToRecyclerView.
        valuesMap.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), mRecyclerView.getContext().getResources().getString(R.string.gai_siteFormat));

        if (videoData != null) {
            VideoUtil.setVideoData(valuesMap, videoData, false);
        }

        valuesMap.put("&cd", contentPath);

    }

    /**
     * Returns null for null input instead of throwing.
     */
    private String toLowerCase(String text) {
        return text != null ? text.toLowerCase() : text;
    }

    private void sendGA360FTLEvent(String source, String tag, boolean isTrue) {
    }
}
