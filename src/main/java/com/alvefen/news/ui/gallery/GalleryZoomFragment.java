/*
 * Shows a list of photos, with ad pages mixed in, in a swipeable full-screen pager. The factory
 * methods set fields straight on a new instance. onCreateView then expands images into pages with
 * GalleryPagerAdapter.withAdPages and opens the pager at the page for photo position. From then
 * on, each page selection refreshes the caption and count and asks the adapter to load that page's
 * ad, so only a selected ad page gets an ad, once per created view. Each photo page is a
 * ZoomImageView, which either pans a zoomed photo or leaves the swipe to the pager. When the view
 * goes, a multi-photo gallery reports its last page on the event bus.
 */
package com.alvefen.news.ui.gallery;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.events.ResetViewEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen photos that pinch and double-tap to zoom. Opened on one photo (GallerySelection,
 * e.g. from a story's media carousel) or on a whole gallery at a photo (ZoomMultipleGalleryEvent),
 * where the ad pages sit at the same places as in the gallery; on leaving, the gallery is moved
 * to the page last shown here (ResetViewEvent).
 */
public class GalleryZoomFragment extends Fragment implements ScreenViewAnalytics {

    /** No ad page is ever reached with this slot. */
    private static final int NO_ADS = 1073741823;

    /**
     * Photos as given, without ad pages; a size above one marks a whole gallery, which turns on
     * the count in showPage and the page report in onDestroyView.
     */
    private ArrayList<CoreImage> images = new ArrayList<CoreImage>();
    private String caption;
    private String dataSourceName;
    private boolean isMMC;
    /**
     * The total shown in the count, kept apart from images.size(); the count is hidden for a lone
     * photo anyway.
     */
    private int numPics;
    private int numVideos;
    private int position;
    private String adTag;
    /**
     * Stays NO_ADS unless the gallery factory gets a positive value, so the page-mapping helpers
     * always receive a usable slot.
     */
    private int adPosition = NO_ADS;
    private String publishDate;
    private String contentId;
    private String author;
    private String category;
    private String title;

    /**
     * images with the ad pages inserted, indexed by pager page; it must not change after the
     * adapter has sized its per-page arrays from it.
     */
    private ArrayList<CoreImage> pages;
    private ViewPager pager;
    private TextView captionView;
    private TextView countView;

    public GalleryZoomFragment() {}

    /**
     * One photo (the list holds it alone) of a gallery of numPics photos and numVideos videos.
     */
    public static GalleryZoomFragment newInstance(ArrayList<CoreImage> images, Context context, String caption, String dataSourceName,
                                                  boolean isMMC, int numPics, int position, String publishDate, String contentId,
                                                  String author, String category, String title, int numVideos) {
        GalleryZoomFragment fragment = new GalleryZoomFragment();
        fragment.images = images;
        fragment.caption = caption;
        fragment.dataSourceName = dataSourceName;
        fragment.isMMC = isMMC;
        fragment.numPics = numPics;
        fragment.position = position;
        fragment.publishDate = publishDate;
        fragment.contentId = contentId;
        fragment.author = author;
        fragment.category = category;
        fragment.title = title;
        fragment.numVideos = numVideos;
        return fragment;
    }

    /**
     * A whole gallery, opened at photo position, with an ad page after every adPosition photos.
     */
    public static GalleryZoomFragment newInstance(ArrayList<CoreImage> images, Context context, String caption, String dataSourceName,
                                                  boolean isMMC, int numPics, int position, String adTag, int adPosition,
                                                  String publishDate, String contentId, String author, String category, String title) {
        // Reuses the lone-photo factory with zero videos and then adds the ad settings; an
        // adPosition of zero or less means no ad pages.
        GalleryZoomFragment fragment = newInstance(images, context, caption, dataSourceName, isMMC, numPics, position, publishDate,
                contentId, author, category, title, 0);
        fragment.adTag = adTag;
        fragment.adPosition = adPosition > 0 ? adPosition : NO_ADS;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_zoom, container, false);
        pager = (ViewPager) view.findViewById(R.id.zoom_pager);
        captionView = (TextView) view.findViewById(R.id.zoom_caption);
        countView = (TextView) view.findViewById(R.id.zoom_count);
        TextView titleView = (TextView) view.findViewById(R.id.zoom_title);
        titleView.setText(title);
        view.findViewById(R.id.zoom_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves exactly like Back.
                getActivity().onBackPressed();
            }
        });

        // Must be built before the adapter, whose constructor sizes its arrays from pages.
        pages = GalleryPagerAdapter.withAdPages(images, adPosition);
        final ZoomPagerAdapter adapter = new ZoomPagerAdapter(view.getContext());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int page) {
                // Does nothing unless this is an ad page whose view already exists and has no ad
                // yet; instantiateItem covers a page whose view is created after it was selected.
                adapter.loadAd(page);
                showPage(page);
            }
        });
        // Maps the photo index to its pager page, counting any ad pages that come before it.
        int startPage = GalleryImageAdapter.pagerPosition(position, adPosition);
        pager.setCurrentItem(startPage, false);
        // With no photos there is no page to describe, and pages.get would throw.
        if (!pages.isEmpty()) {
            showPage(startPage);
        }

        // One screen view per created view.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        return view;
    }

    /**
     * Caption and "n of total" of a page; both are hidden on ad pages and the count on a lone photo.
     */
    private void showPage(int page) {
        CoreImage image = pages.get(page);
        if (GalleryPagerAdapter.isAdPage(image)) {
            captionView.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            return;
        }
        // A photo's own non-empty caption wins over the caption given for the whole gallery.
        String text = image.getCaption() != null && !image.getCaption().isEmpty() ? image.getCaption() : caption;
        if (text != null && !text.isEmpty()) {
            // The HTML is parsed, then toString drops the styling and trim removes surrounding
            // whitespace, leaving plain text.
            captionView.setText(Html.fromHtml(text).toString().trim());
            captionView.setVisibility(View.VISIBLE);
        } else {
            captionView.setVisibility(View.GONE);
        }
        if (images.size() > 1) {
            // imageIndex turns the pager page back into a zero-based photo index that skips ad
            // pages, hence the +1; the total is numPics, not images.size().
            countView.setText((GalleryPagerAdapter.imageIndex(page, adPosition) + 1) + " of " + numPics);
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Only a whole gallery has the gallery's page layout; a lone photo leaves the gallery alone.
        if (pager != null && images.size() > 1) {
            // Sends the pager page, with ad pages counted, not the photo index.
            EventBus.getDefault().post(new ResetViewEvent(pager.getCurrentItem()));
        }
        super.onDestroyView();
    }

    @Override
    public String pageName() {
        return title;
    }

    @Override
    public String getPrimaryCategory() {
        return category;
    }

    @Override
    public HashMap<String, String> getCdValues() {
        HashMap<String, String> cdValues = new HashMap<>();
        if (title != null) {
            cdValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), title.toLowerCase());
        }
        // The content type is "mmc" or "gallery" depending on isMMC; title and data source are
        // left out when missing instead of being sent empty.
        cdValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), isMMC ? "mmc" : "gallery");
        cdValues.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), contentId);
        if (dataSourceName != null && !dataSourceName.isEmpty()) {
            cdValues.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(), dataSourceName);
        }
        return cdValues;
    }

    /**
     * Builds each pager page from pages: an inflated ad holder for an ad page, a ZoomImageView for
     * a photo; adHolders and loadedAds are indexed by page and sized once.
     */
    private class ZoomPagerAdapter extends PagerAdapter {
        private final Context context;
        private final ViewGroup[] adHolders;
        private final boolean[] loadedAds;

        ZoomPagerAdapter(Context context) {
            this.context = context;
            adHolders = new ViewGroup[pages.size()];
            loadedAds = new boolean[pages.size()];
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            View view;
            CoreImage image = pages.get(page);
            if (GalleryPagerAdapter.isAdPage(image)) {
                view = LayoutInflater.from(context).inflate(R.layout.gallery_ad_page, container, false);
                // The holder is kept so loadAd can fill it later.
                adHolders[page] = (ViewGroup) view.findViewById(R.id.gallery_ad_holder);
            } else {
                ZoomImageView imageView = new ZoomImageView(context);
                // Without a URL the page stays an empty zoom view.
                if (image.getUrl() != null && !image.getUrl().isEmpty()) {
                    Picasso.get().load(image.getUrl()).placeholder(R.drawable.image_placeholder).into(imageView);
                }
                view = imageView;
            }
            container.addView(view);
            // Covers the page that is already selected when its view is created, such as the start
            // page, whose selection may come before its view exists.
            if (page == pager.getCurrentItem()) {
                loadAd(page);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            container.removeView((View) object);
            // Clearing the holder and the flag means a page recreated after scrolling away gets a
            // fresh ad request.
            adHolders[page] = null;
            loadedAds[page] = false;
        }

        void loadAd(int page) {
            ViewGroup holder = adHolders[page];
            // Photo pages never have a holder, so they return here; the flag stops a second load
            // when both onPageSelected and instantiateItem reach the same page.
            if (holder == null || loadedAds[page]) {
                return;
            }
            loadedAds[page] = true;
            // A lone-photo instance never sets adTag, so it falls back to the app's banner unit.
            String unit = adTag != null && !adTag.isEmpty() ? adTag : context.getString(R.string.banner_ad_unit_id);
            AdManagerAdView adView = new AdManagerAdView(context);
            adView.setAdUnitId(unit);
            AdsManager.getInstance(context).loadBannerAd(AdSize.MEDIUM_RECTANGLE, adView, holder, null, R.color.gallery_background);
        }
    }

    /**
     * An image view that fits its picture, zooms with a pinch (1x to 4x) or a double tap (2x and
     * back) and pans while zoomed; while zoomed it keeps the touch from the pager.
     */
    static class ZoomImageView extends ImageView {
        private static final float MAX_SCALE = 4f;
        private static final float DOUBLE_TAP_SCALE = 2f;

        /**
         * baseMatrix fits the picture centred in the view, zoomMatrix holds the pinch, double-tap
         * and pan in view pixels, and drawMatrix is their product given to the view.
         */
        private final Matrix baseMatrix = new Matrix();
        private final Matrix zoomMatrix = new Matrix();
        private final Matrix drawMatrix = new Matrix();
        /**
         * Mirrors the zoom held in zoomMatrix so it can be clamped without reading the matrix
         * back.
         */
        private float scale = 1f;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;

        ZoomImageView(Context context) {
            super(context);
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // MATRIX is needed for setImageMatrix to take effect.
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // At 1x this asks for factor 2; above 1x it asks for 1/scale, so 3x gives 1/3,
                    // which zoomBy takes back to 1x and recentres.
                    zoomBy((scale > 1f ? 1f : DOUBLE_TAP_SCALE) / scale, e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Pans only while zoomed; the distances are the finger's movement since the
                    // last scroll event, so negating them moves the image with the finger.
                    if (scale > 1f) {
                        zoomMatrix.postTranslate(-distanceX, -distanceY);
                        apply();
                    }
                    return true;
                }
            });
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            // Each new drawable, first the placeholder and then the loaded photo, drops any zoom
            // and refits.
            fit();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            fit();
        }

        private void fit() {
            Drawable d = getDrawable();
            // Waits until both the view is laid out and the picture has a size; whichever of the
            // two triggers comes second completes the fit.
            if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            zoomMatrix.reset();
            scale = 1f;
            apply();
        }

        private void zoomBy(float factor, float focusX, float focusY) {
            // Clamps the new zoom to 1..4 and recomputes the factor actually applied: at 3x a
            // pinch factor of 2 gives target 4 and an applied factor of 4/3.
            float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
            factor = target / scale;
            scale = target;
            // At 1x the pan is dropped as well, so the picture returns to its fitted place.
            if (scale == 1f) {
                zoomMatrix.reset();
            } else {
                // Scaling about the focus keeps the point under the fingers or the tap still.
                zoomMatrix.postScale(factor, factor, focusX, focusY);
            }
            apply();
        }

        private void apply() {
            drawMatrix.set(baseMatrix);
            // postConcat applies zoomMatrix after baseMatrix, so zoom and pan act in view pixels,
            // the same space as the gesture coordinates.
            drawMatrix.postConcat(zoomMatrix);
            setImageMatrix(drawMatrix);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (getParent() != null) {
                // While zoomed or with two fingers down, the pager may not intercept, so it cannot
                // change page mid-pinch or mid-pan; at 1x with one finger a horizontal drag still
                // turns the page.
                getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
            }
            // Claims every event so both detectors see whole gestures, starting from the down
            // event.
            return true;
        }
    }
}
