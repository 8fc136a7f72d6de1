package com.alvefen.news.manager

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.alvefen.news.R
import com.alvefen.news.application.CMGApplication
import com.alvefen.news.entities.weather.WeatherUIModel
import com.alvefen.news.events.LoadCurrentConditionsEvent
import com.alvefen.news.events.WeatherAlertEvent
import com.alvefen.news.events.WeatherAlertsReady
import com.alvefen.news.events.WeatherRefreshEvent
import com.alvefen.news.network.entity.config.DataSourceModel
import com.alvefen.news.network.entity.weather.WeatherAlerts
import com.alvefen.news.network.entity.weather.WeatherModel
import com.alvefen.news.network.entity.weather.WeatherTab
import com.alvefen.news.network.service.ConfigurationManager
import com.alvefen.news.ui.settings.city.ZipCodeManager
import com.alvefen.news.ui.settings.city.ZipCodeUIModel
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import kotlin.math.roundToInt

/**
 * The weather the app shows: the user's cities and their current conditions, the weather pager's
 * tabs, the alerts of the station's market, the icons and the temperature in the user's unit.
 */
object WeatherManager {

    /** Current conditions of a city: the data source's URL with "00000" replaced by the zip code. */
    private const val CURRENT_WEATHER_SOURCE = "current_weather"
    /**
     * Looked up by name in the configuration's data source map; without it, alerts post as null.
     */
    private const val WEATHER_ALERTS_SOURCE = "weather_alerts"
    /**
     * Every occurrence in the URL is replaced by the zip code.
     */
    private const val ZIP_TEMPLATE = "00000"

    /** Weather older than this is loaded again by shouldUpdateWeather. */
    private const val REFRESH_INTERVAL_MS = 15 * 60 * 1000L

    /** Set once the user has seen the alerts on the weather page; the home badge then hides. */
    @JvmField
    var seenWeatherAlertsOnWeatherPage: Boolean = false

    /** Set once the alerts tool tip has been shown this session. */
    @JvmField
    var seenWeatherAlertsToolTip: Boolean = false

    /**
     * One Gson instance is shared by all loads; Gson is thread-safe.
     */
    private val gson = Gson()
    /**
     * One client for all calls, so connections and threads are pooled.
     */
    private val client = OkHttpClient()

    /**
     * Index 0 is the first city, whose weather drives the tab bar.
     */
    private var zipCodeList: MutableList<ZipCodeUIModel> = ArrayList()
    private var weatherAlerts: WeatherAlerts? = null
    private var currentTemperatureF: Int? = null
    private var currentIconCode: Int = -1
    /**
     * Starting at 0 makes the first shouldUpdateWeather call load.
     */
    private var lastUpdated = 0L

    /**
     * Runs on first access of the object. Without an application context the city list starts
     * empty.
     */
    init {
        CMGApplication.context?.let { context ->
            zipCodeList = ArrayList(ZipCodeManager.getZipCodeList(context) ?: emptyList())
        }
        // Registered for the life of the process; the object stays subscribed.
        EventBus.getDefault().register(this)
        updateWeather()
    }

    /**
     * Manage cities saved a changed list of cities: the list is taken again from it, in its order,
     * keeping the weather already loaded for a city, and the conditions are loaded again.
     */
    @Subscribe
    fun onEvent(event: LoadCurrentConditionsEvent) {
        val context = CMGApplication.context ?: return
        val held = zipCodeList
        // Each saved city reuses the held model that matches it, so its loaded weather is kept;
        // cities no longer saved are dropped, and new ones start with no weather.
        zipCodeList = ZipCodeManager.getZipCodeList(context).mapTo(ArrayList()) { saved ->
            held.firstOrNull { ZipCodeManager.listContains(it, listOf(saved)) } ?: saved
        }
        updateWeather()
    }

    /** The user's cities, the station city first as the list is saved. */
    fun getZipCodeList(): List<ZipCodeUIModel> = zipCodeList

    /**
     * The weather pager's tabs from the weather tab bar configuration, in its order; null until
     * the configuration is loaded.
     */
    fun getWeatherTabs(): List<WeatherTab>? {
        // Null while the configuration has no tab bar model.
        val model = ConfigurationManager.getInstance().weatherTabBarNavigationModel ?: return null
        val tabs = ArrayList<WeatherTab>()
        model.sections?.forEach { section ->
            section.items?.forEach { item ->
                val json = JsonObject()
                json.addProperty("title", item.title)
                json.addProperty("dataSource", item.dataSourceIdentifier)
                val tab = gson.fromJson(json, WeatherTab::class.java)
                // Null when the configuration has no source of that name.
                tab.dataSourceObject = dataSource(item.dataSourceIdentifier)
                tabs.add(tab)
            }
        }
        return tabs
    }

    /** Whether one of the weather tabs shows the named data source. */
    fun tabsHasDataSource(dataSourceName: String?): Boolean {
        if (dataSourceName == null) return false
        // When the tabs are null because the configuration is not loaded, the answer is false.
        return getWeatherTabs()?.any { dataSourceName == it.dataSource } ?: false
    }

