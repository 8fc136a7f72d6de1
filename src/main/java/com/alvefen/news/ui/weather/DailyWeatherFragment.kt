/*
 * Renders one location's weather page inside a pager-style set of fragments: the header
 * (temperature, icon, city, date), a current-conditions grid that cross-fades with the summary
 * row, a meteorologist portrait with an optional badge, a multi-day forecast list, and a banner
 * and a square ad. The companion newInstance stores the model, ad tag, position and Resources on
 * the instance, and onCreateView binds every view into fields and fills the header. loadView runs
 * when the page is shown (from onVisible, or from onCreateView if visibility was flagged first);
 * it fills the details and reads meteorologist and forecast data from
 * WeatherManager.getZipCodeList() at positionIndex, so that index must match the list. It also
 * builds the forecast rows and starts both ads. Analytics flow through the ScreenViewAnalytics
 * overrides and through toggleCurrentConditions, and onDestroy posts the position on EventBus so a
 * subscriber can drop the page.
 */
package com.alvefen.news.ui.weather

import android.animation.Animator
import android.app.Fragment
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.alvefen.news.R
import com.alvefen.news.analytics.AnalyticsManager
import com.alvefen.news.analytics.Event.NewsEvent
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
import com.alvefen.news.views.CMGAdView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.util.HashMap
import java.util.Locale

import org.greenrobot.eventbus.EventBus

/**
 * Implements ScreenViewAnalytics so AnalyticsManager.sendScreenViewAnalytics(this, true) in
 * loadView can read this page's dimensions, page name and primary category.
 */
class DailyWeatherFragment : Fragment(), ScreenViewAnalytics<HashMap<String, String>> {


    /**
     * Set only by newInstance and not stored in the arguments Bundle, so an instance made by the
     * no-argument newInstance, or rebuilt by the framework through the default constructor, has
     * null here and shows a bare layout.
     */
    private var weatherModel: WeatherUIModel? = null

    /**
     * Index into WeatherManager.getZipCodeList() used by loadView and by the portrait fallback,
     * and also the number in the analytics category and in RemoveWeatherFragmentEvent.
     */
    private var positionIndex: Int = 0
    /**
     * Becomes true only when loadView runs to its end; onCreateView checks it so a page already
     * loaded is not loaded again when its view is rebuilt.
     */
    private var isLoaded: Boolean = false
    //Instance of weather manager
    private var weatherManager: WeatherManager? = null
    /**
     * Ad unit passed to AdsManager.createAdView for the banner and to squareAdView.loadAd for the
     * square ad.
     */
    private var adTag: String? = null
    //Properties of weather view
    private var conditionTextView: TextView? = null
    private var feelsLikeTextView: TextView? = null
    private var metBadgeImageView: ImageView? = null
    private var metBadgeLayout: View? = null
    /**
     * URL of the portrait currently being fetched; loadView resets it, and a first failed load
     * replaces it with the promo image URL.
     */
    private var portraitUrl: String? = null
    /**
     * Set by the banner watcher only after a successful load, so onDestroy destroys only a banner
     * that actually arrived.
     */
    var bannerAd: AdManagerAdView? = null

    private var weatherInfoLeft: View? = null
    private var weatherInfoRight: View? = null
    private var meteorologistNameTextView: TextView? = null
    private var meteorologistImageView: ImageView? = null
    private var meteorologistTitleTextView: TextView? = null
    private var squareAdView: CMGAdView? = null
    //Current conditions views and control properties
    private var tapForMoreButton: View? = null
    private var pressureValueTextView: TextView? = null
    private var precipitationValueTextView: TextView? = null
    private var humidityValueTextView: TextView? = null
    private var windValueTextView: TextView? = null
    private var sunriseValueTextView: TextView? = null
    private var sunsetValueTextView: TextView? = null
    private var currentConditionsLayout: View? = null
    private var currentConditionsTouchView: RelativeLayout? = null
    var frameAdLayout: FrameLayout? = null

    /**
     * Decided in loadView from the meteorologist's first education entry and read later in the
     * portrait success callback, which is the only place the badge is made visible.
     */
    private var showMetBadge = false
    /**
     * Tracks which of the two cross-fading views is in front; toggleCurrentConditions builds its
     * analytics paths from the value before flipping it.
     */
    private var isCurrentConditionsShowing = false
    /**
     * Set by onVisible and setVisible; lets onCreateView start loading when the page was marked
     * visible before its views existed.
     */
    private var isItVisible = false
    private var summaryListLayout: LinearLayout? = null
    private var mainCurrentConditionsRow: View? = null
    private var isErrorTesting: Boolean = false
    /**
     * Alternate current-conditions block shown by showNoMetViews when no meteorologist is
     * displayed.
     */
    private var noDMACurrentConditionLayout: View? = null
    private var conditionTextViewNoMet: TextView? = null
    private var feelsLikeTextViewNoMet: TextView? = null
    private var infoNotAvailableTop: View? = null
    private var infoNotAvailableBottom: View? = null
    /**
     * Shown in place of frameAdLayout when the banner fails to load.
     */
    var adPLaceHolder: View? = null
    private var adSquarePLaceHolder: View? = null
    /**
     * Resources handed to newInstance; used only for display metrics in the portrait size
     * fallback.
     */
    private var res: Resources? = null

