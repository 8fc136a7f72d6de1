/*
 * Declares one Retrofit call that returns a NewsResponse as an Observable.
 */
package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.newsfeed.medley.NewsResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * The station's own Medley feeds (gallery photos).
 */
public interface AlveFenRestApi {

    @GET
    Observable<NewsResponse> getStories(@Url String path, @QueryMap Map<String, String> queryMap);
}
