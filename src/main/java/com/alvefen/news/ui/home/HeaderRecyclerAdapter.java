/*
 * Turns a linked list of feed items into RecyclerView rows, choosing a lead, banner or story
 * holder for each row and binding it, and gives a sticky-header decoration the header ids and
 * header views it asks for. Banner placement in story rows runs on shared state. The detach and
 * failed-recycle callbacks raise readyForAd, and onBindViewHolder uses it up. adPositions records
 * each row that took a banner, so loadBannerAd can number its ad slot and hasAdOnScreen can keep
 * banners apart. Taps become EventBus selection events. A follow-the-lead tap updates shared
 * preferences, the push channel's tags and analytics, then rebinds every row.
 */
package com.alvefen.news.ui.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.events.RefreshListEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.BreakingNewsManager;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.helper.FTLModalCallback;
import com.alvefen.news.ui.helper.StickyRecyclerHeadersAdapter;
import com.alvefen.news.ui.navigation.MenuAdapter;
import com.alvefen.news.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;

/**
 * Adapter of the home feed. Row 0 is the lead: a pager over the breaking-news items when there
 * are any, otherwise over the top story alone. The other rows are the home list's sections: a
 * "**HEADER**" row starts each section (its title is drawn as a sticky header through
 * StickyRecyclerHeadersDecoration), "**AD**" rows hold a banner, and story rows show thumbnail,
 * headline and follow-the-lead (FTL) tag, and open the story, gallery or video when tapped. Like
 * the sub-category lists, story rows also take banners: the first at row 2, later ones when a
 * banner row has left the screen and no other banner is near.
 */
public class HeaderRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter {

    /**
     * Compared with an item's full text by equality: only an exact match makes a row a section
     * header or a banner row instead of a story.
     */
    private static final String HEADER = "**HEADER**";
    private static final String AD = "**AD**";

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder; the lead type is chosen
     * by position alone, not by the item.
     */
    private static final int VIEW_TYPE_LEAD = 0;
    private static final int VIEW_TYPE_STORY = 1;
    private static final int VIEW_TYPE_AD = 2;

    /**
     * Kept by reference from the caller and passed whole to NewsSelection, so the index arithmetic
     * in openItem works against exactly this list.
     */
    private final LinkedList<CoreItem> items;
    private final Activity activity;
    private final FTLModalCallback mCallback;
    /**
     * Fixed at construction; bindLead still requires a non-empty breaking-news list, so true with
     * no results falls back to the top story.
     */
    private final boolean hasBreakingNews;
    /**
     * Default shared preferences of the activity, the store whose "tags" set setupFollowTheLead
     * reads; the editor is made once and handed to the Utils tag helpers.
     */
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;
    /**
     * Set in onAttachedToRecyclerView; hasAdOnScreen reads its layout manager.
     */
    private RecyclerView mRecyclerView;

    /**
     * Story row that takes the first banner.
     */
    private final int firstGamAd = 2;

    /**
     * Set when a row holding a banner leaves the window; the next eligible story row then takes
     * a new banner.
     */
    private boolean readyForAd = false;

    /**
     * Rows given a banner, sorted; a banner's ad slot index is the number of them before its row.
     */
    private final TreeSet<Integer> adPositions = new TreeSet<>();

