package com.alvefen.news.manager.video

import com.alvefen.news.network.service.ConfigurationManager
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.OkHttpClient
import okhttp3.Request
import org.joda.time.DateTime
import rx.Observable
import rx.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * Electronic programme guide: polls the station's schedule feed (the data source of type
 * "schedule") and keeps the title of the show on air now, which live video analytics report.
 */
object EPGManager {

    /**
     * Compared with the data source type ignoring case.
     */
    private const val SCHEDULE_TYPE = "schedule"

    /** A schedule younger than this is not fetched again. */
    private const val POLL_INTERVAL_MS = 15 * 60 * 1000L

    /** When the schedule was last fetched, in ms; 0 makes the next pollEPG fetch. */
    var lastUpdated: Long = 0

    /** Title of the show on air now, or null when the schedule has none for this time. */
    var currentShowTitle: String? = null
        private set

    private class Show(val title: String, val start: Long, val end: Long)

    private var shows: List<Show> = emptyList()
    /**
     * Set before the fetch and cleared when it ends either way, so calls made during a fetch
     * return at once.
     */
    private var polling = false
    private var timer: Timer? = null
    private val client = OkHttpClient()

    /**
     * Fetches the schedule when the last fetch is older than the poll interval, then sets the
     * current show and schedules the next look-up for when that show ends.
     */
    fun pollEPG() {
        if (polling) return
        // Within the interval no request is made, and the current show is picked again from the
        // cached list.
        if (System.currentTimeMillis() - lastUpdated < POLL_INTERVAL_MS) {
            updateCurrentShow()
            return
        }
        // Without a schedule source nothing is fetched and lastUpdated stays as it was, so each
        // later call looks for the source again.
        val url = scheduleUrl() ?: return
        polling = true
        Observable.fromCallable { fetchShows(url) }
            .subscribeOn(Schedulers.io())
            .subscribe({ fetched ->
                shows = fetched
                // Only a successful fetch moves lastUpdated, so after a failure the next call
                // fetches again.
                lastUpdated = System.currentTimeMillis()
                polling = false
                updateCurrentShow()
            }, {
                // On failure the old shows and currentShowTitle are kept.
                polling = false
            })
    }

    private fun scheduleUrl(): String? {
        val model = ConfigurationManager.getInstance()?.dataSourceModel ?: return null
        val source = model.dataSource?.firstOrNull { SCHEDULE_TYPE.equals(it.type, true) } ?: return null
        // A missing base URL or path counts as empty, so base "a/" with no path gives "a/".
        return (source.baseUrl ?: "") + (source.path ?: "")
    }

    private fun fetchShows(url: String): List<Show> {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        response.use {
            // A response without a body gives an empty list. On success that clears the shows and
            // the current title.
            val body = it.body()?.string() ?: return emptyList()
            return parseShows(JsonParser.parseString(body))
        }
    }

    /**
     * The feed is an array of shows, either at the root or under "schedule", "items" or "shows".
     * Each show has a "title" and a "start" and "end" time (epoch seconds, epoch ms or ISO-8601).
     */
    private fun parseShows(json: JsonElement): List<Show> {
        val array: JsonArray = when {
            json.isJsonArray -> json.asJsonArray
            // The keys are tried in this order and the first one holding an array wins. With none,
            // the schedule is empty.
            json.isJsonObject -> listOf("schedule", "items", "shows")
                .mapNotNull { key -> json.asJsonObject.get(key)?.takeIf { it.isJsonArray }?.asJsonArray }
                .firstOrNull() ?: JsonArray()
            else -> JsonArray()
        }
        val result = ArrayList<Show>()
        for (element in array) {
            // A malformed entry is skipped rather than failing the whole feed.
            if (!element.isJsonObject) continue
            val show = element.asJsonObject
            val title = show.get("title")?.takeIf { it.isJsonPrimitive }?.asString ?: continue
            val start = parseTime(show.get("start")) ?: continue
            val end = parseTime(show.get("end")) ?: continue
            result.add(Show(title, start, end))
        }
        return result
    }

    private fun parseTime(value: JsonElement?): Long? {
        if (value == null || !value.isJsonPrimitive) return null
        val primitive = value.asJsonPrimitive
        return try {
            if (primitive.isNumber) {
                // For example, 1_700_000_000 is read as seconds and becomes 1_700_000_000_000 ms.
                val number = primitive.asLong
                // Values below 10^12 are seconds, larger ones milliseconds.
                if (number < 1_000_000_000_000L) number * 1000 else number
            } else {
                // Any parse error, in a number or a date string, makes the time null and skips the
                // show.
                DateTime.parse(primitive.asString).millis
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Picks the show whose start <= now < end and looks again when it ends.
     */
    private fun updateCurrentShow() {
        val now = System.currentTimeMillis()
        // When shows overlap, the first in feed order wins.
        val current = shows.firstOrNull { now >= it.start && now < it.end }
        currentShowTitle = current?.title
        // The old timer is dropped first, so only one look-up is ever pending.
        timer?.cancel()
        timer = null
        // With no show on air no timer is set, and the title stays null until pollEPG is called
        // again. The delay end - now is always positive because now < end.
        if (current != null) {
            // A daemon thread, so a pending timer does not keep the process from exiting.
            timer = Timer("EPGManager", true).also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        pollEPG()
                    }
                }, current.end - now)
            }
        }
    }
}
