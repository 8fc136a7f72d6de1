/*
 * Configures and fetches a Taboola recommendations widget for an article: loadTaboola picks mode,
 * placement and publisher from string resources, switching to the infinite-scroll set when remote
 * configuration enables it, and routes organic recommendation clicks to the app's deep-link story
 * loader. Widget scrolling follows mEnableWidgetScroll, which loadTaboola applies when it runs and
 * enableWidgetScrolling applies at once, while enableScrolling and disableScrolling toggle
 * scrolling directly. disableScrolling depends on setScrollToTopListener having been called first.
 */
package com.alvefen.news.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.alvefen.news.R;
import com.alvefen.news.events.ReloadStoryFragmentEvent;
import com.alvefen.news.events.VideoEmbedPauseEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.manager.deeplinking.DeepLinkManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.taboola.android.TaboolaWidget;
import com.taboola.android.api.TaboolaOnClickListener;
import com.taboola.android.js.TaboolaJs;
import com.taboola.android.listeners.ScrollToTopListener;
import com.taboola.android.listeners.TaboolaEventListener;
import com.taboola.android.utils.SdkDetailsHelper;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class TaboolaScrollableView extends TaboolaWidget implements TaboolaEventListener {

    /**
     * Whether the widget scrolls and intercepts scroll gestures itself; setEnableWidgetScroll only
     * stores it, so it takes effect on the next loadTaboola.
     */
    private boolean mEnableWidgetScroll;
    /**
     * Must be set through setScrollToTopListener before disableScrolling is called, which
     * dereferences it.
     */
    private ScrollToTopListener mScrollToTopListener;

    public TaboolaScrollableView(Context context) {
        super(context);
    }

    public TaboolaScrollableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadTaboola(CoreItem item, final Context context) {
        if (context==null) { return; }
        String infiniteScroll = "";
        // Any failure reading the configuration leaves the value empty, so infinite scroll stays
        // off unless the value is exactly the string true.
        try {
            infiniteScroll = ConfigurationManager.getInstance().getConfigurationModel().getTaboolaInfiniteScroll();
        } catch (Exception e) {
            // nothing to do
        }

        boolean infiniteScrollEnabled = "true".equals(infiniteScroll);

        // A null item still loads the widget, with an empty page id and page URL.
        String itemGuid = item != null ? item.getGuid() : "";

        String url = item != null ? item.getLink() : "";

        String mode = context.getResources().getString(R.string.taboola_mode);

        String placement = context.getResources().getString(R.string.taboola_placement);

        String publisher = context.getResources().getString(R.string.taboola_publisherId);

        if (infiniteScrollEnabled) {
            mode = context.getResources().getString(R.string.taboola_infinite_mode);
            placement = context.getResources().getString(R.string.taboola_infinite_placement);
            publisher = context.getResources().getString(R.string.taboola_infinite_publisherId);
        }

        // Dark mode selects a separate placement by appending a suffix to whichever placement name
        // was chosen above.
        if (DarkModeManager.getInstance().isDarkMode(context)) {
            placement += " - Dark";
        }

        setPageType("article")
                .setPageUrl(url)
                .setMode(mode)
                .setPlacement(placement)
                .setTargetType("mix")
                .setPageId(itemGuid)
                .setPublisher(publisher);

        // The extra property is only added when the do-not-sell flag is set, so its value is
        // always the string true.
        if (AdsManager.getLocalDoNotSell(context)) {
            HashMap<String, String> extraProperties = new HashMap<>();
            extraProperties.put("cdns", String.valueOf(AdsManager.getLocalDoNotSell(context)));
            setExtraProperties(extraProperties);
        }

        // Fixed height of twice the display height with auto-resize turned off, so the widget does
        // not size itself to its content.
        int height = SdkDetailsHelper.getDisplayHeight(getContext());
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 2));
        this.setAutoResizeHeight(false);
        this.setInterceptScroll(false);
        this.setScrollEnabled(false);
        this.setInterceptScroll(mEnableWidgetScroll);
        this.setScrollEnabled(mEnableWidgetScroll);

        // Add Click listener
        TaboolaJs.getInstance().setOnClickListener(this, new TaboolaOnClickListener() {
            @Override
            public boolean onItemClick(String widgetId, String itemId, String clickUrl, boolean isOrganic) {
                // Execute the common logic only for organic items
                if (isOrganic && clickUrl != null && !clickUrl.isEmpty()) {
                    String key = "";
                    // The key is the text after the last slash, so a URL ending in story/abc123
                    // gives abc123; a URL ending in a slash, or with no slash, leaves the key
                    // empty and falls back to itemId.
                    if (clickUrl.contains("/")) {
                        int index = clickUrl.lastIndexOf("/") + 1;
                        if (index >= 0 && index < clickUrl.length()) { key = clickUrl.substring(index); }
                    }
                    key = key != null && !key.isEmpty() ? key : itemId;
                    // Other components are told to reload the story view and pause embedded video
                    // before the deep link opens the clicked story.
                    EventBus.getDefault().post(new ReloadStoryFragmentEvent());
                    EventBus.getDefault().post(new VideoEmbedPauseEvent());
                    DeepLinkManager.getInstance().getDeepLinkStory(key, false);
                    return false;
                }
                // Non-organic clicks and clicks with an empty URL return true without any app
                // handling.
                return true;
            }
        });
        this.fetchContent();
    }

    @Override
    public void taboolaViewResizeHandler(TaboolaWidget view, int height) {

    }

    @Override
    public boolean taboolaViewItemClickHandler(String url, boolean organic) {
        return true;
    }

    /**
     * Toggles scrolling directly without updating mEnableWidgetScroll, so a later loadTaboola
     * reapplies the stored flag.
     */
    public void enableScrolling() {
        this.setScrollEnabled(true);
        this.setInterceptScroll(true);
    }

    public void disableScrolling() {
        // Notifies the scroll-to-top listener before scrolling is turned off.
        mScrollToTopListener.onTaboolaWidgetOnTop();
        this.setScrollEnabled(false);
        this.setInterceptScroll(false);
    }

    public void setScrollToTopListener(ScrollToTopListener scrollToTopListener) {
        // The stored reference serves disableScrolling; removeOnScrollListener undoes the widget
        // registration but keeps this reference.
        mScrollToTopListener = scrollToTopListener;
        registerScrollToTopListener(mScrollToTopListener);
    }

    public boolean isEnableWidgetScroll() {
        return mEnableWidgetScroll;
    }

    public void setEnableWidgetScroll(boolean enableWidgetScroll) {
        this.mEnableWidgetScroll = enableWidgetScroll;
    }

    public void removeOnScrollListener() {
        this.unregisterScrollToTopListener();
    }

    public void enableWidgetScrolling(boolean enableWidgetScroll) {
        // Unlike setEnableWidgetScroll, the flag is stored and applied to the widget at once.
        mEnableWidgetScroll = enableWidgetScroll;
        this.setInterceptScroll(mEnableWidgetScroll);
        this.setScrollEnabled(mEnableWidgetScroll);
    }
}
