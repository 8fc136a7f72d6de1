/*
 * Shows the hourly rows of one saved location, chosen by positionIndex in WeatherManager's zip
 * code list, with a banner ad below. onCreateView sets the city header and caches the list,
 * message and ad views; loadView fills the rows, starts the ad and sets isLoaded. The host drives
 * loading through onVisible, setVisible and setLoaded, and onCreateView finishes a load that was
 * asked for before the views existed. onDestroy releases the ad and posts
 * RemoveWeatherFragmentEvent with the position.
 */
package com.alvefen.news.ui.weather

import android.app.Fragment
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alvefen.news.R
import com.alvefen.news.analytics.AnalyticsManager
import com.alvefen.news.analytics.enums.GaiDimensionKey
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics
import com.alvefen.news.application.CMGApplication
import com.alvefen.news.entities.weather.WeatherUIModel
import com.alvefen.news.events.CurrentZipCodeEvent
import com.alvefen.news.events.ManageCitiesEvent
import com.alvefen.news.events.RemoveWeatherFragmentEvent
import com.alvefen.news.manager.AdsManager
import com.alvefen.news.manager.WeatherManager
import com.alvefen.news.utils.Utils
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView

import java.util.HashMap

import org.greenrobot.eventbus.EventBus

/**
 * One location's hour-by-hour forecast: a row per hour with its time, icon, condition and
 * temperature, and a banner ad. Same contract as DailyWeatherFragment: the page is picked by
 * positionIndex into WeatherManager.getZipCodeList(), built by loadView, at most once per visible
 * period through onVisible.
 */
class HourlyWeatherFragment : Fragment(), ScreenViewAnalytics<HashMap<String, String>> {

    private var weatherModel: WeatherUIModel? = null
    private var positionIndex: Int = 0
    private var isLoaded: Boolean = false
    private var isItVisible = false
    private var adTag: String? = null
    private var res: Resources? = null

    private var hourlyListLayout: LinearLayout? = null
    private var infoNotAvailable: View? = null
    private var frameAdLayout: FrameLayout? = null
    private var adPlaceHolder: View? = null
    private var bannerAd: AdManagerAdView? = null

    companion object {
        /**
         * The model, ad tag and resources are set as fields, and the arguments bundle is left
         * empty; the no-argument newInstance leaves them null, so onCreateView shows the bare
         * layout.
         */
        fun newInstance(weatherModel: WeatherUIModel?, adTag: String?, position: Int, res: Resources?) =
            HourlyWeatherFragment().apply {
                this.weatherModel = weatherModel
                this.adTag = adTag
                arguments = Bundle()
                setPositionIndex(position)
                this.res = res
            }

        fun newInstance() = HourlyWeatherFragment()

        /**
         * "2024-05-01T14:00:00-0500" gives "2 PM"; midnight is "12 AM". Text without an hour is
         * returned unchanged.
         */
        fun getHourLabel(validTimeLocal: String?): String? {
            // The hour is characters 11 and 12 of the time: 00 gives 12 AM, 09 gives 9 AM, 12
            // gives 12 PM and 23 gives 11 PM.
            val hour = validTimeLocal?.takeIf { it.length >= 13 }?.substring(11, 13)?.toIntOrNull()
                ?: return validTimeLocal
            val hour12 = if (hour % 12 == 0) 12 else hour % 12
            return hour12.toString() + if (hour < 12) " AM" else " PM"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_hourly_weather, container, false)
        // With no model no views are cached, so a later loadView sends the screen view and then
        // stops at the missing list.
        if (weatherModel == null) {
            return v
        }
        val cityTextView = v.findViewById<TextView>(R.id.cityTextView)
        if (weatherModel?.getStateName() != null) {
            cityTextView.text = weatherModel?.getCityName() + " " + weatherModel?.getStateName()
        } else {
            cityTextView.text = weatherModel?.getCityName()
        }
        // INVISIBLE rather than GONE keeps the arrow's space in the layout.
        v.findViewById<ImageView>(R.id.iv_current_arrow).visibility =
            if (weatherModel?.getCurrentLocation() == true) View.VISIBLE else View.INVISIBLE
        v.findViewById<ImageView>(R.id.iv_add_city).setOnClickListener {
            EventBus.getDefault().post(ManageCitiesEvent())
        }
        hourlyListLayout = v.findViewById(R.id.hourly_list)
        infoNotAvailable = v.findViewById(R.id.info_not_avail_bottom)
        frameAdLayout = v.findViewById(R.id.ll_ad_holder)
        adPlaceHolder = v.findViewById(R.id.v_no_ad)

        // If onVisible ran before the view existed, loadView stopped at the missing list without
        // setting isLoaded; this call completes that load.
        if (isItVisible && !isLoaded) {
            loadView()
        }
        return v
    }

