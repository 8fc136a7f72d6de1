/*
 * Runs a full-screen gallery: a pager of the gallery's photos with ad pages inserted, a caption
 * and "n of total" line for the current photo, and an optional strip of other galleries.
 * newInstance stores the data in fields. onCreateView builds the page list, moves the pager to the
 * requested photo and keeps caption and count in step through the page listener. Picking a gallery
 * from the strip, after fetching its photos if needed, posts a new GalleryExperienceSelection
 * starting at its first photo.
 */
package com.alvefen.news.ui.gallery;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.events.GalleryExperienceSelection;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.MappingManager;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The full-screen gallery experience: the photos of one gallery from an index, with an ad page
 * after every configured number of photos, its caption and "n of total", and, when a list of
 * galleries came with it, a strip of those galleries; picking one replaces this screen with that
 * gallery (GalleryExperienceSelection without back stack).
 */
public class GalleryModuleFragment extends Fragment implements ScreenViewAnalytics {

    /**
     * Requested start photo, counted among photos only; it is clamped when the view is built.
     */
    private int index;
    private ArrayList<CoreImage> coreImages = new ArrayList<CoreImage>();
    /**
     * Other galleries for the strip; null or empty hides the strip.
     */
    private List<CoreItem> galleryList;
    private String adTag;
    private String title;
    private String publishDate;
    private String author;
    private String category;
    private String contentId;

    private int adPosition;
    /**
     * coreImages with ad placeholders inserted, in pager order; set in onCreateView and read by
     * showPage.
     */
    private ArrayList<CoreImage> pages;
    private TextView captionView;
    private TextView countView;
    private MaxHeightScrollView captionScroll;

    public GalleryModuleFragment() {}

    public static GalleryModuleFragment newInstance(Context context, GalleryExperienceSelection event) {
        return newInstance(context, event.getIndex(), event.getCoreImages(), event.getGalleryList(), event.getAdTag(), event.getTitle(),
                event.getPublishDate(), event.getAuthor(), event.getCategory(), event.getContentId());
    }