    /**
     * True in the "no weather data" test mode, or when the first city has no conditions loaded.
     */
    fun hasBadWeatherData(): Boolean {
        if (UserPreference.shouldGetBadWeatherData()) return true
        // Only the first city is checked; other cities may still have no weather.
        return zipCodeList.isEmpty() || zipCodeList[0].weatherModel == null
    }

    /**
     * Loads the weather again when the last load is older than the refresh interval.
     */
    fun shouldUpdateWeather() {
        // lastUpdated is set when a load starts, not when it ends, so after a failed load the next
        // one still waits 15 minutes (900,000 ms).
        if (System.currentTimeMillis() - lastUpdated > REFRESH_INTERVAL_MS) {
            updateWeather()
        }
    }

    /** Adds a city and loads its conditions. */
    fun addCityWeather(model: ZipCodeUIModel) {
        // indexOf compares by equals; the city counts as first only when that finds it at index 0.
        if (!ZipCodeManager.listContains(model, zipCodeList)) {
            zipCodeList.add(model)
        }
        loadCityWeather(model, zipCodeList.indexOf(model) == 0)
    }

    private fun updateWeather() {
        // Stamped before the loads start.
        lastUpdated = System.currentTimeMillis()
        // The cities load in parallel, so their results can arrive in any order.
        zipCodeList.forEachIndexed { index, model -> loadCityWeather(model, index == 0) }
        getWeatherAlerts()
    }

