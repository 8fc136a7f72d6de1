package com.alvefen.news.ui.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.alvefen.news.R;
import com.alvefen.news.events.ZoomMultipleGalleryEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pages of a gallery: one page per photo, and an interstitial ad page wherever the list holds
 * an ad placeholder (a CoreImage whose url is null), which the gallery puts after every adPosition
 * photos. A tap on a photo opens the full-screen zoom of the gallery (ZoomMultipleGalleryEvent) at
 * that photo. An ad page's banner is requested by loadAd, once for each time the page is built.
 */
public class GalleryPagerAdapter extends PagerAdapter {

    /** Ad slot used when the configuration gives none. */
    static final int DEFAULT_AD_POSITION = 5;

    private final Context context;
    private final ArrayList<CoreImage> pages;
    private final int adPosition;
    private final String adTag;
    private final String galleryTitle;
    private final String publishingDate;
    private final String contentId;
    private final String author;
    private final String category;
    private final String canonicalUrl;

    /**
     * Positions whose ad page has already requested its banner. An entry is removed when that page
     * is destroyed, so a rebuilt ad page requests a fresh banner.
     */
    private final Set<Integer> loadedAds = new HashSet<>();
    /**
     * Indexed by pager position. It holds the ad holder of each built ad page, and null for photo
     * pages and for pages that are not built.
     */
    private final ArrayList<ViewGroup> adHolders = new ArrayList<>();

    public GalleryPagerAdapter(Context context, ArrayList<CoreImage> pages, int adPosition, String adTag, String galleryTitle,
                               String publishingDate, String contentId, String author, String category, String canonicalUrl) {
        this.context = context;
        this.pages = pages;
        this.adPosition = adPosition;
        this.adTag = adTag;
        this.galleryTitle = galleryTitle;
        this.publishingDate = publishingDate;
        this.contentId = contentId;
        this.author = author;
        this.category = category;
        this.canonicalUrl = canonicalUrl;
        // One null slot per page, so that instantiateItem can set() any position without going
        // past the end of the list.
        for (int i = 0; i < pages.size(); i++) {
            adHolders.add(null);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View page;
        if (isAdPage(pages.get(position))) {
            page = inflater.inflate(R.layout.gallery_ad_page, container, false);
            adHolders.set(position, (ViewGroup) page.findViewById(R.id.gallery_ad_holder));
        } else {
            page = inflater.inflate(R.layout.gallery_image_page, container, false);
            ImageView imageView = (ImageView) page.findViewById(R.id.gallery_image);
            String url = pages.get(position).getUrl();
            // Ad pages are handled above, so url is non-null here. An empty url loads nothing and
            // leaves the layout's image as it is.
            if (!url.isEmpty()) {
                // Tagged "story" so the story pager pauses these loads while it scrolls.
                Picasso.get()
                        .load(url)
                        .placeholder(R.drawable.image_placeholder)
                        .tag("story")
                        .fit()
                        .centerInside()
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The zoom gets the photos without the ad pages, so the pager position is
                    // turned into a photo index.
                    EventBus.getDefault().post(new ZoomMultipleGalleryEvent(withoutAdPages(pages), imageIndex(position, adPosition),
                            adTag, adPosition, galleryTitle, publishingDate, contentId, author, category));
                }
            });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Cleared so that a loadAd on a page that is no longer built does nothing.
        adHolders.set(position, null);
        loadedAds.remove(position);
    }

    /**
     * Requests the banner of the ad page at position, if it is an ad page that is built and has
     * not requested one yet; other pages are left alone.
     */
    public void loadAd(int position) {
        if (position < 0 || position >= pages.size() || loadedAds.contains(position)) {
            return;
        }
        ViewGroup holder = adHolders.get(position);
        // The page is either not built or not an ad page.
        if (holder == null) {
            return;
        }
        // Marked before the request, so selecting the page again does not request a second banner.
        loadedAds.add(position);
        String unit = adTag != null && !adTag.isEmpty() ? adTag : context.getString(R.string.banner_ad_unit_id);
        AdManagerAdView adView = new AdManagerAdView(context);
        adView.setAdUnitId(unit);
        // Empties the holder of anything a previous build left in it.
        holder.removeAllViews();
        AdsManager.getInstance(context).loadBannerAd(AdSize.MEDIUM_RECTANGLE, adView, holder, canonicalUrl, R.color.gallery_background);
    }

    static boolean isAdPage(CoreImage page) {
        return page.getUrl() == null;
    }

    /**
     * Index among the photos of pager page position, the ad pages not counted.
     */
    static int imageIndex(int position, int adPosition) {
        // Every adPosition + 1 pages hold one ad, so the number of ads before a page is
        // subtracted. With adPosition 5, page 6 gives 6 - 1 = 5, and the ad at page 5 gives 5, the
        // index of the photo after it. The sum is taken in double, so it cannot overflow even for
        // Integer.MAX_VALUE.
        return position - (int) ((double) position / ((double) adPosition + 1));
    }

    /**
     * The interstitial ad slot from the configuration: a photo count, DEFAULT_AD_POSITION when it
     * is missing or not a number, and a slot the pager never reaches when it is not positive.
     */
    static int configuredAdPosition() {
        String adPosition = ConfigurationManager.getInstance().getConfigurationModel().getGalleryInterstitialSlot();
        if (adPosition != null && Utils.isInteger(adPosition)) {
            int slot = Integer.valueOf(adPosition);
            // A non-positive slot becomes one larger than any gallery, so no ad page is ever
            // inserted.
            return slot <= 0 ? 1073741823 : slot;
        }
        return DEFAULT_AD_POSITION;
    }

    /**
     * The pages of a gallery: the photos, with an ad placeholder after every adPosition photos but
     * never after the last one.
     */
    static ArrayList<CoreImage> withAdPages(List<CoreImage> images, int adPosition) {
        ArrayList<CoreImage> pages = new ArrayList<>();
        // count is the 1-based number of the photo within the current run. With adPosition 2 and
        // five photos, the pages are p p A p p A p.
        int count = 1;
        for (int i = 0; i < images.size(); i++) {
            pages.add(images.get(i));
            // A count that starts at 1 never equals a non-positive adPosition, so no ads are added
            // in that case.
            if (count == adPosition && i < images.size() - 1) {
                CoreImage adImage = new CoreImage();
                // A null url is what isAdPage tests for.
                adImage.setUrl(null);
                adImage.setCaption("");
                pages.add(adImage);
                count = 1;
            } else {
                count++;
            }
        }
        return pages;
    }

    static ArrayList<CoreImage> withoutAdPages(List<CoreImage> pages) {
        ArrayList<CoreImage> images = new ArrayList<>();
        for (CoreImage page : pages) {
            if (!isAdPage(page)) {
                images.add(page);
            }
        }
        return images;
    }
}
