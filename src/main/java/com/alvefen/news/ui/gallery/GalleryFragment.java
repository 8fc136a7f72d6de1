/*
 * Runs a swipeable photo gallery screen with a top pager of full images, a horizontal thumbnail
 * strip under it, caption, credit, date and counter text, and previous and next arrows. Callers
 * must call setGalleryImages and setCoreItem before the view is built; onCreateView then builds a
 * second list with empty ad placeholder pages after every AD_POSITION images and hands it to the
 * pager. Each page change maps the pager position back to an image index, which drives the
 * thumbnail highlight, the text views and the analytics. Jumps requested from elsewhere arrive on
 * the default EventBus, which the fragment joins in onAttach and leaves in onDetach, and gallery
 * end, lock and link events leave by the same bus.
 */
package com.alvefen.news.ui.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chartbeat.androidsdk.Tracker;
import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.network.entity.core.WebSelection;
import com.alvefen.news.events.GalleryEndEvent;
import com.alvefen.news.events.GalleryLockEvent;
import com.alvefen.news.events.GalleryZoomFragmentSVEvent;
import com.alvefen.news.events.PageIndexEvent;
import com.alvefen.news.events.ResetViewEvent;
import com.alvefen.news.events.UpdateNavigationIconStateEvent;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.pager.CustomViewPager;
import com.alvefen.news.utils.Utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ScreenViewAnalytics, so AnalyticsManager receives this fragment in
 * sendScreenViewAnalytics and it offers getCdValues, pageName and getPrimaryCategory for screen
 * view reports.
 */
public class GalleryFragment extends Fragment implements ScreenViewAnalytics {
    ///////////////////////////////////////////////////////////
    //// ---- Properties ----------------------------
    ///////////////////////////////////////////////////////////

    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    /**
     * Used by the thumbnail smooth scroller: the time per pixel is this value divided by screen
     * density, so at 480 dpi each pixel takes 30 / 480 = 0.0625 ms.
     */
    private static final float MILLISECONDS_PER_INCH = 30f;

    /**
     * Static, so every GalleryFragment shares one title and one date; each call to newInstance
     * overwrites both for all instances.
     */
    private static String galleryTitle;
    public static String publishingDate;
    private static final String TAG = "GalleryFragment";
    /**
     * Set directly by newInstance and setCoreItem rather than through the arguments bundle, so
     * only instances built by newInstance get them; chartbeatId is filled in onCreateView and read
     * in onDetach.
     */
    private String contentId, author, category, chartbeatId = null;
    private TextView descriptionTextView;
    private TextView photoCreditTextView;
    private TextView imageCountTextView;
    /**
     * Count of real images between ad pages, so with the default 5 the ad placeholders sit at
     * pager positions 5, 11, 17 and so on; onCreate may replace it from configuration.
     */
    private int AD_POSITION = 5;

    CustomViewPager pager;
    private int index;
    private CoreItem coreItem;
    /**
     * coreGalleryImagesNoAds holds only real images and backs the thumbnails and the counter;
     * yesAdsCoreGalleryImages is the same images with ad placeholders inserted and backs the
     * pager, so pager positions and image indexes differ once an ad has passed.
     */
    private ArrayList<CoreImage> yesAdsCoreGalleryImages, coreGalleryImagesNoAds;
    private TextView captionSelectView, galleryTitleView, publishDateView;
    private MaxHeightScrollView  scrollView;
    private ImageView leftArrow, rightArrow;
    LinearLayoutManager mLayoutManager;
    private GalleryPagerAdapter adapter;
    private RelativeLayout imageCountLayout;
    private int lastPosition = -1;
    private String adTag;

    ///////////////////////////////////////////////////////////
    //// ---- Life Cycle ----------------------------
    ///////////////////////////////////////////////////////////