    /**
     * Loads a city's current conditions into its model. The first city's temperature and icon
     * are the ones the tab bar shows; its weather is posted sticky as WeatherModel. The weather
     * pager hears of each city's weather through WeatherRefreshEvent, on the main thread.
     */
    private fun loadCityWeather(model: ZipCodeUIModel, isFirstCity: Boolean) {
        // A city without a zip code, or a configuration without the current weather source, loads
        // nothing and posts nothing.
        val zipCode = model.weatherCityModel?.zipCode ?: return
        val source = dataSource(CURRENT_WEATHER_SOURCE) ?: return
        // E.g. .../conditions/00000.json with zip 12345 gives .../conditions/12345.json.
        val url = sourceUrl(source).replace(ZIP_TEMPLATE, zipCode)
        // Network and parse errors are dropped, and the model keeps its previous weather.
        Observable.fromCallable { fetch(url) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ json ->
                val weatherModel = gson.fromJson(json, WeatherModel::class.java)
                // The same JSON fills both models.
                model.setWeatherModel(weatherModel)
                model.setWeatherUIModel(gson.fromJson(json, WeatherUIModel::class.java))
                if (isFirstCity) {
                    // Kept in Fahrenheit and rounded, e.g. 71.6 becomes 72; a missing key leaves
                    // it null.
                    currentTemperatureF = findNumber(json, "temperature")?.roundToInt()
                    // A missing code falls back to -1, which has no icon.
                    currentIconCode = findNumber(json, "icon_code")?.toInt() ?: -1
                    // Sticky, so screens that register later still get the first city's latest
                    // weather.
                    EventBus.getDefault().postSticky(weatherModel)
                }
                // Posted for every city, not only the first.
                EventBus.getDefault().post(WeatherRefreshEvent())
            }, { })
    }

    /**
     * Loads the market's alerts; the result, or null when there are none or the load failed, is
     * posted as WeatherAlertsReady, and as WeatherAlertEvent when there is one.
     */
    fun getWeatherAlerts() {
        // Without an alerts source the alerts are cleared and WeatherAlertsReady(null) is still
        // posted, so listeners are not left waiting.
        val source = dataSource(WEATHER_ALERTS_SOURCE)
        if (source == null) {
            postAlerts(null)
            return
        }
        // There is no observeOn here, so the events are posted from the IO thread, and EventBus
        // delivers them by each subscriber's thread mode.
        Observable.fromCallable { fetch(sourceUrl(source)) }
            .subscribeOn(Schedulers.io())
            .subscribe({ json ->
                postAlerts(gson.fromJson(json, WeatherAlerts::class.java))
            }, {
                postAlerts(null)
            })
    }

    private fun postAlerts(alerts: WeatherAlerts?) {
        // Stored before posting so handlers that call getWeatherAlertsCount see the new alerts.
        weatherAlerts = alerts
        // The weather pager reads the alerts without a null check.
        alerts?.let { EventBus.getDefault().post(WeatherAlertEvent(it)) }
        EventBus.getDefault().post(WeatherAlertsReady(alerts))
    }

    /** Number of alerts of all kinds in the last alerts loaded. */
    fun getWeatherAlertsCount(): Int {
        // Each missing kind counts as 0, e.g. 2 warnings and 1 watch give 3.
        val alerts = weatherAlerts ?: return 0
        return (alerts.warning?.size ?: 0) + (alerts.watch?.size ?: 0) + (alerts.advisory?.size ?: 0) +
            (alerts.statement?.size ?: 0) + (alerts.other?.size ?: 0)
    }

    /** One alert of each kind, shown in test mode. */
    fun getFakeWeatherAlertData(): WeatherAlerts {
        // Built from a literal, so test mode needs no network.
        val json = JsonParser.parseString(
            "{\"warning\":[{\"event\":\"Test Warning\"}],\"watch\":[{\"event\":\"Test Watch\"}]," +
                "\"advisory\":[{\"event\":\"Test Advisory\"}],\"statement\":[{\"event\":\"Test Statement\"}]," +
                "\"other\":[{\"event\":\"Test Alert\"}]}"
        )
        return gson.fromJson(json, WeatherAlerts::class.java)
    }

    /**
     * The first city's temperature in the user's unit (Celsius when set, else Fahrenheit); null
     * before it is loaded.
     */
    fun getCurrentTemp(): Int? {
        val fahrenheit = currentTemperatureF ?: return null
        // Rounded after converting, e.g. 72°F gives (72 - 32) * 5 / 9.0 = 22.2, shown as 22;
        // dividing by 9.0 keeps the fraction that integer division would cut.
        return if (UserPreference.isCelsius()) ((fahrenheit - 32) * 5 / 9.0).roundToInt() else fahrenheit
    }

    /** The first city's icon code; -1 before it is loaded. */
    fun getCurrentIcon(): Int = currentIconCode

    fun getCurrentColoredIconDrawable(context: Context): Drawable? = iconDrawable(context, currentIconCode)

    /** The icon of the code drained of colour, for the inactive tab. */
    fun getGrayscaleWeatherIcon(context: Context, iconCode: Int): Drawable? {
        // mutate() gives this drawable its own state, so the gray filter does not reach other uses
        // of the same icon.
        val drawable = iconDrawable(context, iconCode)?.mutate() ?: return null
        val matrix = ColorMatrix()
        // Saturation 0 turns each colour into its gray value.
        matrix.setSaturation(0f)
        drawable.colorFilter = ColorMatrixColorFilter(matrix)
        return drawable
    }

    fun getWeatherIcon(iconCode: Int?): Drawable? {
        val context = CMGApplication.context ?: return null
        // A null code, or no application context, gives no icon.
        return iconDrawable(context, iconCode ?: return null)
    }

    /**
     * Icon for a forecast icon code (0-47): storms, rain, snow, clouds or clear sky. Unknown codes
     * have none.
     */
    private fun iconDrawable(context: Context, iconCode: Int): Drawable? {
        // when takes the first matching branch, so 25, also in 19..30, shows snow; codes outside
        // all ranges, such as -1 before loading, give null.
        val res = when (iconCode) {
            in 0..4, 17, 35, in 37..39, 47 -> R.drawable.weather_icon_storm
            in 5..8, in 13..16, 18, 25, in 41..43, 46 -> R.drawable.weather_icon_snow
            in 9..12, 40, 45 -> R.drawable.weather_icon_rain
            in 19..30, 44 -> R.drawable.weather_icon_cloudy
            in 31..34, 36 -> R.drawable.weather_icon_clear
            else -> return null
        }
        return ContextCompat.getDrawable(context, res)
    }

    /**
     * Market-area (DMA) check: the zip code is one of the configured weather cities' geo target
     * zip codes.
     */
    fun isZipcodeDMA(zipCode: String?): Boolean {
        if (zipCode == null) return false
        val targets = ConfigurationManager.getInstance().weatherCitiesModel?.geo_targets ?: return false
        // Each geo target is read as a map whose values are zip lists, and entries of other shapes
        // are skipped; a zip code must match as an exact string.
        return targets.any { target ->
            (target as? Map<*, *>)?.values?.any { zips -> (zips as? List<*>)?.contains(zipCode) == true } == true
        }
    }

    private fun dataSource(name: String?): DataSourceModel.DataSource? =
        ConfigurationManager.getInstance().dataSourceModel?.dataSourceMap?.get(name)

    /**
     * A missing base URL or path counts as empty, e.g. base "a/" and path "b" give "a/b".
     */
    private fun sourceUrl(source: DataSourceModel.DataSource): String = (source.baseUrl ?: "") + (source.path ?: "")

    private fun fetch(url: String): JsonElement {
        // use closes the response even when parsing throws; a missing body parses as JSON null,
        // not as an error.
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            return JsonParser.parseString(response.body()?.string() ?: "null")
        }
    }

    /** The first number stored under the key anywhere in the JSON tree, depth first. */
    private fun findNumber(json: JsonElement?, key: String): Double? {
        // Keys are checked in order, and each value is searched before the next key, so
        // {"a":{"temperature":1},"temperature":2} gives 1.
        when {
            json == null -> return null
            json.isJsonObject -> {
                for ((name, value) in json.asJsonObject.entrySet()) {
                    // A key holding an object or array is searched inside instead. A numeric
                    // string such as "72" is read too, but any other primitive ends the search
                    // with null.
                    if (name == key && value.isJsonPrimitive) {
                        return try {
                            value.asDouble
                        } catch (e: NumberFormatException) {
                            null
                        }
                    }
                    findNumber(value, key)?.let { return it }
                }
            }
            json.isJsonArray -> json.asJsonArray.forEach { element -> findNumber(element, key)?.let { return it } }
        }
        return null
    }
}
