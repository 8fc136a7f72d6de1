package com.alvefen.news.network.service.methode;

import com.alvefen.news.network.entity.newsfeed.methode.MethodeResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Methode ("lakana") story feeds: RSS-like JSON whose channel items are core items.
 */
public interface MethodeRestApi {

    /**
     * The path may be relative to the endpoint or a full url, which then replaces the endpoint.
     */
    @GET
    Observable<MethodeResponse> getMethodeStories(@Url String path, @QueryMap Map<String, String> queryMap);
}
