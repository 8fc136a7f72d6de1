/*
 * Fetches a story feed over Retrofit and RxJava and stamps each returned item with the
 * datasource's source, URL, name and ad tag, plus the menu name and this mapper's source tag in
 * the item's extra map. getStories builds a new OkHttp client and Retrofit instance on every call,
 * so nothing is kept between calls. The feed's item list is changed in place and then emitted
 * whole, as one list. newInstance writes app settings into mappingManagerConfig before handing
 * back a fresh mapper.
 */
package com.alvefen.news.network.service.methode;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.CoreAPIMapper;
import com.alvefen.news.network.service.MappingManagerConfig;
import com.alvefen.news.network.service.RestManagerConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class MethodeAPIMapper implements CoreAPIMapper{

    /**
     * Both branches build the same client and make the same call, except that an endpoint ending in
     * "/feed" gets a trailing slash before it is used as the base URL; a change to one branch has to
     * be copied to the other.
     */
    public Observable<List<CoreItem>> getStories(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig) {
        String realm = restManagerConfig.getEndpoint();
        if (restManagerConfig.getEndpoint().endsWith("/feed")) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            // BODY logs full request and response bodies; connect, read and write timeouts are
            // each five minutes.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(loggingInterceptor);
            httpClient.connectTimeout(5, TimeUnit.MINUTES);
            httpClient.readTimeout(5, TimeUnit.MINUTES);
            httpClient.writeTimeout(5, TimeUnit.MINUTES);
            // Lenient Gson accepts loosely formed JSON that strict parsing would reject.
            Gson gson = new GsonBuilder().setLenient().create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(restManagerConfig.getEndpoint() + "/")
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(httpClient.build())
                    .build();
            // prepare call in Retrofit 2.0
            MethodeRestApi methodeApi = retrofit.create(MethodeRestApi.class);

            // The path and query map come from the config. concatMap turns the single parsed
            // response into a single list emission.
            return methodeApi.getMethodeStories(restManagerConfig.getPath(), restManagerConfig.getQueryMap()).concatMap(response -> {

                // The response must have a channel with a non-null item list, and each item a
                // non-null extra map. Otherwise the loop throws and the Observable fails.
                for (int i = 0; i < response.getChannel().getItem().size(); i++) {
                    response.getChannel().getItem().get(i).setDatasource_source(datasource.getSource());

                    response.getChannel().getItem().get(i).setDatasource_url(datasource.getBaseUrl());
                    response.getChannel().getItem().get(i).setDatasource_name(datasource.getName());
                    response.getChannel().getItem().get(i).setAd_tag(datasource.getAdTag());
                    // Every item gets the same menu name and the "lakana" tag from getSource under
                    // "menu_name" and "source".
                    response.getChannel().getItem().get(i).getExtra().put("menu_name", menuName);
                    response.getChannel().getItem().get(i).getExtra().put("source", getSource());
                    // A missing full text becomes "", so later readers of the item get an empty
                    // string instead of null.
                    if (response.getChannel().getItem().get(i).getFull_text() == null) response.getChannel().getItem().get(i).setFull_text(new String(""));
                }

                // The mutated list itself is emitted, not a copy.
                return Observable.just(response.getChannel().getItem());
            });
        }else {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(loggingInterceptor);
            httpClient.connectTimeout(5, TimeUnit.MINUTES);
            httpClient.readTimeout(5, TimeUnit.MINUTES);
            httpClient.writeTimeout(5, TimeUnit.MINUTES);
            Gson gson = new GsonBuilder().setLenient().create();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(restManagerConfig.getEndpoint())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(httpClient.build())
                    .build();
            // prepare call in Retrofit 2.0
            MethodeRestApi methodeApi = retrofit.create(MethodeRestApi.class);

            // Same call and per-item stamping as the "/feed" branch above.
            return methodeApi.getMethodeStories(restManagerConfig.getPath(), restManagerConfig.getQueryMap()).concatMap(response -> {

                for (int i = 0; i < response.getChannel().getItem().size(); i++) {
                    response.getChannel().getItem().get(i).setDatasource_source(datasource.getSource());

                    response.getChannel().getItem().get(i).setDatasource_url(datasource.getBaseUrl());
                    response.getChannel().getItem().get(i).setDatasource_name(datasource.getName());
                    response.getChannel().getItem().get(i).setAd_tag(datasource.getAdTag());
                    response.getChannel().getItem().get(i).getExtra().put("menu_name", menuName);
                    response.getChannel().getItem().get(i).getExtra().put("source", getSource());
                    if (response.getChannel().getItem().get(i).getFull_text() == null) response.getChannel().getItem().get(i).setFull_text(new String(""));
                }

                return Observable.just(response.getChannel().getItem());
            });
        }
    }

    public Observable<List<CoreItem>> getBreakingNews(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig) {
        return null;
    }

    public Observable<List<CoreVideo>> getVideos(CoreItem coreItem) {
        return null;
    }

    public Observable<List<CoreImage>> getImages(CoreItem coreItem) {
        return null;
    }

    /**
     * Copies four settings into the shared mappingManagerConfig and returns a new
     * MethodeAPIMapper.
     */
    public CoreAPIMapper newInstance(MappingManagerConfig config) {
        mappingManagerConfig.setAppMode(config.getAppMode());
        mappingManagerConfig.setBrightcoveTokenUrl(config.getBrightcoveTokenUrl());
        mappingManagerConfig.setJsonConfigUrl(config.getJsonConfigUrl());
        mappingManagerConfig.setKillswitchUrl(config.getKillswitchUrl());
        return new MethodeAPIMapper();
    }

    /**
     * The count query parameter here is a bare name. The WorldNow mapper returns a fragment with
     * "&" and "=" instead.
     */
    public String getCountParameter(){
        return "nbRows";
    }

    /**
     * The same value is stored in every fetched item's extra map under "source".
     */
    public String getSource() {
        return "lakana";
    }
}