    /**
     * The list and activity are kept as given; nothing is copied.
     */
    public HeaderRecyclerAdapter(LinkedList<CoreItem> items, Activity activity, FTLModalCallback callback, boolean hasBreakingNews) {
        this.items = items;
        this.activity = activity;
        this.mCallback = callback;
        this.hasBreakingNews = hasBreakingNews;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        editor = preferences.edit();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the lead whatever its item is, so the top story at index 0 appears only
        // inside the pager. Header rows fall to the story type and are hidden in setupNewsItem.
        if (position == 0) {
            return VIEW_TYPE_LEAD;
        }
        return AD.equals(items.get(position).getFull_text()) ? VIEW_TYPE_AD : VIEW_TYPE_STORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_LEAD) {
            return new LeadViewHolder(inflater.inflate(R.layout.holder_lead_item, parent, false));
        } else if (viewType == VIEW_TYPE_AD) {
            return new AdManagerAdHolder(inflater.inflate(R.layout.holder_ad_item, parent, false));
        }
        return new ImageViewHolder(inflater.inflate(R.layout.holder_story_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LeadViewHolder) {
            bindLead((LeadViewHolder) holder);
        } else if (holder instanceof AdManagerAdHolder) {
            AdManagerAdHolder adHolder = (AdManagerAdHolder) holder;
            // The previous binding's banner views are removed before a new ad view is made for
            // this container.
            adHolder.adLayout.removeAllViews();
            AdManagerAdView adView = AdsManager.createAdView(activity.getString(R.string.banner_ad_unit_id), activity, adHolder.adLayout);
            AdsManager.getInstance(CMGApplication.getAppContext()).loadBannerAd(AdSize.BANNER, adView, adHolder.adLayout,
                    AdsManager.getContextualAdTag(CMGApplication.getAppContext(), ""), R.color.main_background);
        } else {
            ImageViewHolder storyHolder = (ImageViewHolder) holder;
            // && binds tighter than ||, so row 2 takes a banner on every bind, flag or not.
            // Example: row 2's holder leaves the window and readyForAd turns true. Row 9 then
            // binds, with rows 7 to 10 visible and no banner within two rows (2 is seven away), so
            // row 9 takes the next banner. The flag is cleared, so only one row claims it.
            if (position == firstGamAd || readyForAd && !hasAdOnScreen(position)) {
                readyForAd = false;
                adPositions.add(position);
                storyHolder.adLayoutRoot.setVisibility(View.VISIBLE);
                storyHolder.adBlankPlaceHolder.setVisibility(View.VISIBLE);
                loadBannerAd(storyHolder, position);
            } else if (!storyHolder.alreadyHasAd || !adPositions.contains(position)) {
                storyHolder.alreadyHasAd = false;
                storyHolder.adLayoutRoot.setVisibility(View.GONE);
                storyHolder.adBlankPlaceHolder.setVisibility(View.GONE);
            }
            // Runs for every story row, including one that has just taken a banner.
            setupNewsItem(storyHolder, items.get(position), position);
        }
    }