    companion object {
        private val TAG = "DailyWeatherFragment"

        private val ARG_PARAM2 = "AD_TAG_PARAM"

        /**
         * Builds a page with its model, ad tag and pager position; arguments is an empty Bundle,
         * so nothing here survives framework recreation.
         */
        fun newInstance(weatherModel: WeatherUIModel?, adTag : String?, position: Int, res: Resources?) =
            DailyWeatherFragment().apply {
                this.weatherModel = weatherModel
                this.adTag = adTag
                arguments = Bundle()
                setPositionIndex(position)
                this.res = res
            }

        /**
         * Creates a page with no model; onCreateView then returns the inflated layout without
         * binding any views.
         */
        fun newInstance() = DailyWeatherFragment()
    }

    /**
     * Binds each view into a field for loadView and fills only the header; detail values, the
     * forecast list and ads wait for loadView.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_daily_weather, container, false)

        // With no model every view field stays null, so a later loadView stops at its
        // tapForMoreButton check without setting isLoaded.
        if (weatherModel == null) {
            return v
        }

        val temperatureTextView = v.findViewById<TextView>(R.id.temperatureTextView)
        conditionTextView = v.findViewById(R.id.conditionTextView)
        val cityTextView = v.findViewById<TextView>(R.id.cityTextView)
        val weatherImageView = v.findViewById<ImageView>(R.id.weatherImageView)
        feelsLikeTextView = v.findViewById(R.id.feelsLikeTextView)
        meteorologistNameTextView = v.findViewById(R.id.meteorologistName)
        meteorologistTitleTextView = v.findViewById(R.id.meteorologist_title)
        meteorologistImageView = v.findViewById(R.id.meteorologist_portrait)
        metBadgeLayout = v.findViewById(R.id.met_badge_layout)

        val weatherDateTextView = v.findViewById<TextView>(R.id.weatherDate)
        tapForMoreButton = v.findViewById(R.id.tap_for_more_layout)
        pressureValueTextView = v.findViewById<TextView>(R.id.pressureValueTextView)
        precipitationValueTextView = v.findViewById<TextView>(R.id.precipitationValueTextView)
        humidityValueTextView = v.findViewById<TextView>(R.id.humidityValueTextView)
        windValueTextView = v.findViewById<TextView>(R.id.windValueTextView)
        sunriseValueTextView = v.findViewById<TextView>(R.id.sunriseValueTextView)
        sunsetValueTextView = v.findViewById<TextView>(R.id.sunsetValueTextView)
        currentConditionsLayout = v.findViewById<View>(R.id.grid_weather)
        summaryListLayout = v.findViewById<LinearLayout>(R.id.weather_summary_list)
        val addCityImageView = v.findViewById<ImageView>(R.id.iv_add_city)
        currentConditionsTouchView = v.findViewById<RelativeLayout>(R.id.current_conditions_touchview)
        metBadgeImageView = v.findViewById(R.id.met_badge_imageview)
        infoNotAvailableTop = v.findViewById(R.id.info_not_avail_top)
        infoNotAvailableBottom = v.findViewById(R.id.info_not_avail_bottom)
        mainCurrentConditionsRow = v.findViewById(R.id.main_current_conditions_row)
        noDMACurrentConditionLayout = v.findViewById(R.id.ll_no_meter)
        conditionTextViewNoMet = v.findViewById(R.id.tv_current_condition)
        feelsLikeTextViewNoMet = v.findViewById(R.id.tv_feels_like)
        weatherInfoLeft = v.findViewById(R.id.weather_condition_left)
        weatherInfoRight = v.findViewById(R.id.weather_condition_right)


        val centeredTemperatureTextView = v.findViewById<TextView>(R.id.temperatureTextViewCentered)
        val centeredTemperatureLayout = v.findViewById<RelativeLayout>(R.id.centeredTemperatureLayout)

        weatherDateTextView.text = weatherModel?.getDate()
        // The same light font goes on both temperature views because either one may end up
        // displayed.
        val typeface = ResourcesCompat.getFont(CMGApplication.context, R.font.roboto_light)
        temperatureTextView.setTypeface(typeface)
        centeredTemperatureTextView.setTypeface(typeface)

        // Without a temperature the layout's own text stays in place, greyed out.
        if (weatherModel?.getTemperature() != null) {
            temperatureTextView.text = Utils.getTemperatureString(weatherModel?.getTemperature(),
                    temperatureTextView.context) + "°"
        } else {
            temperatureTextView.setTextColor(Color.rgb(0x99, 0x99, 0x99))
        }
        // City and state are joined by one space, e.g. city "Springfield" and state "OH" give
        // "Springfield OH".
        if ( weatherModel?.getStateName() != null ) {
            cityTextView.text = weatherModel?.getCityName() + " " + weatherModel?.getStateName()
        } else {
            cityTextView.text = weatherModel?.getCityName()
        }
        weatherManager = WeatherManager
        // A null result means no drawable for this icon code.
        val weatherIcon = weatherManager?.getWeatherIcon(weatherModel?.getIcon_code())
        if (weatherIcon != null) {
            weatherImageView.setImageDrawable(weatherIcon)
        } else {
            // With no icon, the image is hidden and an existing temperature moves to the centered
            // layout so the header isn't lopsided.
            weatherImageView.visibility = View.GONE
            /* if we have a temperature, show temperature only */
            if (weatherModel?.getTemperature() != null) {
                temperatureTextView.visibility = View.GONE
                centeredTemperatureTextView.text = Utils.getTemperatureString(weatherModel?.getTemperature(),
                        temperatureTextView.getContext()) + "°"
                centeredTemperatureLayout.visibility = View.VISIBLE
            }
        }
        // With neither temperature nor icon, both are hidden and the top "not available" view
        // replaces them.
        if (weatherModel?.getTemperature() == null && weatherIcon == null) {
            temperatureTextView.visibility = View.GONE
            weatherImageView.visibility = View.GONE
            infoNotAvailableTop?.visibility = View.VISIBLE
        }

        val currentArrowImageView = v.findViewById<ImageView>(R.id.iv_current_arrow)
        // INVISIBLE, not GONE, keeps the arrow's space so the city text doesn't shift between
        // pages.
        if (weatherModel?.getCurrentLocation() == true) {
            currentArrowImageView.visibility = View.VISIBLE
        } else {
            currentArrowImageView.visibility = View.INVISIBLE
        }
        // Only posts ManageCitiesEvent; whoever subscribes opens the city management screen.
        addCityImageView.setOnClickListener { view ->
            EventBus.getDefault().post(ManageCitiesEvent())
        }
        // Ad views are found here but filled only in loadView.
        adPLaceHolder = v.findViewById(R.id.v_no_ad)
        adSquarePLaceHolder = v.findViewById(R.id.v_no_ad_square)
        frameAdLayout = v.findViewById(R.id.ll_ad_holder)
        squareAdView = v.findViewById(R.id.adview_square)

        // Covers a page marked visible before its view existed: an earlier loadView then returned
        // early at the tapForMoreButton check, left isLoaded false, and is run again here with
        // bound views.
        if ( isItVisible == true && isLoaded == false ) {
            loadView()
        }

        return v
    }

    /**
     * Releases both ads and clears the banner container before telling subscribers, via
     * positionIndex, that this page is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (bannerAd != null) {
            bannerAd?.destroy()
        }
        if (squareAdView != null) {
            squareAdView?.destroy()
            squareAdView = null
        }
        if (frameAdLayout != null) {
            frameAdLayout?.removeAllViews()
            frameAdLayout = null
        }

        /* notify that this fragment is being removed */
        val fragmentEvent = RemoveWeatherFragmentEvent(positionIndex)
        EventBus.getDefault().post(fragmentEvent)
    }

    /**
     * Compares the lower-cased name with English weekday names and returns a three-letter
     * upper-case form; anything else comes back unchanged, e.g. "Tuesday" gives "TUE" and
     * "Tonight" stays "Tonight".
     */
    private fun getSimpleDay(day: String): String {
        if ( day.toLowerCase(Locale.getDefault()) == "monday" ) {
            return "MON"
        }
        if ( day.toLowerCase(Locale.getDefault()) == "tuesday" ) {
            return "TUE"
        }
        if ( day.toLowerCase(Locale.getDefault()) == "wednesday" ) {
            return "WED"
        }
        if ( day.toLowerCase(Locale.getDefault()) == "thursday" ) {
            return "THU"
        }
        if ( day.toLowerCase(Locale.getDefault()) == "friday" ) {
            return "FRI"
        }
        if ( day.toLowerCase(Locale.getDefault()) == "saturday" ) {
            return "SAT"
        }
        if ( day.toLowerCase(Locale.getDefault()) == "sunday" ) {
            return "SUN"
        }
        return day
    }

    /**
     * Loads only on the first call after the flag is false; setVisible(false) re-arms it, and
     * isLoaded is not checked here.
     */
    fun onVisible() {
        if (!isItVisible){
            loadView()
            isItVisible = true
        }
    }

    /**
     * Fills the detail views, meteorologist block and forecast list, then starts the ads; it sends
     * a screen view on every call, even when it stops early.
     */
    fun loadView() {
        /* send first analytics */
        val weatherDailyAnalytics = AnalyticsManager.getInstance(CMGApplication.context)
        weatherDailyAnalytics.sendScreenViewAnalytics(this, true)
        val weather = weatherModel

        // A CurrentZipCodeEvent is posted only when both the model and its zip code are non-null.
        if ( weatherModel != null ) {
            var zipCode: String? = null
            if (weather?.getZipCode() != null) {
                zipCode = weather?.getZipCode()
            }
            zipCode?.let { EventBus.getDefault().post(CurrentZipCodeEvent(it)) }
        }

        // Meteorologist and forecast come from the manager's list, not from weatherModel;
        // positionIndex must be inside that list or get throws IndexOutOfBoundsException.
        val meteorologist = WeatherManager.getZipCodeList().get(positionIndex)
                .weatherModel.weatherActiveMetaModel
        val sevenDayForecast = WeatherManager.getZipCodeList().get(positionIndex)
                .weatherModel.sevenDayModel

        // The feels-like value is converted to Int and then formatted like the main temperature
        // with the "Feels Like: " prefix and a degree sign.
        if (weather?.getFeels_like() != null && feelsLikeTextView != null) {
            val feelsLikeTemp: Int? = weather?.getFeels_like()?.toInt()
            feelsLikeTextView?.setText("Feels Like: " + Utils.getTemperatureString("" + feelsLikeTemp,
                    feelsLikeTextView?.getContext()) + "°")
        }
        // Each detail view is written only when its value is non-null, so missing values keep the
        // layout's text.
        if (weather?.getSky() != null) {
            conditionTextView?.setText(weather?.getSky())
        }
        if (weather?.getPressure() != null) {
            pressureValueTextView?.setText("" + weather?.getPressure().toString())
        }
        if (weather?.getPrecipitation() != null) {
            precipitationValueTextView?.setText("" + weather?.getPrecipitation().toString())
        }
        if (weather?.getHumidity() != null) {
            // Humidity gets a "%" suffix; the other detail values are shown as their plain string
            // form.
            humidityValueTextView?.setText(weather?.getHumidity().toString() + "%")
        }
        if (weather?.getWind() != null) {
            windValueTextView?.setText(weather?.getWind())
        }
        if (weather?.getSunrise() != null) {
            sunriseValueTextView?.setText("" + weather?.getSunrise())
        }
        if (weather?.getSunset() != null) {
            sunsetValueTextView?.setText("" + weather?.getSunset())
        }

        // Returning here also skips the meteorologist block, forecast rows, ads and isLoaded =
        // true, which is what lets onCreateView retry once views are bound.
        if ( tapForMoreButton == null ) {
            return
        }
        // Opening the grid also sends a screen view; closing it through the touch view sends only
        // the interaction event.
        tapForMoreButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleCurrentConditions(true)
            }
        })
        currentConditionsTouchView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toggleCurrentConditions(false)
            }
        })

        // Reset on each load so a URL from an earlier load can't survive when the meteorologist
        // branch doesn't set one.
        portraitUrl = null
        if (weather?.getShowMeteorologist() == true) {
            meteorologistNameTextView?.setText(meteorologist?.firstName + " " + meteorologist.lastName)
            meteorologistTitleTextView?.setText("-" + meteorologist.role)
            // The badge comes from a substring of the first education entry's name, e.g. a name
            // containing "AMS Approved" picks ams_approved; a name matching none of the three
            // leaves showMetBadge false.
            if (!meteorologist.education.isEmpty()) {
                val met_badge = meteorologist.education[0].name
                showMetBadge = true
                if (activity != null) {
                    if (met_badge.contains("AMS Certified")) {
                        metBadgeImageView?.setImageDrawable(ResourcesCompat.getDrawable(CMGApplication.context.resources,
                                R.drawable.ams_certified, null))
                    } else if (met_badge.contains("AMS Approved")) {
                        metBadgeImageView?.setImageDrawable(ResourcesCompat.getDrawable(CMGApplication.context.resources,
                                R.drawable.ams_approved, null))
                    } else if (met_badge.contains("NWA Certified")) {
                        metBadgeImageView?.setImageDrawable(ResourcesCompat.getDrawable(CMGApplication.context.resources,
                                R.drawable.nwa, null))
                    } else {
                        showMetBadge = false
                    }
                }
            } else {
                showMetBadge = false
            }
            if (activity != null) {
                // The portrait URL is the config base URL plus the config path with
                // "configuration.json" removed, then "assets/", first name, last name and ".png";
                // first name X and last name Y end in "assets/XY.png".
                val base_url = CMGApplication.context
                        .resources.getString(R.string.master_config_base_url)
                val path: String? = CMGApplication.context
                        .resources.getString(R.string.master_config_path)
                        .replace("configuration.json", "")
                if (meteorologist != null) {
                    portraitUrl = base_url + path + "assets/" + meteorologist.firstName + meteorologist.lastName + ".png"
                }
            } else {
                portraitUrl = null
            }

            // A missing name clears the URL even if one was built above.
            if (meteorologist == null || meteorologist.firstName == null || meteorologist.lastName == null) {
                portraitUrl = null
            }
            // Passing true lets one failed load fall back to the promo image before the page
            // switches to the no-meteorologist layout.
            loadMetImage(portraitUrl, true)
        } else {
            showNoMetViews()
        }
        // Because && binds tighter than ||, this reads (model present and meteorologist off) or no
        // portrait URL; then, when both feels-like and sky are null as well, the whole
        // current-conditions area is replaced by the bottom "not available" view.
        if (weather != null && !weather?.getShowMeteorologist()!!
                || portraitUrl == null) {
            if (weather?.getFeels_like() == null) {
                if (weather?.getSky() == null) {
                    currentConditionsLayout?.visibility = View.GONE
                    mainCurrentConditionsRow?.visibility = View.GONE
                    tapForMoreButton?.visibility = View.GONE
                    infoNotAvailableBottom?.visibility = View.VISIBLE
                    tapForMoreButton?.visibility = View.GONE
                    currentConditionsTouchView?.visibility = View.GONE
                    infoNotAvailableTop?.visibility = View.GONE
                }
            }
        }
        // With all six detail values null there is nothing behind "tap for more", so the toggle,
        // grid and touch view are hidden.
        if (weather?.getHumidity() == null
                && weather?.getPressure() == null && weather?.getPrecipitation() == null
                && weather?.getSunset() == null && weather?.getSunrise() == null
                && weather?.getWind() == null) {
            tapForMoreButton?.visibility = View.GONE
            currentConditionsLayout?.visibility = View.GONE
            currentConditionsTouchView?.visibility = View.GONE
        }

        // Normally rows 0 to size-2 are built, dropping the last entry; when day 0 lacks a min or
        // max, rows 1 to size-1 are built instead. With 7 entries both cases give 6 rows (0..5 or
        // 1..6).
        var daysToIterate = sevenDayForecast.dayOfWeek.size - 1
        var startIndex = 0
        if ( sevenDayForecast.temperatureMin[0] == null || sevenDayForecast.temperatureMax[0] == null ) {
            startIndex = 1
            daysToIterate = sevenDayForecast.dayOfWeek.size
        }
        // Cleared first so a repeated loadView doesn't append a second set of rows.
        summaryListLayout?.removeAllViews()
        for (i in startIndex until daysToIterate) {
            // Uses the hosting activity's inflater, so this needs the fragment to be attached.
            val vi = activity.layoutInflater
                    .inflate(R.layout.weather_summary_bar, null)
            val horizontalDivider = vi.findViewById<View>(R.id.weather_bar_divider)
            // The first built row has no divider above it.
            if (i == startIndex) {
                horizontalDivider.visibility = View.GONE
            }

            val dailyDay = vi.findViewById<TextView>(R.id.daily_bar_day)
            val day = sevenDayForecast.dayOfWeek.get(i) as String
            val simpleDay = getSimpleDay(day)
            dailyDay.text = simpleDay
            val dailyCondition = vi.findViewById<TextView>(R.id.weather_daily_bar_condition)
            // Day-part arrays are read at i * 2, so day 3 takes index 6 of wxPhraseLong and of
            // iconCode.
            dailyCondition.text = sevenDayForecast
                    .daypart.get(0).wxPhraseLong
                    .get(i * 2) as String?
            val iconEntityImage = vi.findViewById<ImageView>(R.id.daily_bar_icon)
            val iconCode = sevenDayForecast
                    .daypart.get(0).iconCode
                    .get(i * 2) as Int?
            val dailyBarIcon = weatherManager?.getWeatherIcon(iconCode)
            if (dailyBarIcon != null) {
                iconEntityImage.setImageDrawable(dailyBarIcon)
            }
            val temperatureLo = vi.findViewById<TextView>(R.id.daily_bar_temp_lo)
            val temperatureHigh = vi.findViewById<TextView>(R.id.daily_bar_temp_high)
            // Values are turned into strings before Utils formats them; the row shows "high°" next
            // to "/ low°".
            val loTemp = Utils.getTemperatureString("" + sevenDayForecast.temperatureMin.get(i),
                    CMGApplication.context)
            val highTemp = Utils.getTemperatureString("" + sevenDayForecast.temperatureMax.get(i),
                    CMGApplication.context)
            temperatureLo.text = "/ " + loTemp + "°"
            temperatureHigh.text = highTemp + "°"
            summaryListLayout?.addView(vi)
        }

        //Begin Ads
        val contextualAdTag = AdsManager.getContextualAdTag(CMGApplication.getAppContext(), "weather")
        //Create Banner Ad container
        frameAdLayout?.post(object : Runnable {
            override fun run() {
                val headerAdView = AdsManager.createAdView(adTag, getActivity(),
                        frameAdLayout!!)
                val headerAdsWatcher = object : AdsManager.AdWatcher {
                    // A loaded banner is kept for destruction in onDestroy and replaces the
                    // placeholder; a failed one leaves the placeholder visible and hides the
                    // container.
                    override fun callback(loaded: Boolean, height: Int, adview: AdManagerAdView?) {
                        if ( !loaded ) {
                            adPLaceHolder?.visibility = View.VISIBLE
                            frameAdLayout?.visibility = View.GONE
                        } else {
                            bannerAd = adview
                            adPLaceHolder?.visibility = View.GONE
                            frameAdLayout?.visibility = View.VISIBLE
                        }
                    }
                }
                // getInstance may return null, in which case no request is made, the watcher never
                // runs and both views keep their layout visibility.
                AdsManager
                        .getInstance(CMGApplication.getAppContext())
                        ?.loadBannerAd(AdSize.BANNER, headerAdView,
                                frameAdLayout, contextualAdTag, headerAdsWatcher, R.color.main_background)
            }
        })
        //Create Square Ad container
        val adLoadWatcher: AdsManager.AdWatcher = object : AdsManager.AdWatcher {
            // Same placeholder swap as the banner, but the square view owns its ad, so nothing is
            // stored here.
            override fun callback(loaded: Boolean, height: Int, adview: AdManagerAdView?) {
                if ( !loaded ) {
                    adSquarePLaceHolder?.visibility = View.VISIBLE
                    squareAdView?.visibility = View.GONE
                } else {
                    adSquarePLaceHolder?.visibility = View.GONE
                    squareAdView?.visibility = View.VISIBLE
                }
            }
        }
        squareAdView?.loadAd(adTag, AdSize.MEDIUM_RECTANGLE, false, contextualAdTag, adLoadWatcher);
        //End Ads

        isLoaded = true

    }

    /**
     * Used when the meteorologist is off or both portrait loads failed; repeats sky and feels-like
     * in the alternate block and makes the side info views INVISIBLE so their space is kept.
     */
    private fun showNoMetViews() {
        noDMACurrentConditionLayout?.visibility = View.VISIBLE
        val weather = weatherModel
        if (weather?.getSky() != null) {
            conditionTextViewNoMet?.setText(weather?.getSky())
        }
        if (weather?.getFeels_like() != null && feelsLikeTextViewNoMet != null) {
            val feelsLikeTemp: Int? = weather?.getFeels_like()?.toInt()
            feelsLikeTextViewNoMet?.setText("Feels Like: " + Utils.getTemperatureString("" + feelsLikeTemp,
                    feelsLikeTextViewNoMet?.context) + "°")
        }
        weatherInfoLeft?.visibility = View.INVISIBLE
        weatherInfoRight?.visibility = View.INVISIBLE
    }

    /**
     * Two-stage load: with useFailureFallback true a failure retries once with the promo image and
     * false, and a second failure shows the no-meteorologist layout.
     */
    private fun loadMetImage(imgUrl: String?, useFailureFallback: Boolean) {
        Picasso.get()
                .load(imgUrl)
                .into(meteorologistImageView, object : Callback {
                    override fun onSuccess() {
                        // The callback can arrive after the fragment is detached, when resources
                        // and views should not be touched.
                        if (activity == null) {
                            return
                        }
                        meteorologistImageView?.visibility = View.VISIBLE
                        // Size comes from the dimension resource, otherwise 120dp through the
                        // stored Resources, e.g. 240px at a density of 2.
                        var meteorologistSize = 0f
                        if ( getResources() != null ) {
                            meteorologistSize = getResources().getDimension(R.dimen.meteorologist_size)
                        } else {
                            meteorologistSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                    120.toFloat(), res?.getDisplayMetrics())
                        }
                        val sizePx = meteorologistSize.toInt()
                        // The copy gives a mutable ARGB_8888 bitmap, which is then scaled to a
                        // square of sizePx before drawing.
                        val originalBitmap = (meteorologistImageView?.drawable as BitmapDrawable).bitmap
                                .copy(Bitmap.Config.ARGB_8888, true)
                        val bitmap = Bitmap.createScaledBitmap(originalBitmap, sizePx, sizePx, true)
                        val heigth = bitmap.height
                        val width = bitmap.width
                        // Half the shorter side, e.g. 120 for a 240px square; the circles are
                        // centered at (radius, radius).
                        val radius = Math.min(heigth, width) / 2
                        val paintRect = Paint()
                        paintRect.color = resources.getColor(R.color.meteorologist_gray)
                        val canvas = Canvas(bitmap)

                        canvas.drawBitmap(bitmap, 0f, 0f, Paint())
                        val paint = Paint()
                        paint.isAntiAlias = true
                        paint.style = Paint.Style.STROKE
                        // A stroke as wide as radius on a circle of radius 1.5 * radius covers the
                        // band from radius to 2 * radius from the center, painting the corners in
                        // the background color so the portrait looks round; with radius 120 that
                        // band is 120 to 240.
                        paint.strokeWidth = radius.toFloat()
                        paint.color = resources.getColor(R.color.main_background)
                        canvas.drawCircle(radius.toFloat(), radius.toFloat(),
                                radius.toFloat() + (radius / 2).toFloat(), paint)
                        // Then a 10px gray ring on radius - 5 spans radius - 10 to radius, e.g.
                        // 110 to 120, as the portrait's border.
                        paint.strokeWidth = 10f
                        paint.color = resources.getColor(R.color.meteorologist_gray)
                        canvas.drawCircle(radius.toFloat(), radius.toFloat(),
                                radius.toFloat() - 5, paint)
                        meteorologistImageView?.setImageBitmap(bitmap)
                        // The badge appears only once a portrait is shown, so a failed load never
                        // leaves a badge without a face.
                        if(showMetBadge){
                            metBadgeLayout?.visibility = View.VISIBLE
                        }
                    }

                    // The fallback URL is the promo image of the same list entry at positionIndex.
                    override fun onError(e: Exception) {
                        e.printStackTrace()
                        Log.d(TAG, "met portrait load error "+portraitUrl )
                        portraitUrl = null
                        if (useFailureFallback) {
                            val meteorologist = WeatherManager.getZipCodeList().get(positionIndex)
                                    .getWeatherModel()
                            portraitUrl = meteorologist.getWeatherPromoImageModel().getOriginalUrl()
                            loadMetImage(portraitUrl, false)
                        } else {
                            meteorologistImageView?.visibility = View.INVISIBLE
                            showNoMetViews()
                        }
                    }
                })
    }

    /**
     * Sends an interaction event, sends a screen view only when asked, then cross-fades the grid
     * and the summary row over 200ms and flips isCurrentConditionsShowing; only alpha changes, not
     * visibility.
     */
    private fun toggleCurrentConditions(shouldSendScreenview : Boolean) {

        val event = object : NewsEvent<HashMap<String, String>> {
            override fun getCdValues(): HashMap<String, String> {
                val values = HashMap<String, String>()
                if (weatherModel?.zipCode != null) {
                    values[GaiDimensionKey.CD21_CONTENT_VERSION.mapKey] = weatherModel?.zipCode!!
                }
                if (!isCurrentConditionsShowing) {
                    // Read before the flip: opening the grid reports the path ending "/daily",
                    // closing it the path ending "/daily/more".
                    values["&cd"] = "/app/" + getPrimaryCategory() + "/daily"
                } else {
                    values["&cd"] = "/app/" + getPrimaryCategory() + "/daily/more"
                }
                values["&ec"] = "app: interaction"
                values["&cm9"] = "1"
                values[GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.mapKey] = "arc"
                values["&ea"] = "app: weather: tap for more content"
                values["&el"] = "app: weather: tap for more content"
                values[GaiDimensionKey.CD56_APP_INTERACTION.mapKey] = "app_weather_tap-for-more-content"

                return values
            }
        }
        AnalyticsManager.getInstance(CMGApplication.context)
                .sendAnalyticEvent(event, true)

        if ( shouldSendScreenview ) {
            val analyticEvent = object : ScreenViewAnalytics<HashMap<String, String>> {
                override fun getCdValues(): HashMap<String, String> {
                    val values = HashMap<String, String>()
                    values[GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.mapKey] = "weather"
                    weatherModel?.zipCode?.let { values[GaiDimensionKey.CD21_CONTENT_VERSION.mapKey] = it }
                    values[GaiDimensionKey.CD9_PAGE_TITLE.mapKey] = "current conditions"
                    values[GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.mapKey] = "arc"
                    // Opening the grid (flag still false) reports the category plus "/more".
                    if (isCurrentConditionsShowing) {
                        values["&cd"] = "/app/" + getPrimaryCategory()
                    } else {
                        values["&cd"] = "/app/" + getPrimaryCategory() + "/more"
                    }
                    // The page URL is a fixed prefix followed by the "&cd" path chosen just above.
                    values[GaiDimensionKey.CD8_PAGE_URL.mapKey] = "app.analytics.example" + values["&cd"]

                    return values
                }

                override fun getPrimaryCategory(): String {
                    // Both branches give the same text, e.g. "weather/location-2/daily" for
                    // position 2.
                    return if (!isCurrentConditionsShowing) "weather/location-" + positionIndex + "/daily" else "weather/location-" + positionIndex + "/daily"
                }

                override fun pageName(): String {
                    return "more"
                }
            }
            AnalyticsManager.getInstance(
                CMGApplication.context
            ).sendScreenViewAnalytics(analyticEvent, true)
        }

        // Passing null to setListener clears any listener left on the view's animator by an
        // earlier toggle.
        val fadeInAnimationListener: Animator.AnimatorListener? = null
        val fadeOutAnimationListener: Animator.AnimatorListener? = null
        // Opening fades the grid from 0 to 1 and the summary row from 1 to 0; the else branch runs
        // the reverse.
        if (!isCurrentConditionsShowing) {
            currentConditionsLayout?.setAlpha(0f)
            currentConditionsLayout?.animate()?.alpha(1.toFloat())?.setDuration(200.toLong())
                    ?.setListener(fadeInAnimationListener)?.start()
            mainCurrentConditionsRow?.setAlpha(1f)
            mainCurrentConditionsRow?.animate()?.alpha(0f)?.setDuration(200.toLong())
                    ?.setListener(fadeOutAnimationListener)?.start()
            isCurrentConditionsShowing = true
        } else {
            currentConditionsLayout?.setAlpha(1f)
            currentConditionsLayout?.animate()?.alpha(0f)?.setDuration(200.toLong())
                    ?.setListener(fadeOutAnimationListener)?.start()
            mainCurrentConditionsRow?.setAlpha(0f)
            mainCurrentConditionsRow?.animate()?.alpha(1.toFloat())?.setDuration(200.toLong())
                    ?.setListener(fadeInAnimationListener)?.start()
            isCurrentConditionsShowing = false
        }
    }

    /**
     * Screen-view dimensions for the page itself. The zip code is included only when a model
     * exists and has one.
     */
    override fun getCdValues(): HashMap<String, String> {
        val values = HashMap<String, String>()
        values[GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.mapKey] = "weather"
        if (weatherModel?.zipCode != null) {
            values[GaiDimensionKey.CD21_CONTENT_VERSION.mapKey] = weatherModel?.zipCode!!
        }
        values[GaiDimensionKey.CD9_PAGE_TITLE.mapKey] = "current conditions"
        values[GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.mapKey] = "arc"

        return values

    }

    /**
     * Page name used for this fragment's own screen view; the toggle's screen view uses "more".
     */
    override fun pageName(): String {
        return "daily"
    }

    /**
     * Location category, e.g. "weather/location-0" for the first page.
     */
    override fun getPrimaryCategory(): String {
        return "weather/location-" + positionIndex
    }

    override fun onResume() {
        super.onResume()
    }

    fun isLoaded() : Boolean{
        return isLoaded
    }

    /**
     * Setting false makes the next onCreateView run loadView again, as long as the page is flagged
     * visible.
     */
    fun setLoaded(value : Boolean) {
        isLoaded = value
    }



    /**
     * Must match this page's index in WeatherManager.getZipCodeList(), since loadView and the
     * portrait fallback read that entry.
     */
    fun setPositionIndex(pos : Int) {
        this.positionIndex = pos
    }

    /**
     * Unlike onVisible this only sets the flag; loading then happens in onCreateView or on a later
     * onVisible.
     */
    fun setVisible(value : Boolean) {
        isItVisible = value
    }

}