    public static GalleryFragment newInstance(int index, int adSlot, String adTag, Context context, String galleryTitle, String publishingDate, String contentId, String author, String category) {
        // Title and date go into static fields, the index, ad slot and ad tag into the arguments
        // bundle, and content id, author and category into instance fields.
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        GalleryFragment.galleryTitle = galleryTitle;
        GalleryFragment.publishingDate = publishingDate;
        fragment.contentId = contentId;
        fragment.author = author;
        fragment.category = category;
        args.putInt(ARG_PARAM2, index);
        args.putInt(ARG_PARAM3, adSlot);
        args.putString(ARG_PARAM4, adTag);
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.allowRotation(getActivity(), false);
        if (getArguments() != null) {
            // With no arguments index stays 0; it picks which image's caption and counter are
            // shown first in onCreateView.
            index = getArguments().getInt(ARG_PARAM2, 0);
            adTag = getArguments().getString(ARG_PARAM4);
        }

        //set ad position from configuration; a non-positive value effectively disables ads
        String adPosition = ConfigurationManager.getInstance().getConfigurationModel().getGalleryInterstitialSlot();
        // Only a value that Utils.isInteger accepts changes AD_POSITION; a null or non-numeric
        // setting keeps the default of 5.
        if(adPosition != null && Utils.isInteger(adPosition)){
            if(Integer.valueOf(adPosition) <=0) {
                // The large value keeps AD_POSITION + 1 inside int range (1073741824), so the
                // index mapping and ad test in onPageSelected still compute without overflow.
                AD_POSITION = 1073741823;
            }else{
                AD_POSITION = Integer.valueOf(adPosition);
            }
        }



    }

    //move custom pager to the beginning
    public void resetPager(){
        // Relies on onCreateView having assigned pager.
        pager.setCurrentItem(0);
    }

    /**
     * Set the gallery image list and remove dupes
     */
    public void setGalleryImages(ArrayList<CoreImage> coreGalleryImages){
        // Keeps a reference to the caller's list rather than a copy, so removing the duplicate
        // below also changes the caller's list.
        coreGalleryImagesNoAds = coreGalleryImages;
        // Only galleries of three or more images are checked; a two-image gallery keeps both even
        // if they match.
        if(coreGalleryImagesNoAds != null && coreGalleryImagesNoAds.size() > 2){
            //compare file names of the first two images
            String imageUrl1 = null;
            String imageUrl2 = null;
            try {
                imageUrl1 = coreGalleryImagesNoAds.get(0).getUrl();
                URI uri1 = new URI(imageUrl1);
                // The file name is the last segment of the URL path, so two URLs whose paths end
                // in the same name count as equal even if host or folders differ.
                String[] segments1 = uri1.getPath().split("/");
                String filename1 = segments1[segments1.length-1];
                imageUrl1 = filename1;

            } catch (URISyntaxException e) {
                e.printStackTrace();
                imageUrl1 = null;
            }

            try {
                imageUrl2 = coreGalleryImagesNoAds.get(1).getUrl();
                URI uri2 = new URI(imageUrl2);
                String[] segments2 = uri2.getPath().split("/");
                String filename2 = segments2[segments2.length-1];
                imageUrl2 = filename2;

            } catch (URISyntaxException e) {
                e.printStackTrace();
                imageUrl2 = null;
            }

            // A URL that fails to parse leaves its name null, and then the images are never
            // treated as duplicates.
            if(imageUrl1 != null && imageUrl1.equals(imageUrl2)){
                //remove 2nd index if there are dupes
                coreGalleryImagesNoAds.remove(1);
            }
        }
    }