    /**
     * The lead pager pages through the breaking news when the feed has it, else shows the top
     * story. More than one page scrolls on its own.
     */
    private void bindLead(LeadViewHolder holder) {
        LinkedList<CoreItem> leadItems = new LinkedList<>();
        ArrayList<CoreItem> breakingNews = BreakingNewsManager.INSTANCE.getBreakingNewsResults();
        // A new list and adapter are built on each bind, so the pager reflects the breaking-news
        // results at bind time.
        boolean showsBreakingNews = hasBreakingNews && breakingNews != null && !breakingNews.isEmpty();
        if (showsBreakingNews) {
            leadItems.addAll(breakingNews);
        } else {
            leadItems.add(items.get(0));
        }
        LeadStoryAdapter leadAdapter = new LeadStoryAdapter(leadItems, showsBreakingNews);
        holder.leadPager.setAdapter(leadAdapter);
        // Only a pager with more than one page scrolls itself, with the auto-scroll time set to
        // 4000; a single page also has manual paging turned off.
        if (leadAdapter.getItemCount() > 1) {
            holder.leadPager.setPagingEnabled(true);
            holder.leadPager.setAutoScrollTime(4000);
            holder.leadPager.startAutoScroll();
        } else {
            holder.leadPager.setPagingEnabled(false);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Only a story holder carrying a banner raises the flag; a later story row may then take a
        // banner, subject to hasAdOnScreen.
        if (holder instanceof ImageViewHolder && ((ImageViewHolder) holder).alreadyHasAd) {
            readyForAd = true;
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // A banner row the RecyclerView could not recycle also makes room for a new banner; the
        // framework's own answer is still returned.
        if (holder instanceof AdManagerAdHolder) {
            readyForAd = true;
        }
        return super.onFailedToRecycleView(holder);
    }

    private void loadBannerAd(final ImageViewHolder holder, int position) {
        holder.adLayout.removeAllViews();
        AdManagerAdView adView = AdsManager.createAdView(activity.getString(R.string.banner_ad_unit_id), activity, holder.adLayout);
        // Set before the request completes, so a detach while loading already counts as a banner
        // leaving the window.
        holder.alreadyHasAd = true;
        // The result is handled through runOnUiThread, so the view changes happen on the UI thread
        // whatever thread reports it. On failure the flag is cleared and only the blank
        // placeholder shows. On success the placeholder keeps its space but turns invisible.
        AdsManager.AdWatcher watcher = (gotAd, timeout, inAdView) -> activity.runOnUiThread(() -> {
            if (!gotAd) {
                holder.alreadyHasAd = false;
                holder.adBlankPlaceHolder.setVisibility(View.VISIBLE);
                holder.adLayoutRoot.setVisibility(View.GONE);
            } else {
                holder.adBlankPlaceHolder.setVisibility(View.INVISIBLE);
                holder.adLayoutRoot.setVisibility(View.VISIBLE);
            }
        });
        // headSet excludes the row itself: with banners recorded at rows 2, 9 and 17, row 17 gets
        // slot index 2.
        String adSlot = AdsManager.creatingIndexAdSlot(adPositions.headSet(position).size(), AdsManager.AdSlotTargeting.LIST);
        AdsManager.getInstance(CMGApplication.getAppContext()).loadBannerAd(AdSize.BANNER, adView, holder.adLayout,
                AdsManager.getContextualAdTag(CMGApplication.getAppContext(), ""), watcher, R.color.main_background, position, adSlot);
    }

    /**
     * A banner is near when one lies strictly inside the visible rows or within two rows.
     */
    private boolean hasAdOnScreen(int position) {
        // Example for the distance test: with a banner at row 9, position 11 is near (11 < 12) and
        // position 12 is not. When no row is visible both finds give -1, so the first loop checks
        // nothing. Layout managers other than LinearLayoutManager skip the first test.
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayout = (LinearLayoutManager) layoutManager;
            for (int i = linearLayout.findFirstVisibleItemPosition() + 1; i <= linearLayout.findLastVisibleItemPosition() - 1; i++) {
                if (adPositions.contains(i)) {
                    return true;
                }
            }
        }
        for (Integer adPosition : adPositions) {
            if (position > adPosition - 3 && position < adPosition + 3) {
                return true;
            }
        }
        return false;
    }

    private void setupNewsItem(final ImageViewHolder holder, final CoreItem data, final int position) {
        holder.title = data.getTitle();
        // Row 1 comes straight after the lead row, so its top divider is hidden.
        holder.topDivider.setVisibility(position == 1 ? View.INVISIBLE : View.VISIBLE);
        // openItem looks the item up again in the list at tap time, using this bind-time position.
        holder.itemView.setOnClickListener(v -> openItem(holder, position));

        if (HEADER.equals(data.getFull_text())) {
            // Only the sticky header shows for a header row.
            holder.scene.setVisibility(View.GONE);
            holder.storyListLayout.setVisibility(View.GONE);
        } else {
            holder.scene.setVisibility(View.VISIBLE);
            holder.storyListLayout.setVisibility(View.VISIBLE);
            // A gallery never shows the play icon, even with videos. For other items
            // getShouldGetVideos alone is enough, so the icon can show while the videos list is
            // empty.
            boolean isGallery = CoreType.photo_gallery.toString().equals(data.getItem_class()) || CoreType.gallery.toString().equals(data.getItem_class());
            boolean hasVideo = (data.getVideos() != null && data.getVideos().size() > 0) || data.getShouldGetVideos();
            holder.playImage.setVisibility(hasVideo && !isGallery ? View.VISIBLE : View.GONE);

            String thumbnailUrl = null;
            // The first video's image wins over the first image, and only a non-empty URL counts.
            // With neither, the placeholder is set directly, so a reused holder does not keep the
            // previous row's picture.
            if (data.getVideos() != null && data.getVideos().size() > 0 && data.getVideos().get(0).getImage() != null
                    && data.getVideos().get(0).getImage().getUrl() != null && data.getVideos().get(0).getImage().getUrl().length() > 0) {
                thumbnailUrl = data.getVideos().get(0).getImage().getUrl();
            } else if (data.getImages() != null && data.getImages().size() > 0 && data.getImages().get(0).getUrl() != null
                    && data.getImages().get(0).getUrl().length() > 0) {
                thumbnailUrl = data.getImages().get(0).getUrl();
            }
            if (thumbnailUrl != null) {
                Picasso.get().load(thumbnailUrl).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(holder.storyThumbnail);
            } else {
                holder.storyThumbnail.setImageResource(R.drawable.image_placeholder);
            }
            // Titles are rendered as HTML; a null title clears the text.
            holder.storyHeadlineTextView.setText(data.getTitle() != null ? Html.fromHtml(data.getTitle()) : "");
        }
        // Runs for header rows too, so their FTL views are shown or hidden like a story's.
        setupFollowTheLead(holder, data);
    }

    /**
     * Opens the tapped row. Header and ad rows do nothing; the selection index of a story counts
     * only the story rows above it (header rows are subtracted).
     */
    private void openItem(ImageViewHolder holder, int position) {
        CoreItem inData = items.get(position);
        if (HEADER.equals(inData.getFull_text()) || AD.equals(inData.getFull_text())) {
            return;
        }
        // Example: items [lead, HEADER, s, s, HEADER, s]; tapping position 5 counts two headers up
        // to and including it, giving adjusted index 3. Only header rows are counted.
        int headers = 0;
        for (int f = 0; f <= position; f++) {
            if (HEADER.equals(items.get(f).getFull_text())) {
                headers++;
            }
        }
        int adjustedPosition = position - headers;
        // The analytics category comes from the item's "menu_name" extra.
        String category = AnalyticsHelper.formatC13V13(AnalyticsHelper.formatAnalyticsTitle(inData.getExtra().get("menu_name")));
        String itemClass = inData.getItem_class() == null ? "" : inData.getItem_class();
        // A null class becomes the empty string, so it reaches default and opens the story pager.
        // The video and gallery events carry the item but not the list position.
        switch (itemClass) {
            case "video":
                // The video id prefers the first video's provider id, then the item's video id,
                // then its video link.
                String videoId = null;
                if (inData.getVideos() != null && !inData.getVideos().isEmpty() && inData.getVideos().get(0) != null) {
                    videoId = inData.getVideos().get(0).getProvider_id();
                }
                if (videoId == null) {
                    videoId = inData.getVideoId() != null ? inData.getVideoId() : inData.getVideoLink();
                }
                VideoListSelection videoListSelection = new VideoListSelection(videoId, false);
                videoListSelection.setForceAutoPlay(true);
                videoListSelection.setTitle(inData.getTitle());
                EventBus.getDefault().post(videoListSelection);
                break;
            case "gallery":
            case "photo_gallery":
                EventBus.getDefault().post(PhotoSelection.newInstance(inData, null, category, inData.getAd_tag()));
                break;
            default:
                EventBus.getDefault().post(NewsSelection.newInstance(adjustedPosition, items, true, holder.itemView, category, inData.getAd_tag()));
        }
    }

    /**
     * Shows the item's FTL tag with a followed or unfollowed icon (tablet icons from 720 dp). A
     * tap follows or unfollows the tag in the stored tag set and the push channel, or asks for
     * notifications first when they are off.
     */
    private void setupFollowTheLead(final ImageViewHolder holder, final CoreItem data) {
        final boolean tablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 720;
        // Items without an FTL tag keep the space of the icon and label (INVISIBLE) but lose the
        // touch area (GONE).
        if (data.getTags() == null || data.getTags().isEmpty() || !Utils.hasFTLTag(data.getTags())) {
            holder.listStoryFollowed.setVisibility(View.INVISIBLE);
            holder.ftlText.setVisibility(View.INVISIBLE);
            holder.ftlTouch.setVisibility(View.GONE);
            return;
        }
        final String ftlTag = Utils.getFTLTag(data.getTags());
        final String cleanDisplayTag = Utils.formatFTLTagDisplay(ftlTag);
        // A copy of the stored set, captured by the click listener, which tests it to choose
        // between follow and unfollow.
        final HashSet<String> followed = new HashSet<>(preferences.getStringSet("tags", new HashSet<>()));

        holder.listStoryFollowed.setVisibility(View.VISIBLE);
        holder.ftlText.setVisibility(View.VISIBLE);
        holder.ftlTouch.setVisibility(View.VISIBLE);
        holder.ftlText.setText(cleanDisplayTag);
        holder.listStoryFollowed.setBackground(ContextCompat.getDrawable(activity, followIcon(followed.contains(ftlTag), tablet)));

        // The label and the wider touch area forward to the icon's click, so all three run the
        // same handler.
        holder.ftlTouch.setOnClickListener(v -> holder.listStoryFollowed.performClick());
        holder.ftlText.setOnClickListener(v -> holder.listStoryFollowed.performClick());
        holder.listStoryFollowed.setOnClickListener(v -> {
            // Both the push SDK's user setting and the system's app-level notification switch must
            // be on. Otherwise the callback shows its modal and nothing else changes.
            boolean notificationsEnabled = UAirship.shared().getPushManager().getUserNotificationsEnabled()
                    && NotificationManagerCompat.from(activity).areNotificationsEnabled();
            if (!notificationsEnabled) {
                mCallback.showDialogModal();
                return;
            }
            // The stored tag set and the push channel's tag are changed in the same branch, so
            // they move together.
            boolean follow = !followed.contains(ftlTag);
            if (follow) {
                Utils.addFTLTag(followed, ftlTag, editor);
                UAirship.shared().getChannel().editTags().addTag(ftlTag).apply();
            } else {
                Utils.deleteFTLTag(followed, ftlTag, editor);
                UAirship.shared().getChannel().editTags().removeTag(ftlTag).apply();
            }
            holder.listStoryFollowed.setBackground(ContextCompat.getDrawable(activity, followIcon(follow, tablet)));
            String keyword = data.getTags().get(0);
            sendAnalyticsEvent(data, keyword, follow);
            mCallback.showPopupModalCallback(cleanDisplayTag, follow);
            Utils.setTags(followed);
            // Every row is rebound so other rows with the same tag update their icon;
            // RefreshListEvent is posted for other subscribers.
            notifyDataSetChanged();
            EventBus.getDefault().post(new RefreshListEvent());
        });
    }

    /**
     * Four drawables: checked or unchecked, each in a phone and a tablet size.
     */
    private static int followIcon(boolean followed, boolean tablet) {
        if (followed) {
            return tablet ? R.drawable.ic_tag_checked_blue_tablet4x : R.drawable.ic_tag_checked_blue4x;
        }
        return tablet ? R.drawable.ic_tag_unchecked_blue_tablet4x : R.drawable.ic_tag_unchecked_blue4x;
    }

    private void sendAnalyticsEvent(final CoreItem item, final String keyword, final boolean follow) {
        // Example: keyword "ftl-storm watch" gives tag "storm watch", interaction value
        // "app_tv_ftl_click-to-follow-icon_storm-watch" and label "tv: app: follow the lead: storm
        // watch". Underscores become spaces only in the label.
        final String tagName = keyword.replace("ftl-", "");
        NewsEvent event = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> values = new HashMap<>();
                values.put("&cm9", "1");
                values.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(),
                        (follow ? "app_tv_ftl_click-to-follow-icon_" : "app_tv_ftl_click-to-unfollow-icon_") + tagName.replace(" ", "-"));
                values.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), Utils.toLowerCase(item.getTitle()));
                values.put("&ea", (follow ? "app: ftl: click to follow: " : "app: ftl: click to unfollow: ") + tagName);
                values.put("&el", (follow ? "tv: app: follow the lead: " : "tv: app: unfollow the lead: ") + tagName.replace("_", " "));
                values.put("&ec", "app: interaction");
                return values;
            }
        };
        AnalyticsManager.getInstance(activity).sendAnalyticEvent(event, true);
    }

    /**
     * The lead row has no header; every other row is grouped by the header id of its item.
     */
    @Override
    public long getHeaderId(int position) {
        // -1 keeps the lead out of every group; rows sharing an id form one section under one
        // sticky header.
        return position == 0 ? -1 : items.get(position).getHeaderID();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.news_header_item, parent, false));
    }

    /**
     * These overloads take other holder types and bind nothing; only the ImageViewHolder overload
     * sets header text.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindHeaderViewHolder(MenuAdapter.ViewHolder holder, int position) {

    }

    /**
     * The header shows the title of the group's first item, its "**HEADER**" row.
     */
    @Override
    public void onBindHeaderViewHolder(ImageViewHolder holder, int position) {
        // The title is set as plain text, without the HTML rendering story headlines get.
        holder.headerTextView2.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        // Counts every row, the lead, header and ad rows included.
        return items.size();
    }

    /**
     * Holder of the news rows (holder_story_item, news_item) and of the section headers
     * (news_header_item). Each layout has only some of the views; the others stay null.
     */
    public static class ImageViewHolder extends RecyclerView.ViewHolder {
        public View scene;
        public View topDivider;
        public View storyListLayout;
        public View playImage;
        public View listStoryFollowed;
        public View ftlTouch;
        public View nowPlayingView;
        public View adPlaceHolder;
        public View adLayoutRoot;
        public View adBlankPlaceHolder;
        public View newsHeaderRoot;
        public ImageView storyThumbnail;
        public TextView storyHeadlineTextView;
        public TextView ftlText;
        public TextView headerTextView;
        public TextView headerTextView2;
        public ViewGroup adLayout;
        public String title;
        /**
         * Set when a banner request starts. Cleared when the request fails or the row is rebound
         * without a banner. Read by onBindViewHolder and onViewDetachedFromWindow.
         */
        public boolean alreadyHasAd;

        public ImageViewHolder(View itemView) {
            super(itemView);
            // findViewById returns null for ids a layout lacks, so one constructor serves all
            // three layouts.
            scene = itemView.findViewById(R.id.scene);
            topDivider = itemView.findViewById(R.id.top_divider);
            storyListLayout = itemView.findViewById(R.id.story_list_layout);
            playImage = itemView.findViewById(R.id.play_image);
            listStoryFollowed = itemView.findViewById(R.id.list_story_followed);
            ftlTouch = itemView.findViewById(R.id.ftl_touch);
            nowPlayingView = itemView.findViewById(R.id.now_playing);
            adPlaceHolder = itemView.findViewById(R.id.ad_place_holder);
            adLayoutRoot = itemView.findViewById(R.id.ad_layout_root);
            adBlankPlaceHolder = itemView.findViewById(R.id.ad_blank_place_holder);
            newsHeaderRoot = itemView.findViewById(R.id.news_header_root);
            storyThumbnail = itemView.findViewById(R.id.story_thumbnail);
            storyHeadlineTextView = itemView.findViewById(R.id.story_headline);
            ftlText = itemView.findViewById(R.id.ftl_text);
            headerTextView = itemView.findViewById(R.id.header_text);
            headerTextView2 = itemView.findViewById(R.id.header_text2);
            adLayout = itemView.findViewById(R.id.ad_layout);
        }
    }

    /**
     * Holder of an "**AD**" row: a banner in its ad layout.
     */
    public static class AdManagerAdHolder extends RecyclerView.ViewHolder {
        final ViewGroup adLayout;

        public AdManagerAdHolder(View itemView) {
            super(itemView);
            adLayout = itemView.findViewById(R.id.ad_layout);
        }
    }

    /**
     * Holder of the lead row: the lead story pager.
     */
    static class LeadViewHolder extends RecyclerView.ViewHolder {
        /**
         * bindLead sets its adapter, paging and auto scroll again on every bind.
         */
        final InfiniteViewPager leadPager;

        LeadViewHolder(View itemView) {
            super(itemView);
            leadPager = itemView.findViewById(R.id.lead_pager);
        }
    }
}
