/*
 * Shows one image loaded by Picasso from the url argument and reports it to analytics as an
 * "image" screen. newInstance packs the arguments into a Bundle and onCreate reads them back, so
 * they survive the fragment being recreated. A tap on a zoomable image posts a GallerySelection
 * carrying just this image. From attach to detach the fragment also listens on the event bus for
 * ImageFragmentSVEvent, and each one resends its screen view.
 */
package com.alvefen.news.ui.gallery;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.entities.core.GallerySelection;
import com.alvefen.news.events.ImageFragmentSVEvent;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * One image of a navigation item, such as the five-day forecast ("weather_five_day"), shown at
 * the screen's width and scrolled when taller; the holder around it shows the ad. A zoomable image
 * opens full screen on a tap.
 */
public class ImageFragment extends Fragment implements ScreenViewAnalytics {

    /**
     * Bundle keys; newInstance and onCreate must use the same ones.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_ZOOMABLE = "zoomable";
    private static final String ARG_DATA_SOURCE = "dataSourceIdentifier";
    private static final String ARG_TITLE = "title";
    private static final String ARG_AD_TAG = "adTag";
    private static final String ARG_EXTRA = "extraString";

    private String url;
    private boolean zoomable;
    private String dataSourceIdentifier;
    private String title;
    private String adTag;
    private String extraString;

    public ImageFragment() {}

    public static ImageFragment newInstance(String url, boolean zoomable, String dataSourceIdentifier, String title, String adTag, String extraString) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_ZOOMABLE, zoomable);
        args.putString(ARG_DATA_SOURCE, dataSourceIdentifier);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_AD_TAG, adTag);
        args.putString(ARG_EXTRA, extraString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default: null strings and not zoomable.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            zoomable = getArguments().getBoolean(ARG_ZOOMABLE);
            dataSourceIdentifier = getArguments().getString(ARG_DATA_SOURCE);
            title = getArguments().getString(ARG_TITLE);
            adTag = getArguments().getString(ARG_AD_TAG);
            extraString = getArguments().getString(ARG_EXTRA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_fragment_image);
        // Nothing is requested for a null or empty URL.
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).placeholder(R.drawable.image_placeholder).into(imageView);
        }
        if (zoomable) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fresh CoreImage is built on each tap, holding only the url.
                    CoreImage image = new CoreImage();
                    image.setUrl(url);
                    EventBus.getDefault().post(GallerySelection.newInstance(image, null, dataSourceIdentifier, false, 1,
                            null, null, null, dataSourceIdentifier, title, 0));
                }
            });
        }
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach, not with the view, so the event still arrives while
        // the view is destroyed behind another screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Coming back to this screen (Back from the screen above) sends its screen view again.
     */
    @Subscribe
    public void onEvent(ImageFragmentSVEvent event) {
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this, true);
    }

    @Override
    public String pageName() {
        return title;
    }

    @Override
    public String getPrimaryCategory() {
        // dataSourceIdentifier doubles as the analytics category.
        return dataSourceIdentifier;
    }

    @Override
    public HashMap<String, String> getCdValues() {
        HashMap<String, String> cdValues = new HashMap<>();
        if (title != null) {
            cdValues.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), title.toLowerCase());
        }
        // The content type is fixed to "image"; the title goes in lowercased and only when
        // present.
        cdValues.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "image");
        return cdValues;
    }
}
