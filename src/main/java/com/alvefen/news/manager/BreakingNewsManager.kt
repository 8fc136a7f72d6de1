package com.alvefen.news.manager

import com.alvefen.news.events.ShowBreakingNewsEvent
import com.alvefen.news.network.entity.breaking_news.BreakingNewsResponse
import com.alvefen.news.network.entity.newsfeed.core.CoreItem
import com.alvefen.news.network.service.ConfigurationManager
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Reads the configuration's breaking news file and keeps the last result for the banner and the
 * home list.
 */
object BreakingNewsManager {

    /** The last items loaded; null until the first load finishes. */
    var breakingNewsResults: ArrayList<CoreItem>? = null

    /** Set when the user closes the banner; the banner then stays hidden for the session. */
    var userClosedBreakingNews: Boolean = false

    /**
     * Reads the news of the breaking news file (ConfigurationManager.getBreakingNewsJson) again.
     * The items replace the stored ones and ShowBreakingNewsEvent is posted on the main thread; a
     * missing or empty file gives no items.
     */
    fun initBreakingNews() {
        // On a read or parse error nothing is posted, and the stored results stay as they were.
        Observable.fromCallable {
            // Read and parsed off the main thread; Gson gives null for a null or empty string, and
            // ?. turns that into no items.
            Gson().fromJson(ConfigurationManager.getInstance().breakingNewsJson, BreakingNewsResponse::class.java)?.news
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                val results = ArrayList<CoreItem>()
                // A null list still gives an empty list, so subscribers always get a non-null one.
                if (items != null) results.addAll(items)
                // Stored before posting so subscribers that read breakingNewsResults see the new
                // items.
                breakingNewsResults = results
                EventBus.getDefault().post(ShowBreakingNewsEvent(results))
            }, { })
    }
}
