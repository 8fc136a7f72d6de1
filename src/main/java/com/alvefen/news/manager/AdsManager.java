package com.alvefen.news.manager;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.alvefen.news.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Locale;

/**
 * Google Ad Manager banners for the screens, plus the ad tags they need: the contextual page URL
 * the banners are targeted with and the VAST pre-roll tag for videos.
 */
public class AdsManager {

    /**
     * Told once when a banner request ends: gotAd, the banner's height in pixels (0 when it
     * failed) and the ad view. It may be called off the main thread.
     */
    public interface AdWatcher {
        void callback(boolean gotAd, int height, AdManagerAdView adView);
    }

    /**
     * Where a banner sits; the name prefixes its slot targeting value.
     */
    public enum AdSlotTargeting {
        LIST("list");

        private final String prefix;

        AdSlotTargeting(String prefix) {
            this.prefix = prefix;
        }

        public String getPrefix() {
            return prefix;
        }
    }

    /** Preference key of the user's CCPA "do not sell my personal information" choice. */
    public static final String DO_NOT_SELL_KEY = "do_not_sell";

    private static final String VAST_BASE_URL = "https://pubads.g.doubleclick.net/gampad/ads";

    /**
     * Created on the first getInstance call and kept for the process; later calls ignore the
     * context they pass.
     */
    private static AdsManager ourInstance;
    private final Context context;

    private AdsManager(Context context) {
        this.context = context;
    }

