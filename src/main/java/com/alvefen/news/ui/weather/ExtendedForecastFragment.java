/*
 * Builds a day-by-day forecast list from the first entry of WeatherManager's zip code list, with a
 * banner ad below it. newInstance puts the title and ad tag in the arguments, and onCreate reads
 * them back. onCreateView fills the rows through addForecastRows, starts the ad through
 * loadBannerAd and sends the screen view, whose dimensions come from getCdValues,
 * getPrimaryCategory and pageName. The default EventBus is joined only between onStart and onStop,
 * so the resend in onEvent happens only in that span, and onDestroy releases the ad view kept in
 * bannerAd.
 */
package com.alvefen.news.ui.weather;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.events.ExtendedForecastSVEvent;
import com.alvefen.news.manager.AdsManager;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.network.entity.weather.WeatherModel;
import com.alvefen.news.ui.settings.city.ZipCodeUIModel;
import com.alvefen.news.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.List;

/**
 * The extended forecast of the first city (the station's, or the one the user put first): one row
 * per day with its condition, icon and low and high temperatures, and a banner ad.
 */
public class ExtendedForecastFragment extends Fragment implements ScreenViewAnalytics {
    private static final String ARG_TITLE = "title";
    private static final String ARG_AD_TAG = "adTag";

    private String title;
    private String adTag;
    private AdManagerAdView bannerAd;

    /**
     * Title and ad tag travel in the arguments bundle, so onCreate finds them again when the
     * system recreates the fragment.
     */
    public static ExtendedForecastFragment newInstance(String title, String adTag) {
        ExtendedForecastFragment fragment = new ExtendedForecastFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_AD_TAG, adTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and loadBannerAd then hides the ad holder.
        if (getArguments() != null) {
            title = getArguments().getString(ARG_TITLE);
            adTag = getArguments().getString(ARG_AD_TAG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extended_forecast, container, false);
        TextView tvTitle = view.findViewById(R.id.tv_forecast_title);
        TextView tvCity = view.findViewById(R.id.tv_forecast_city);
        LinearLayout forecastList = view.findViewById(R.id.ll_forecast_list);
        tvTitle.setText(title);

        // Only index 0 is read. The rows need its weather model, so the not-available text appears
        // when the list is empty or the first city has no model; the city name is set only when
        // the city model is present.
        List<ZipCodeUIModel> cities = WeatherManager.INSTANCE.getZipCodeList();
        if (!cities.isEmpty() && cities.get(0).getWeatherModel() != null) {
            if (cities.get(0).getWeatherCityModel() != null) {
                tvCity.setText(cities.get(0).getWeatherCityModel().getName());
            }
            addForecastRows(inflater, forecastList, cities.get(0).getWeatherModel());
        } else {
            view.findViewById(R.id.tv_forecast_not_available).setVisibility(View.VISIBLE);
        }

        loadBannerAd((FrameLayout) view.findViewById(R.id.ll_ad_holder));
        AnalyticsManager.getInstance(view.getContext()).sendScreenViewAnalytics(this);
        return view;
    }

    /**
     * Same reading of the forecast as the daily page: condition and icon at daypart index i * 2,
     * and today is skipped when its low or high is missing. Unlike the daily page, every remaining
     * day is shown.
     */
    private void addForecastRows(LayoutInflater inflater, LinearLayout forecastList, WeatherModel weather) {
        // startIndex becomes 1 when today's low or high (entry 0) is null, so the loop starts at
        // tomorrow and the row count follows the day-of-week list: with seven days and no low for
        // today, rows are days 1 to 6.
        int startIndex = 0;
        if (weather.getSevenDayModel().getTemperatureMin().get(0) == null
                || weather.getSevenDayModel().getTemperatureMax().get(0) == null) {
            startIndex = 1;
        }
        for (int i = startIndex; i < weather.getSevenDayModel().getDayOfWeek().size(); i++) {
            View row = inflater.inflate(R.layout.weather_summary_bar, forecastList, false);
            // Whichever day comes first, 0 or 1, hides its divider, so no line sits above the top
            // row.
            if (i == startIndex) {
                row.findViewById(R.id.weather_bar_divider).setVisibility(View.GONE);
            }
            ((TextView) row.findViewById(R.id.daily_bar_day)).setText(String.valueOf(weather.getSevenDayModel().getDayOfWeek().get(i)));
            // Day 3 takes its condition and icon from daypart entry 6.
            Object condition = weather.getSevenDayModel().getDaypart().get(0).getWxPhraseLong().get(i * 2);
            ((TextView) row.findViewById(R.id.weather_daily_bar_condition)).setText(condition != null ? condition.toString() : null);
            Object iconCode = weather.getSevenDayModel().getDaypart().get(0).getIconCode().get(i * 2);
            // A code that is not a Number, null included, passes null to getWeatherIcon; when no
            // drawable comes back, the row keeps the icon from its layout.
            Drawable icon = WeatherManager.INSTANCE.getWeatherIcon(iconCode instanceof Number ? ((Number) iconCode).intValue() : null);
            if (icon != null) {
                ((ImageView) row.findViewById(R.id.daily_bar_icon)).setImageDrawable(icon);
            }
            // String concatenation turns the boxed value into text for Utils.getTemperatureString;
            // the low is then shown as "/ lo°" beside the high.
            String lo = Utils.getTemperatureString("" + weather.getSevenDayModel().getTemperatureMin().get(i), inflater.getContext());
            String high = Utils.getTemperatureString("" + weather.getSevenDayModel().getTemperatureMax().get(i), inflater.getContext());
            ((TextView) row.findViewById(R.id.daily_bar_temp_lo)).setText("/ " + lo + "°");
            ((TextView) row.findViewById(R.id.daily_bar_temp_high)).setText(high + "°");
            forecastList.addView(row);
        }
    }

    private void loadBannerAd(FrameLayout holder) {
        // No activity, or a null or empty ad tag, removes the ad space and leaves bannerAd null,
        // which onDestroy checks.
        if (getActivity() == null || adTag == null || adTag.isEmpty()) {
            holder.setVisibility(View.GONE);
            return;
        }
        // The ad view is made for the holder, then loaded as a standard banner with the contextual
        // tag for "weather forecast".
        bannerAd = AdsManager.createAdView(adTag, getActivity(), holder);
        AdsManager.getInstance(getActivity()).loadBannerAd(AdSize.BANNER, bannerAd, holder,
                AdsManager.getContextualAdTag(getActivity(), "weather forecast"), R.color.main_background);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Sent again when the user comes back to the forecast from a page opened over it.
     */
    @Subscribe
    public void onEvent(ExtendedForecastSVEvent event) {
        // The event can arrive while the fragment is detached; then no screen view is sent.
        if (getActivity() != null) {
            AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        }
    }

    @Override
    public HashMap<String, String> getCdValues() {
        HashMap<String, String> map = new HashMap<>();
        map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "extended forecast");
        map.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "weather");
        return map;
    }

    @Override
    public String getPrimaryCategory() {
        return "weather";
    }

    @Override
    public String pageName() {
        return "extended-forecast";
    }
}