    override fun onDestroy() {
        super.onDestroy()
        // bannerAd holds only an ad that reported loaded.
        bannerAd?.destroy()
        frameAdLayout?.removeAllViews()
        frameAdLayout = null
        EventBus.getDefault().post(RemoveWeatherFragmentEvent(positionIndex))
    }

    /**
     * Loads on the first call only; setVisible(false) lets the next call load again. loadView runs
     * before the flag is set.
     */
    fun onVisible() {
        if (!isItVisible) {
            loadView()
            isItVisible = true
        }
    }

    fun loadView() {
        // Sent on every loadView call, before the views are checked.
        AnalyticsManager.getInstance(CMGApplication.context).sendScreenViewAnalytics(this, true)
        val zipCode = weatherModel?.getZipCode()
        if (zipCode != null) {
            EventBus.getDefault().post(CurrentZipCodeEvent(zipCode))
        }
        val list = hourlyListLayout ?: return

        // Hours come from the shared zip code list, like the daily page's forecast.
        val hourly = WeatherManager.getZipCodeList().getOrNull(positionIndex)?.weatherModel?.hourlyModel
        // Clearing first makes a repeat load replace the rows instead of adding a second set.
        list.removeAllViews()
        if (hourly == null || hourly.validTimeLocal.isNullOrEmpty()) {
            infoNotAvailable?.visibility = View.VISIBLE
        } else {
            infoNotAvailable?.visibility = View.GONE
            // The row count follows validTimeLocal; the other lists are read with getOrNull, so
            // where one is shorter that row's condition is empty, its icon stays as in the layout
            // and its temperature is not set.
            for (i in hourly.validTimeLocal.indices) {
                val row = activity.layoutInflater.inflate(R.layout.weather_hourly_bar, list, false)
                if (i == 0) {
                    row.findViewById<View>(R.id.hourly_bar_divider).visibility = View.GONE
                }
                row.findViewById<TextView>(R.id.hourly_bar_time).text = getHourLabel(hourly.validTimeLocal[i])
                row.findViewById<TextView>(R.id.hourly_bar_condition).text = hourly.wxPhraseShort?.getOrNull(i)
                val icon = WeatherManager.getWeatherIcon(hourly.iconCode?.getOrNull(i))
                if (icon != null) {
                    row.findViewById<ImageView>(R.id.hourly_bar_icon).setImageDrawable(icon)
                }
                val temperature = hourly.temperature?.getOrNull(i)
                if (temperature != null) {
                    row.findViewById<TextView>(R.id.hourly_bar_temp).text =
                        Utils.getTemperatureString("" + temperature, CMGApplication.context) + "°"
                }
                list.addView(row)
            }
        }

        val holder = frameAdLayout
        // A new ad view is created on each load that passes this check.
        if (holder != null && activity != null && !adTag.isNullOrEmpty()) {
            val adView = AdsManager.createAdView(adTag, activity, holder)
            val watcher = object : AdsManager.AdWatcher {
                // A failed load swaps the ad holder for the placeholder view; a loaded ad is kept
                // in bannerAd for onDestroy.
                override fun callback(loaded: Boolean, height: Int, adview: AdManagerAdView?) {
                    if (!loaded) {
                        adPlaceHolder?.visibility = View.VISIBLE
                        frameAdLayout?.visibility = View.GONE
                    } else {
                        bannerAd = adview
                        adPlaceHolder?.visibility = View.GONE
                        frameAdLayout?.visibility = View.VISIBLE
                    }
                }
            }
            AdsManager.getInstance(CMGApplication.context)?.loadBannerAd(AdSize.BANNER, adView, holder,
                AdsManager.getContextualAdTag(CMGApplication.context, "weather"), watcher, R.color.main_background)
        }
        // Set even when only the not-available message showed, so onCreateView does not load
        // again.
        isLoaded = true
    }

    override fun getCdValues(): HashMap<String, String> {
        val values = HashMap<String, String>()
        values[GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.mapKey] = "weather"
        // The zip code goes into CD21 only when the model has one.
        weatherModel?.getZipCode()?.let { values[GaiDimensionKey.CD21_CONTENT_VERSION.mapKey] = it }
        values[GaiDimensionKey.CD9_PAGE_TITLE.mapKey] = "hourly forecast"
        values[GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.mapKey] = "arc"
        return values
    }

    override fun pageName(): String = "hourly"

    /**
     * Position 2 gives "weather/location-2".
     */
    override fun getPrimaryCategory(): String = "weather/location-" + positionIndex

    fun isLoaded(): Boolean = isLoaded

    fun setLoaded(value: Boolean) {
        isLoaded = value
    }

    fun setPositionIndex(pos: Int) {
        positionIndex = pos
    }

    fun setVisible(value: Boolean) {
        isItVisible = value
    }
}