    @Subscribe
    public void onEvent(ResetViewEvent event){
        // Jumps straight to the pager position in the event without the swipe animation.
        pager.setCurrentItem(event.getPos(), false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        // Requires setGalleryImages with a non-empty list, setCoreItem with a non-null item, and
        // non-null static title and date; each is read here without a null check.
        pager = (CustomViewPager) view.findViewById(R.id.gallery_pager);
        scrollView = (MaxHeightScrollView) view.findViewById(R.id.scroll_view);
        RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.bottom_recycler);
        captionSelectView = (TextView)view.findViewById(R.id.caption_title);
        publishDateView = (TextView)view.findViewById(R.id.published_date_view);
        galleryTitleView = (TextView)view.findViewById(R.id.gallery_title);
        leftArrow = (ImageView)view.findViewById(R.id.left_arrow);
        rightArrow = (ImageView)view.findViewById(R.id.right_arrow);
        imageCountLayout = (RelativeLayout)view.findViewById(R.id.image_count_layout);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Only an empty caption from the first image hides the caption toggle at first; a null
        // caption leaves it visible.
        String caption = coreGalleryImagesNoAds.get(0).getCaption();
        if(caption  != null && caption.equals("")){
            captionSelectView.setVisibility(View.GONE);
        } else {
            captionSelectView.setVisibility(View.VISIBLE);
        }
        recyclerview.setLayoutManager(mLayoutManager);
        // Marks the first thumbnail as selected before the adapter first binds; onPageSelected
        // moves this flag later.
        coreGalleryImagesNoAds.get(0).setIs_selected(true);
        // The thumbnail adapter gets AD_POSITION too, alongside the list that has no ad entries.
        final GalleryImageAdapter thumbsGalleryImageAdapter = new GalleryImageAdapter(coreGalleryImagesNoAds, view.getContext(), AD_POSITION);
        recyclerview.setAdapter(thumbsGalleryImageAdapter);

        //set listeners
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at position 0; the arrow itself is hidden there by onPageSelected.
                if(pager.getCurrentItem()>0){
                    pager.setCurrentItem(pager.getCurrentItem() -1 , true);
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances while a later page exists; on the last page it instead posts
                // PageIndexEvent(1). With 11 pages, position 9 moves to 10 and position 10 posts
                // the event.
                if (pager.getCurrentItem() <= yesAdsCoreGalleryImages.size() - 2) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                } else if(pager.getCurrentItem() == yesAdsCoreGalleryImages.size() - 1 ){
                    EventBus.getDefault().post(new PageIndexEvent(1));
                }
            }
        });

        galleryTitleView.setText(galleryTitle);
        //show / hide caption view
        captionSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the caption scroll area and swaps the toggle's label to match the new
                // state.
                if(scrollView.getVisibility() == View.VISIBLE){
                    captionSelectView.setText("Show Caption (+)");
                    scrollView.setVisibility(View.GONE);
                }else{
                    captionSelectView.setText("Hide Caption (\u2014)");
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        //listen to top image scroll
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Called on every scroll frame with the leftmost visible position, so the pager
                // adapter can load an ad as an ad page comes into view.
                adapter.loadAd(i);
            }

            @Override
            public void onPageSelected(int i) {
                // The caption comes from the pager list, so on an ad page it is the placeholder's
                // empty caption.
                String caption = yesAdsCoreGalleryImages.get(i).getCaption();
                if(i == 0) leftArrow.setVisibility(View.INVISIBLE);
                else leftArrow.setVisibility(View.VISIBLE);

                // On the last pager page a GalleryEndEvent is posted; on any other page a
                // GalleryLockEvent is posted and the right arrow shown again.
                if(i == yesAdsCoreGalleryImages.size() - 1) {
                    EventBus.getDefault().post(new GalleryEndEvent());
                }else{
                    EventBus.getDefault().post(new GalleryLockEvent());
                    rightArrow.setVisibility(View.VISIBLE);
                }

                //scroll the thumbnail list to the matching image
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(view.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Yields milliseconds per pixel from MILLISECONDS_PER_INCH and screen
                        // density, giving a fixed speed in physical distance; SNAP_TO_START below
                        // lines the chosen thumbnail up with the strip's start.
                        return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getHorizontalSnapPreference() {
                        return SNAP_TO_START;
                    }
                };
                //position without the inserted ad pages
                int index = i - (int)((double)i/((double)AD_POSITION + 1));
                smoothScroller.setTargetPosition(index);
                mLayoutManager.startSmoothScroll(smoothScroller);
                CoreImage item = coreGalleryImagesNoAds.get(index);
                item.setIs_selected(true);
                coreGalleryImagesNoAds.set(index, item);
                //set selected
                for (int j = 0; j< coreGalleryImagesNoAds.size(); j++) {
                    if (index != j) {
                        CoreImage item2 = coreGalleryImagesNoAds.get(j);
                        item2.setIs_selected(false);
                    }
                }
                thumbsGalleryImageAdapter.notifyDataSetChanged();

                //now do layout for text, check if this page is an ad or not
                if((i - AD_POSITION) % (AD_POSITION + 1) == 0){
                    captionSelectView.setVisibility(View.GONE);
                    descriptionTextView.setVisibility(View.GONE);
                    photoCreditTextView.setVisibility(View.GONE);
                    publishDateView.setVisibility(View.GONE);
                    galleryTitleView.setVisibility(View.GONE);
                    imageCountLayout.setVisibility(View.GONE);
                }else if((i - AD_POSITION) % (AD_POSITION + 1) != 0){
                    captionSelectView.setVisibility(View.VISIBLE);
                    photoCreditTextView.setVisibility(View.VISIBLE);
                    descriptionTextView.setVisibility(View.VISIBLE);
                    publishDateView.setVisibility(View.VISIBLE);
                    galleryTitleView.setVisibility(View.VISIBLE);
                    imageCountLayout.setVisibility(View.VISIBLE);
                    //if there is no caption, don't show the caption view selection
                    if(caption == null || caption.equals("")){
                        captionSelectView.setVisibility(View.GONE);
                    }
                }


                if(yesAdsCoreGalleryImages.get(i).getCaption() != null) {
                    // The caption is parsed as HTML, and each plain URLSpan is swapped for a
                    // LinkSpan over the same range so link taps go through the EventBus; leading
                    // and trailing newlines are then trimmed.
                    SpannableStringBuilder spans = new SpannableStringBuilder(Html.fromHtml(yesAdsCoreGalleryImages.get(i).getCaption()));
                    URLSpan[] urls = spans.getSpans(0, spans.length(), URLSpan.class);
                    for (int j=0; j<urls.length; j++) {
                        URLSpan span = urls[j];
                        spans.setSpan(new LinkSpan(span.getURL()), spans.getSpanStart(span), spans.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.removeSpan(span);
                    }
                    spans = trimSpannable(spans);
                    descriptionTextView.setText(spans, TextView.BufferType.SPANNABLE);
                } else {
                    descriptionTextView.setText("");
                }
                // Given the pager position, not the image index, because setPhotoCredit reads the
                // pager list.
                setPhotoCredit(i);
                // Shows a one-based image count that ignores ads, so with 10 images the first
                // shows as 1 of 10 and an ad page shows the number of the image after it.
                imageCountTextView.setText(Integer.toString(index+1) + " of " + String.valueOf(coreGalleryImagesNoAds.size()));
                setAnalytic();
                lastPosition = index;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Rebuilt on each view creation from the real images, so the pager never sees ads stored
        // in the image list.
        yesAdsCoreGalleryImages = new ArrayList<>();
        int count = 1;
        for(int i = 0; i < coreGalleryImagesNoAds.size(); i++){
            yesAdsCoreGalleryImages.add(coreGalleryImagesNoAds.get(i));
            //append empty ad placeholder item
            if(count == AD_POSITION && i < coreGalleryImagesNoAds.size() - 1 ){
                CoreImage adImage = new CoreImage();
                adImage.setUrl(null);
                adImage.setCaption("");
                yesAdsCoreGalleryImages.add(adImage);
                count = 1;
            }else{count++;}
        }
        String canonical_url = "";
        // The canonical URL is passed to the pager adapter, empty when no item was set.
        if(coreItem != null){
            canonical_url = coreItem.getCanonical_url();
        }
        adapter = new GalleryPagerAdapter(view.getContext(), yesAdsCoreGalleryImages, AD_POSITION, adTag, galleryTitle, publishingDate, contentId, author, category, canonical_url);
        // The page listener above is already attached, but it only reads views found later once
        // the user changes page.
        pager.setAdapter(adapter);

        // These views are looked up after the listeners are set; the listeners use them only on
        // later page changes, by which time they are assigned.
        descriptionTextView = (TextView) view.findViewById(R.id.descriptionTextView);
        photoCreditTextView = (TextView)view.findViewById(R.id.photo_credit);
        imageCountTextView = (TextView) view.findViewById(R.id.imageIndexTextView);
        // Shows the caption and counter for the starting index, using the same HTML-to-LinkSpan
        // steps as onPageSelected.
        if(coreGalleryImagesNoAds.get(index).getCaption() != null){
            SpannableStringBuilder spans = new SpannableStringBuilder(Html.fromHtml(coreGalleryImagesNoAds.get(index).getCaption()));
            URLSpan[] urls = spans.getSpans(0, spans.length(), URLSpan.class);
            for (int i=0; i<urls.length; i++) {
                URLSpan span = urls[i];
                spans.setSpan(new LinkSpan(span.getURL()), spans.getSpanStart(span), spans.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spans.removeSpan(span);
            }
            spans = trimSpannable(spans);
            descriptionTextView.setText(spans, TextView.BufferType.SPANNABLE);
        }
        imageCountTextView.setText( Integer.toString(index+1) + " of " + String.valueOf(coreGalleryImagesNoAds.size()));
        // LinkMovementMethod is what lets taps on the LinkSpans reach their onClick.
        descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());

        //do formatting for image publish date
        final Pattern pattern = Pattern.compile("\\w+, (\\d+) (\\w+) (\\d+)");
        Matcher m = pattern.matcher(publishingDate);
        if (m.find()) {
            String date = m.group(1);
            String month = m.group(2);
            String year = m.group(3);
            publishDateView.setText("Published on "  + month + " " + date + ", " + year);
        }else{publishDateView.setText(publishingDate);} //if fails to format date show default

        EventBus.getDefault().post(new UpdateNavigationIconStateEvent());

        // Gallery-opened event built on initValuesMap; it reads coreItem without a null check, so
        // setCoreItem must have been given an item.
        NewsEvent newsEvent = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> newCdValues = initValuesMap();
                newCdValues.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                newCdValues.put("&el", "app: " + (coreItem.getTitle() != null ? coreItem.getTitle().toLowerCase() : coreItem.getTitle()));
                newCdValues.put("&ec", "photos: gallery");
                newCdValues.put("&ea", "photo gallery opened");
                newCdValues.put("&cm16", "1");
                return newCdValues;
            }
        };
        AnalyticsManager.getInstance(imageCountTextView.getContext()).sendAnalyticEvent(newsEvent, true);

        //screen view analytics
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);

        /** chartbeat **/
        Tracker.setSubdomain(CMGApplication.context.getString(R.string.domain_name));
        // Chartbeat gets only the path of the canonical URL with a trailing slash added, so a path
        // of /a/b becomes /a/b/; if parsing throws, the full canonical URL is kept.
        String pageName = coreItem.getCanonical_url();
        try {
            URL url = new URL(pageName);
            pageName = url.getPath();
            if(!pageName.endsWith("/")){
                pageName += "/";
            }
        } catch (Exception e) {}
        chartbeatId = pageName;
        Tracker.trackView(CMGApplication.context, CMGApplication.context.getString(R.string.domain_name) + "/" + pageName, galleryTitle.toLowerCase());
        /** end chartbeat **/
        setPhotoCredit(0);

        return view;
    }

    @Subscribe
    public void onEvent(GalleryImageClickEvent event){
        // Jumps the pager to the position carried by the event, with the default animation.
        pager.setCurrentItem(event.getPosition());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach limits the @Subscribe methods to the time
        // the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        // Ends the Chartbeat view with the page name stored by onCreateView.
        Tracker.userLeftView(chartbeatId);
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Remove leading and trailing new lines
     */
    private SpannableStringBuilder trimSpannable(SpannableStringBuilder spannable)
    {
        // trimStart counts leading newlines and trimEnd trailing ones; "\n\nabc\n" gives 2 and 1
        // and leaves "abc", and text of only newlines gives trimStart equal to its length and
        // trimEnd 0.
        int trimStart = 0;
        int trimEnd = 0;

        String text = spannable.toString();

        while (text.length() > 0 && text.startsWith("\n"))
        {
            text = text.substring(1);
            trimStart += 1;
        }

        while (text.length() > 0 && text.endsWith("\n"))
        {
            text = text.substring(0, text.length() - 1);
            trimEnd += 1;
        }

        // delete returns the same builder, so the second delete sees the already shortened length
        // and removes exactly trimEnd characters from the end.
        return spannable.delete(0, trimStart).delete(spannable.length() - trimEnd, spannable.length());
    }

    /**
     * Replaces URLSpan's default click so a caption link is posted as a WebSelection on the
     * EventBus with the whole caption text and the ad tag.
     */
    protected class LinkSpan extends URLSpan {
        private LinkSpan(String url) {
            super(url);
        }
        @Override
        public void onClick(View widget) {
            String link = getURL();
            if (link != null) {
                EventBus.getDefault().post(WebSelection.newInstance(link, descriptionTextView.getText().toString(), adTag));
            }
        }
    }


    /**
     * A non-empty primary category from the item wins; otherwise any category from newInstance is
     * kept, and "uncategorized" fills in only when none is set.
     */
    public void setCoreItem(CoreItem coreItem) {
        this.coreItem = coreItem;
        //init category
        if (coreItem != null && coreItem.getPrimary_category() != null && !coreItem.getPrimary_category().isEmpty()) {
            category = coreItem.getPrimary_category();
        } else if (category == null || category.isEmpty()){
            category = "uncategorized";
        }
    }


    ///////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////

    private void setAnalytic() {
        // Sent on each page selection: a screen view plus a "secondary gallery photo viewed"
        // event; unlike the opening event it starts from an empty map, not initValuesMap, and adds
        // the label only when the title is non-null.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this, true);

        NewsEvent newsEvent = new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> newCdValues = new HashMap<>();
                newCdValues.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                newCdValues.put("&cm17", "1");
                newCdValues.put("&ec", "photos: gallery");
                newCdValues.put("&ea", "secondary gallery photo viewed");
                String title = coreItem.getTitle();
                title = coreItem.getTitle();
                if (title != null) {
                    newCdValues.put("&el", "app: " + title.toLowerCase());
                }

                return newCdValues;
            }
        };
        AnalyticsManager.getInstance(galleryTitleView.getContext()).sendAnalyticEvent(newsEvent, true);

    }

    @Subscribe
    public void onEvent(GalleryZoomFragmentSVEvent event){
        // Sends a fresh screen view for this gallery when the zoom view posts its event.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this, true);
    }

    /**
     * Builds the custom dimensions shared by screen views and the opening event; content id, date,
     * CMS and keyword values are added only when coreItem is set, and the vendor falls back to the
     * gai_siteId string.
     */
    private HashMap<String, String> initValuesMap() {
        HashMap<String, String> cdValues = new HashMap<>();

        cdValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), galleryTitle.toLowerCase());

        if (coreItem != null) {
            cdValues.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), coreItem.getContentId());
            cdValues.put(GaiDimensionKey.CD17_PAGE_PUBLISH_DATE.getMapKey(), AnalyticsHelper.formatDataAnalytics(coreItem.getPub_date()));

            if (coreItem.getContentVendor() != null) {
                cdValues.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), coreItem.getContentVendor().toLowerCase());
            } else if (getActivity() != null) {
                cdValues.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
            }

            cdValues.put(GaiDimensionKey.CD24_CONTENT_CMS.getMapKey(), coreItem.getDatasource_source());
            cdValues.put(GaiDimensionKey.CD25_CONTENT_ORIGINATING_CMS.getMapKey(), coreItem.getContentId());
            cdValues.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), coreItem.getDatasource_source());
            if (coreItem.getTopics() != null && !coreItem.getTopics().isEmpty()) {
                cdValues.put(GaiDimensionKey.CD29_CONTENT_KEYWORDS.getMapKey(), AnalyticsHelper.getKeywords(coreItem.getTopics().get(0)));
            }
        } else {
            // With no coreItem this path calls getActivity() without the null check used in the
            // branch above.
            cdValues.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
        }

        cdValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "gallery");

        return cdValues;
    }

    @Override
    public HashMap<String, String> getCdValues() {
        return initValuesMap();
    }

    @Override
    public String pageName() {
        return galleryTitle;
    }

    public void setPhotoCredit(int pos){
        // Reads the pager list, so pos is a pager position; it does nothing until onCreateView has
        // built that list and found the credit view.
        if(yesAdsCoreGalleryImages != null && yesAdsCoreGalleryImages.get(pos) != null && photoCreditTextView != null){
            String photographer = yesAdsCoreGalleryImages.get(pos).getPhotographer();
            String credit = yesAdsCoreGalleryImages.get(pos).getCredit();
            String photoCredit = "";
            //ignore if photographer null or empty
            if(photographer != null && !photographer.isEmpty()){
                photoCredit = photographer;
            }

            // combine photographer and credit
            // don't add credit if it is the same as photographer
            if ((credit != null) && !credit.isEmpty() && !credit.equals(photographer)){
                // Joins photographer and credit with a slash: photographer "A" with credit "B"
                // gives "A/B", a credit equal to the photographer is left out, and an empty
                // photographer gives "/B", which the next step turns into "B".
                photoCredit = photoCredit + "/" + credit;
            }

            // remove / if its the first character
            if(photoCredit.startsWith("/")){
                photoCredit = photoCredit.substring(1);
            }

            //display photographer / credit (credit)
            if(photoCredit != null && !photoCredit.isEmpty()) {
                // The joined value is shown in parentheses, and the view is hidden when neither
                // part has text.
                photoCreditTextView.setVisibility(View.VISIBLE);
                photoCreditTextView.setText("(" + photoCredit + ")");
            }else {
                photoCreditTextView.setVisibility(View.GONE);
            }
        }

    }

    public String getGalleryTitle() {
        return galleryTitle;
    }

    @Override
    public String getPrimaryCategory() {
        return category;
    }

}
