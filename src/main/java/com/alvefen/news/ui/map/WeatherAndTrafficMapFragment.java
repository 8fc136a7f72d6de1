/*
 * Shows a map with one overlay chosen when the fragment is built. newInstance stores the overlay
 * and title in the arguments, and onCreate reads them back, falling back to weather radar.
 * onCreateView then finds the map view, adds local radars only for radar, switches the overlay on
 * and sends a screen view. While started, the fragment listens on the default EventBus, so each
 * WeatherMapSVEvent resends that screen view. All three analytics callbacks derive their values
 * from the overlay: radar reports as weather content and every other overlay as traffic.
 */
package com.alvefen.news.ui.map;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.events.WeatherMapSVEvent;
import com.alvefen.news.utils.weather.LayerUtil;
import com.alvefen.news.utils.weather.MapOverlay;
import com.wsi.mapsdk.map.WSIMapView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;

/**
 * The weather and traffic map: the map SDK's view with one overlay switched on (radar, traffic
 * flow or traffic incidents). The radar map also gets the station's local radar.
 */
public class WeatherAndTrafficMapFragment extends Fragment implements ScreenViewAnalytics {
    private static final String ARG_OVERLAY = "overlay";
    private static final String ARG_TITLE = "title";

    private WSIMapView mapView;
    private MapOverlay overlay;
    private String title;

    public static WeatherAndTrafficMapFragment newInstance(MapOverlay overlay, String title) {
        WeatherAndTrafficMapFragment fragment = new WeatherAndTrafficMapFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_OVERLAY, overlay);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            overlay = (MapOverlay) getArguments().getSerializable(ARG_OVERLAY);
            title = getArguments().getString(ARG_TITLE);
        }
        // Missing arguments leave overlay null. Defaulting it here keeps the later comparisons and
        // the overlay.getKey() calls from meeting null.
        if (overlay == null) {
            overlay = MapOverlay.WEATHER_RADAR;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weather_traffic_map, container, false);
        mapView = view.findViewById(R.id.wsi_map_view);
        if (overlay == MapOverlay.WEATHER_RADAR) {
            LayerUtil.addRadars(mapView);
        }
        // setVisibilityOverlay passes mapView on to LayerUtil, so it relies on the assignment
        // above having run first.
        setVisibilityOverlay(true);
        trackAnalytics();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so screen-view events are tracked only while
        // the fragment is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sent again when the user comes back to the map from a page opened over it.
     */
    @Subscribe
    public void onEvent(WeatherMapSVEvent event) {
        trackAnalytics();
    }

    /**
     * true switches this map's overlay on (and every other off); false switches all overlays off.
     */
    public void setVisibilityOverlay(boolean visible) {
        if (visible) {
            LayerUtil.setOverlay(mapView, overlay);
        } else {
            LayerUtil.clearOverlays(mapView);
        }
    }

    public void trackAnalytics() {
        // Before the fragment is attached, or after it is detached, getActivity() is null and no
        // screen view is sent.
        if (getActivity() != null) {
            AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        }
    }

    @Override
    public HashMap<String, String> getCdValues() {
        HashMap<String, String> map = new HashMap<>();
        // A null title falls back to the overlay's key, so the page title is never empty because
        // of missing arguments.
        map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), title != null ? title : overlay.getKey());
        map.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), overlay == MapOverlay.WEATHER_RADAR ? "weather" : "traffic");
        return map;
    }

    @Override
    public String getPrimaryCategory() {
        return overlay == MapOverlay.WEATHER_RADAR ? "weather" : "traffic";
    }

    @Override
    public String pageName() {
        // Non-radar pages use the overlay key with spaces turned into hyphens; for example, a key
        // "traffic flow" gives "traffic-flow".
        return overlay == MapOverlay.WEATHER_RADAR ? "radar" : overlay.getKey().replace(' ', '-');
    }
}
