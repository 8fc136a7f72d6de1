/*
 * Shows a gallery's landing page: title and publish date from the item over a three-column grid of
 * its photos, with a count line. Photos come either from a background fetch through
 * MappingManager, when the item asks for one, or straight from the item. Both paths end in
 * showImages, which refills the shared images list, updates the count and refreshes the adapter. A
 * tap on a thumbnail posts a GalleryExperienceSelection on the default EventBus. Any pending fetch
 * is cancelled in onDestroyView, and the page also supplies its screen-view analytics values.
 */
package com.alvefen.news.ui.gallery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The landing page of a gallery: its title, date and photo count over a grid of its photos
 * (fetched first when the item asks for it). A tap on a photo opens the gallery experience at that
 * photo, on top of this page.
 */
public class GalleryLandingFragment extends Fragment implements ScreenViewAnalytics {

    private static final int COLUMNS = 3;

    /**
     * Starts as an empty item so the getters stay callable when the system recreates the fragment
     * through the empty constructor, since newInstance stores nothing in arguments.
     */
    private CoreItem coreItem = new CoreItem();
    private String adTag;
    /**
     * One list backs the adapter, showImages and the click handler; its contents are replaced in
     * place so the adapter's view of it stays current.
     */
    private final ArrayList<CoreImage> images = new ArrayList<>();
    private TextView countView;
    private RecyclerView.Adapter<PhotoHolder> adapter;
    /**
     * Set only when a fetch is started, so onDestroyView can cancel it.
     */
    private Subscription subscription;

    public GalleryLandingFragment() {}

    /**
     * Both values live only in fields, so they are lost if the system recreates the fragment.
     */
    public static GalleryLandingFragment newInstance(CoreItem coreItem, String adTag) {
        GalleryLandingFragment fragment = new GalleryLandingFragment();
        fragment.coreItem = coreItem;
        fragment.adTag = adTag;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_landing, container, false);
        ((TextView) view.findViewById(R.id.landing_title)).setText(coreItem.getTitle());
        ((TextView) view.findViewById(R.id.landing_date)).setText(coreItem.getPublishDate());
        // Kept so showImages can update the count after an asynchronous fetch returns.
        countView = (TextView) view.findViewById(R.id.landing_count);

        RecyclerView grid = (RecyclerView) view.findViewById(R.id.landing_grid);
        grid.setLayoutManager(new GridLayoutManager(view.getContext(), COLUMNS));
        adapter = new PhotoAdapter();
        grid.setAdapter(adapter);

        // The fetch runs on the io scheduler and is delivered on the main thread because
        // showImages touches views; on error only the stack trace is printed and showImages is
        // never called, so the grid stays empty.
        if (coreItem.getShouldGetImages()) {
            subscription = MappingManager.getInstance().getCoreImages(coreItem, getActivity())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showImages, Throwable::printStackTrace);
        } else {
            showImages(coreItem.getImages());
        }

        // Sent on each view creation, with the values from the three methods below.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        return view;
    }

    /**
     * A null list counts as empty: 0 gives "0 photos", 1 gives "1 photo", 2 gives "2 photos".
     */
    private void showImages(List<CoreImage> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        countView.setText(images.size() == 1 ? "1 photo" : images.size() + " photos");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Null when the images came straight from the item; unsubscribing keeps a late result from
        // reaching the views of a destroyed layout.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public String pageName() {
        return coreItem.getTitle();
    }

    @Override
    public String getPrimaryCategory() {
        return coreItem.getPrimary_category();
    }

    @Override
    public HashMap<String, String> getCdValues() {
        // The title is lowercased and skipped when null, the content type is always "gallery", and
        // the content id is put even when null, which HashMap allows.
        HashMap<String, String> cdValues = new HashMap<>();
        if (coreItem.getTitle() != null) {
            cdValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), coreItem.getTitle().toLowerCase());
        }
        cdValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "gallery");
        cdValues.put(GaiDimensionKey.CD15_PAGE_CONTENT_ID.getMapKey(), coreItem.getContentId());
        return cdValues;
    }

    private class PhotoAdapter extends RecyclerView.Adapter<PhotoHolder> {
        @Override
        public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumb_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final PhotoHolder holder, int position) {
            // A null or empty URL sets the placeholder directly, which also clears any picture
            // left in a recycled holder.
            String url = images.get(position).getUrl();
            if (url != null && !url.isEmpty()) {
                Picasso.get().load(url).placeholder(R.drawable.image_placeholder).fit().centerCrop().into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.image_placeholder);
            }
            // The position is read when the tap happens, not captured at bind time, because items
            // can move after binding; NO_POSITION, seen while the adapter is changing, is ignored.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = holder.getAdapterPosition();
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A copy of the list is sent, so a later showImages does not change the list
                    // the receiver holds.
                    EventBus.getDefault().post(new GalleryExperienceSelection(index, new ArrayList<>(images), null, adTag,
                            coreItem.getTitle(), coreItem.getPublishDate(), coreItem.getAuthor(), coreItem.getPrimary_category(),
                            coreItem.getContentId(), true));
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    static class PhotoHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        PhotoHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.gallery_thumb_image);
        }
    }
}
