/*
 * Retrofit interface for the core news feed. Each GET takes its request URL through @Url and adds
 * a map of query parameters, which Retrofit encodes itself because encoded is false. Each call
 * returns an rx Observable of a list of stories, videos or images.
 */
package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

public interface CoreRestApi {

    @GET
    Observable<List<CoreItem>> getStories(@Url String path, @QueryMap(encoded = false) Map<String, String> params);

    @GET
    Observable<List<CoreVideo>> getVideos(@Url String path, @QueryMap(encoded = false) Map<String, String> params);

    @GET
    Observable<List<CoreImage>> getImages(@Url String path, @QueryMap(encoded = false) Map<String, String> params);
}
