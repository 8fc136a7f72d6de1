package com.alvefen.news.network.service.worldnow;

import com.alvefen.news.network.entity.newsfeed.worldnow.GalleryRssNewsResult;
import com.alvefen.news.network.entity.newsfeed.worldnow.RssNewsResult;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * WorldNow RSS feeds converted to JSON. The endpoint carries the whole path (ending in "/"), so
 * the requests add only the query.
 */
public interface WorldNowRestApi {

    /**
     * "." resolves to the base url itself, so the request goes to the endpoint exactly, plus the
     * query map.
     */
    @GET(".")
    Observable<RssNewsResult> getStories(@QueryMap Map<String, String> queryMap);

    /**
     * Same endpoint form as getStories; only the response type differs, for gallery feeds.
     */
    @GET(".")
    Observable<GalleryRssNewsResult> getImages(@QueryMap Map<String, String> queryMap);
}