    public static GalleryModuleFragment newInstance(Context context, int index, ArrayList<CoreImage> coreImages, List<CoreItem> galleryList,
                                                    String adTag, String title, String publishDate, String author, String category,
                                                    String contentId) {
        GalleryModuleFragment fragment = new GalleryModuleFragment();
        fragment.index = index;
        // A null photo list becomes empty, so size checks and page building need no null checks.
        fragment.coreImages = coreImages != null ? coreImages : new ArrayList<CoreImage>();
        fragment.galleryList = galleryList;
        fragment.adTag = adTag;
        fragment.title = title;
        fragment.publishDate = publishDate;
        fragment.author = author;
        fragment.category = category;
        fragment.contentId = contentId;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_module, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.module_pager);
        captionView = (TextView) view.findViewById(R.id.module_caption);
        captionScroll = (MaxHeightScrollView) view.findViewById(R.id.module_caption_scroll);
        countView = (TextView) view.findViewById(R.id.module_count);
        ((TextView) view.findViewById(R.id.module_title)).setText(title);
        ((TextView) view.findViewById(R.id.module_date)).setText(publishDate);
        view.findViewById(R.id.module_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through the activity's back handling, like the system back key.
                getActivity().onBackPressed();
            }
        });

        // adPosition is fixed before building pages, because the pages, the count and the start
        // mapping all convert positions with it.
        adPosition = GalleryPagerAdapter.configuredAdPosition();
        pages = GalleryPagerAdapter.withAdPages(coreImages, adPosition);
        // No canonical url is passed to the ad requests of this screen.
        final GalleryPagerAdapter adapter = new GalleryPagerAdapter(view.getContext(), pages, adPosition, adTag, title, publishDate,
                contentId, author, category, null);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called on every scroll frame. loadAd returns at once for photo pages, for pages
                // not built and for ad pages already requested, so each ad page asks for its
                // banner once per build.
                adapter.loadAd(position);
            }

            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // With no photos there is no page to show, and showPage would fail on the empty list.
        if (!pages.isEmpty()) {
            // Clamps the start photo into range and maps it to its page: with 10 photos and
            // adPosition 5, index 7 becomes page 8, and index 20 becomes photo 9 on page 10.
            int start = GalleryImageAdapter.pagerPosition(Math.max(0, Math.min(index, coreImages.size() - 1)), adPosition);
            pager.setCurrentItem(start, false);
            // Called directly because the pager may report no selection for the first page shown,
            // as when start is 0.
            showPage(start);
        }

        RecyclerView moreGalleries = (RecyclerView) view.findViewById(R.id.module_more_galleries);
        // The strip shows only when there are other galleries, which also keeps GalleryListAdapter
        // from reading a null list.
        if (galleryList != null && !galleryList.isEmpty()) {
            moreGalleries.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            moreGalleries.setAdapter(new GalleryListAdapter());
            moreGalleries.setVisibility(View.VISIBLE);
        } else {
            moreGalleries.setVisibility(View.GONE);
        }

        // Reports a screen view each time the view is built, using pageName, getPrimaryCategory
        // and getCdValues.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        return view;
    }

    /**
     * Caption and "n of total" of a page; hidden on ad pages. The count leaves ad pages out.
     */
    private void showPage(int position) {
        // position is a pager page, so it may be an ad placeholder.
        CoreImage page = pages.get(position);
        if (GalleryPagerAdapter.isAdPage(page)) {
            captionScroll.setVisibility(View.GONE);
            countView.setVisibility(View.GONE);
            return;
        }
        if (page.getCaption() != null && !page.getCaption().isEmpty()) {
            // The caption may hold HTML; it is reduced to plain text and trimmed.
            captionView.setText(Html.fromHtml(page.getCaption()).toString().trim());
            captionScroll.setVisibility(View.VISIBLE);
        } else {
            captionScroll.setVisibility(View.GONE);
        }
        // Converts the page back to a photo number: with adPosition 5, page 6 is photo 5 and shows
        // "6 of 10" for ten photos.
        countView.setText((GalleryPagerAdapter.imageIndex(position, adPosition) + 1) + " of " + coreImages.size());
        countView.setVisibility(View.VISIBLE);
    }

    /**
     * Opens a gallery of the list in place of this one, fetching its photos first when the item
     * asks for it.
     */
    private void openGallery(final CoreItem item) {
        // Items flagged to fetch images load them on an io thread and continue on the main thread;
        // a failed fetch is only printed and opens nothing.
        if (item.getShouldGetImages()) {
            MappingManager.getInstance().getCoreImages(item, getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(images -> postGallery(item, images), Throwable::printStackTrace);
        } else {
            postGallery(item, item.getImages());
        }
    }

    private void postGallery(CoreItem item, List<CoreImage> images) {
        // A gallery with no photos is ignored, so the strip never opens an empty gallery.
        if (images == null || images.isEmpty()) {
            return;
        }
        // The new gallery starts at photo 0 and keeps this screen's gallery list and ad tag; its
        // images are copied into a new ArrayList.
        EventBus.getDefault().post(new GalleryExperienceSelection(0, new ArrayList<>(images), galleryList, adTag, item.getTitle(),
                item.getPublishDate(), item.getAuthor(), item.getPrimary_category(), item.getContentId(), false));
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
        // A null title adds no page title entry. The content type is always gallery, and the
        // content id is added even when null.
        if (title != null) {
            cdValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), title.toLowerCase());
        }
        cdValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "gallery");
        cdValues.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), contentId);
        return cdValues;
    }

    private class GalleryListAdapter extends RecyclerView.Adapter<GalleryItemHolder> {
        @Override
        public GalleryItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final GalleryItemHolder holder, int position) {
            final CoreItem item = galleryList.get(position);
            holder.title.setText(item.getTitle());
            List<CoreImage> images = item.getImages();
            // The item's first photo is its thumbnail; without a usable url the placeholder shows.
            if (images != null && !images.isEmpty() && images.get(0).getUrl() != null && !images.get(0).getUrl().isEmpty()) {
                Picasso.get().load(images.get(0).getUrl()).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.image_placeholder);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped gallery through openGallery, which may fetch its photos
                    // first.
                    openGallery(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Attached only when galleryList is non-empty, so it is not null here.
            return galleryList.size();
        }
    }

    static class GalleryItemHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        GalleryItemHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.gallery_list_image);
            title = (TextView) itemView.findViewById(R.id.gallery_list_title);
        }
    }
}
