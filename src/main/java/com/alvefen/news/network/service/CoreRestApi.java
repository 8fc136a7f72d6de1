package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;
import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface CoreRestApi {

    @GET
    Observable<List<CoreItem>> getStories(@QueryMap(encoded = false) Map<String, String> params);

    @GET
    Observable<List<CoreVideo>> getVideos(@QueryMap(encoded = false) Map<String, String> params);

    @GET
    Observable<List<CoreImage>> getImages(@QueryMap(encoded = false) Map<String, String> params);
}
