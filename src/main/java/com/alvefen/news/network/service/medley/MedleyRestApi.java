package com.alvefen.news.network.service.medley;

import com.alvefen.news.network.entity.newsfeed.medley.NewsResponse;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Medley CMS story feeds; the path is resolved against the endpoint.
 */
public interface MedleyRestApi {

    /**
     * A relative path resolves against the endpoint's base url. A full url in path replaces the
     * endpoint.
     */
    @GET
    Observable<NewsResponse> getStories(@Url String path, @QueryMap Map<String, String> queryMap);
}