    public static AdsManager getInstance(Context context) {
        if (ourInstance == null) {
            // The application context is held so this static instance does not keep an activity
            // alive; the passed context is used only when that is null.
            ourInstance = new AdsManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return ourInstance;
    }

    /**
     * Makes a banner view for the ad unit and puts it into the holder.
     */
    public static AdManagerAdView createAdView(String adUnitId, Activity activity, ViewGroup holder) {
        // Built with the activity as its context, so the view belongs to that activity.
        AdManagerAdView adView = new AdManagerAdView(activity);
        adView.setAdUnitId(adUnitId);
        if (holder != null) {
            holder.addView(adView);
        }
        return adView;
    }

    /**
     * Slot targeting value of a banner: the targeting's prefix and the number of banners before
     * it, e.g. "list_2".
     */
    public static String creatingIndexAdSlot(int index, AdSlotTargeting targeting) {
        return targeting.getPrefix() + "_" + index;
    }

    /**
     * The station page the ads of a section are targeted with: the site's home page for "", else
     * the section as a path, e.g. "news videos" gives https://<domain>/news-videos.
     */
    public static String getContextualAdTag(Context context, String section) {
        // Ends with a slash so the section path can be appended directly; a null or blank section
        // leaves just the home page.
        String url = "https://" + context.getString(R.string.domain_name) + "/";
        if (section != null && !section.trim().isEmpty()) {
            // Locale.US keeps the device language from changing how letters are lower-cased, and
            // each run of whitespace becomes one hyphen: " Local  News " gives local-news.
            url += section.trim().toLowerCase(Locale.US).replaceAll("\\s+", "-");
        }
        return url;
    }

    /**
     * The VAST pre-roll tag for a video. A URL (live streams) is the ad's description URL; a UUID
     * is sent as the video id, with the news videos page as description URL. The user's
     * do-not-sell choice adds rdp=1 (restricted data processing).
     */
    public static String getVideoPreRollAdTag(Context context, String uuidOrUrl, boolean isLive) {
        String descriptionUrl;
        String videoId;
        // Only an absolute http or https URL counts as a URL; anything else, null included, is
        // treated as a video id.
        if (uuidOrUrl != null && (uuidOrUrl.startsWith("http://") || uuidOrUrl.startsWith("https://"))) {
            descriptionUrl = uuidOrUrl;
            // The last path segment becomes the video id, e.g. .../live/stream1 gives stream1; it
            // is null for a URL with no path.
            videoId = Uri.parse(uuidOrUrl).getLastPathSegment();
        } else {
            descriptionUrl = getContextualAdTag(context, "news videos");
            videoId = uuidOrUrl;
        }

        // A null id is sent as an empty vid, e.g. "vid=abc&live=false". appendQueryParameter
        // encodes the inner = and &, so the server gets this as one cust_params value.
        String custParams = "vid=" + (videoId != null ? videoId : "") + "&live=" + isLive;

        // The correlator takes the current time, so each call gets a new value; sz, output=vast
        // and env=vp ask for a 640x480 VAST response for a video player.
        Uri.Builder builder = Uri.parse(VAST_BASE_URL).buildUpon()
                .appendQueryParameter("iu", context.getString(R.string.video_ad_unit_id))
                .appendQueryParameter("sz", "640x480")
                .appendQueryParameter("gdfp_req", "1")
                .appendQueryParameter("output", "vast")
                .appendQueryParameter("unviewed_position_start", "1")
                .appendQueryParameter("env", "vp")
                .appendQueryParameter("impl", "s")
                .appendQueryParameter("correlator", String.valueOf(System.currentTimeMillis()))
                .appendQueryParameter("description_url", descriptionUrl)
                .appendQueryParameter("cust_params", custParams);
        // rdp is added only when the user opted out; otherwise it is left off rather than sent as
        // 0.
        if (getLocalDoNotSell(context)) {
            builder.appendQueryParameter("rdp", "1");
        }
        return builder.build().toString();
    }

    /**
     * The user's do-not-sell choice stored on this device; false until the user sets it.
     */
    public static boolean getLocalDoNotSell(Context context) {
        // Read on every call, so a changed choice applies to the next tag or request.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(DO_NOT_SELL_KEY, false);
    }

    public void loadBannerAd(AdSize adSize, AdManagerAdView adView, ViewGroup holder, String contentUrl, int colorRes) {
        // A position of -1 and a null slot mean no pos or slot targeting.
        loadBannerAd(adSize, adView, holder, contentUrl, null, colorRes, -1, null);
    }

    public void loadBannerAd(AdSize adSize, AdManagerAdView adView, ViewGroup holder, String contentUrl, AdWatcher watcher, int colorRes) {
        loadBannerAd(adSize, adView, holder, contentUrl, watcher, colorRes, -1, null);
    }

    /**
     * Requests a banner of the given size into the ad view, targeted at the content URL, the
     * list position and ad slot (when given) and the do-not-sell choice. colorRes is a color
     * resource id (0 for none) painted behind the banner. The watcher hears how the request ended.
     */
    public void loadBannerAd(AdSize adSize, AdManagerAdView adView, ViewGroup holder, String contentUrl,
                             final AdWatcher watcher, int colorRes, int position, String adSlot) {
        // With no view there is no request, and the watcher is never called.
        if (adView == null) return;

        if (holder != null) {
            if (colorRes != 0) {
                holder.setBackgroundColor(ContextCompat.getColor(context, colorRes));
            }
            // Added only when it has no parent, because adding a view that already has a parent
            // throws; a view already in another holder stays there.
            if (adView.getParent() == null) {
                holder.addView(adView);
            }
        }

        adView.setAdSizes(adSize);

        AdManagerAdRequest.Builder request = new AdManagerAdRequest.Builder();
        if (contentUrl != null && !contentUrl.isEmpty()) {
            request.setContentUrl(contentUrl);
        }
        // Negative positions, including the -1 of the shorter overloads, send no pos.
        if (position >= 0) {
            request.addCustomTargeting("pos", String.valueOf(position));
        }
        if (adSlot != null) {
            request.addCustomTargeting("slot", adSlot);
        }
        // The do-not-sell choice is sent both as custom targeting and as the AdMob network extra
        // rdp=1.
        if (getLocalDoNotSell(context)) {
            request.addCustomTargeting("rdp", "1");
            Bundle extras = new Bundle();
            extras.putInt("rdp", 1);
            request.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }

        // Set before loadAd so this request's outcome is heard; a later load on the same view
        // replaces this listener.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (watcher != null) {
                    // Before layout the view's height is 0, so the size in dp is converted to
                    // pixels, e.g. 50 dp at density 2.0 gives 100.
                    int height = adView.getHeight() > 0 ? adView.getHeight()
                            : Math.round(adSize.getHeight() * context.getResources().getDisplayMetrics().density);
                    watcher.callback(true, height, adView);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (watcher != null) {
                    watcher.callback(false, 0, adView);
                }
            }
        });
        adView.loadAd(request.build());
    }
}
