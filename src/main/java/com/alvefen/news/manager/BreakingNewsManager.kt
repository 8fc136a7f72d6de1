package com.alvefen.news.manager

import com.alvefen.news.events.ShowBreakingNewsEvent
import com.alvefen.news.network.entity.newsfeed.core.CoreItem
import com.alvefen.news.network.service.MappingManager
import org.greenrobot.eventbus.EventBus
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Loads the breaking news feed and keeps the last result for the banner and the home list.
 */
object BreakingNewsManager {

    /** Name of the breaking news data source in the configuration. */
    private const val BREAKING_NEWS_DATA_SOURCE = "breaking_news"

    /** The last items loaded; null until the first load finishes. */
    var breakingNewsResults: ArrayList<CoreItem>? = null

    /** Set when the user closes the banner; the banner then stays hidden for the session. */
    var userClosedBreakingNews: Boolean = false

    /**
     * Loads the feed again. On success the items replace the stored ones and ShowBreakingNewsEvent
     * is posted on the main thread; a failure keeps the previous items.
     */
    fun initBreakingNews() {
        MappingManager.getInstance().getCoreItems(BREAKING_NEWS_DATA_SOURCE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items ->
                val results = ArrayList<CoreItem>()
                if (items != null) results.addAll(items)
                breakingNewsResults = results
                EventBus.getDefault().post(ShowBreakingNewsEvent(results))
            }, { })
    }
}
