package com.alvefen.news.network.service;

import android.content.Context;
import android.net.Uri;

import com.alvefen.news.manager.ElectionWidgetManager;
import com.alvefen.news.network.entity.brightcove.BrightcoveTokenResponse;
import com.alvefen.news.network.entity.brightcove.BrightcoveVideoResponse;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.entity.newsfeed.medley.Entities;
import com.alvefen.news.network.service.arc.ArcAPIMapper;
import com.alvefen.news.network.service.medley.MedleyAPIMapper;
import com.alvefen.news.network.service.methode.MethodeAPIMapper;
import com.alvefen.news.network.service.worldnow.WorldNowAPIMapper;
import com.alvefen.news.network.utils.Utils;
import com.alvefen.news.ui.ElectionRaceModel;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The data layer the screens call: it finds data sources in the configuration, builds the request
 * for each, and lets the mapper of the source's content system ("medley", "lakana", "worldnow",
 * "arc") turn the feed into core items, images and videos.
 */
public class MappingManager {

    /**
     * Marker texts in full_text for header and ad rows. getFilteredStories drops any item whose
     * text equals one of them.
     */
    private static final String HEADER = "**HEADER**";
    private static final String AD = "**AD**";

    private static MappingManager mappingManager;

    /**
     * Order matters: getMapper falls back to the first entry, the Medley mapper.
     */
    private final List<CoreAPIMapper> mappers = Arrays.asList(
            new MedleyAPIMapper(), new MethodeAPIMapper(), new WorldNowAPIMapper(), new ArcAPIMapper());

    /**
     * The same object as CoreAPIMapper.mappingManagerConfig, so changes made here reach every
     * mapper.
     */
    private MappingManagerConfig mappingManagerConfig = CoreAPIMapper.mappingManagerConfig;

    /** Absolute urls (Brightcove and the vendor video feed); the base url is not used. */
    interface UrlRestApi {
        @GET
        Observable<Map<String, BrightcoveTokenResponse.BrightcoveTokenItem>> getBrightcoveTokens(@Url String url);

        @GET
        Observable<BrightcoveVideoResponse> getBrightcoveVideos(@Url String url);

        @GET
        Observable<ElectionRaceModel> getElectionResults(@Url String url);
    }

    /**
     * Created on the first call; synchronized so that two threads cannot create two managers.
     */
    public static synchronized MappingManager getInstance() {
        if (mappingManager == null) {
            mappingManager = new MappingManager();
        }
        return mappingManager;
    }

    /**
     * The same manager; the given settings are copied into the mappers' shared settings.
     */
    public static synchronized MappingManager getInstance(MappingManagerConfig config) {
        MappingManager manager = getInstance();
        // Copies into the shared object rather than replacing it, so the mappers holding it see
        // the change. Only these four settings are copied.
        if (config != null && config != manager.mappingManagerConfig) {
            manager.mappingManagerConfig.setAppMode(config.getAppMode());
            manager.mappingManagerConfig.setBrightcoveTokenUrl(config.getBrightcoveTokenUrl());
            manager.mappingManagerConfig.setJsonConfigUrl(config.getJsonConfigUrl());
            manager.mappingManagerConfig.setKillswitchUrl(config.getKillswitchUrl());
        }
        return manager;
    }

    /**
     * scheme://host/path, for example ("http", "example.com", "") gives "http://example.com/".
     */
    public static String buildUrlWithoutQueries(String scheme, String host, String path) {
        String url = scheme + "://" + host;
        if (path == null || !path.startsWith("/")) {
            url += "/";
        }
        return url + (path == null ? "" : path);
    }

    /**
     * The mapper whose source matches; Medley when none does.
     */
    CoreAPIMapper getMapper(String source) {
        for (CoreAPIMapper mapper : mappers) {
            // A null source matches no mapper and falls back to Medley.
            if (mapper.getSource().equals(source)) {
                return mapper;
            }
        }
        return mappers.get(0);
    }

    public Observable<Map<String, DataSourceModel.DataSource>> getDataSourceMap() {
        // Read at subscription. Before the configuration has data sources this throws, which ends
        // the stream with an error.
        return Observable.fromCallable(() ->
                ConfigurationManager.getInstance().getDataSourceModel().getDataSourceMap());
    }

    /**
     * The named data source; an unknown name ends the stream with an error.
     */
    public Observable<DataSourceModel.DataSource> getDataSource(String id) {
        return getDataSourceMap().map(map -> {
            DataSourceModel.DataSource dataSource = map.get(id);
            if (dataSource == null) {
                throw new IllegalArgumentException("No data source " + id);
            }
            return dataSource;
        });
    }

    public Observable<List<CoreItem>> getCoreItems(String dataSourceId) {
        return getCoreItems(dataSourceId, "");
    }

    public Observable<List<CoreItem>> getCoreItems(String dataSourceId, int count) {
        return getCoreItems(dataSourceId, String.valueOf(count));
    }

    /**
     * The items of the named data source; a non-empty count limits their number.
     */
    public Observable<List<CoreItem>> getCoreItems(String dataSourceId, String count) {
        return getDataSource(dataSourceId)
                .concatMap(dataSource -> getStories(dataSource, dataSource.getName(), count));
    }

    public Observable<List<CoreItem>> getCoreItems(DataSourceModel.DataSource dataSource) {
        return getStories(dataSource, dataSource.getName(), "");
    }

    private Observable<List<CoreItem>> getStories(DataSourceModel.DataSource dataSource, String menuName, String count) {
        CoreAPIMapper mapper = getMapper(dataSource.getSource());
        return mapper.getStories(dataSource, menuName, getRestManagerConfig(dataSource, mapper, count));
    }

    /**
     * Splits the data source's base url + path into endpoint, path and query. WorldNow requests
     * carry no path, so their endpoint is the whole url path; a count goes into the query under
     * the mapper's count parameter name.
     */
    RestManagerConfig getRestManagerConfig(DataSourceModel.DataSource dataSource, CoreAPIMapper mapper, String count) {
        Uri uri = Uri.parse(dataSource.getBaseUrl() + (dataSource.getPath() == null ? "" : dataSource.getPath()));
        RestManagerConfig config = RestManagerConfig.getInstance();
        String path = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
        if (mapper instanceof WorldNowAPIMapper) {
            // The endpoint must end in '/' to serve as a Retrofit base url, hence the added slash.
            config.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getEncodedAuthority(),
                    path.endsWith("/") ? path : path + "/")).setPath("");
        } else {
            config.setEndpoint(buildUrlWithoutQueries(uri.getScheme(), uri.getEncodedAuthority(), ""))
                    .setPath(path);
        }
        Map<String, String> queryMap = Utils.buildQueryMap(uri);
        if (count != null && !count.isEmpty()) {
            // The count parameter's '&' and '=' are stripped: "&size=" with count "10" becomes
            // size=10, replacing any size already in the url.
            queryMap.put(mapper.getCountParameter().replace("&", "").replace("=", ""), count);
        }
        return config.setQueryMap(queryMap);
    }

    /**
     * The item's images from its mapper, or the item's own images when the mapper has none.
     */
    public Observable<List<CoreImage>> getCoreImages(CoreItem item, Context context) {
        // A null here means the mapper has no fetch of its own, so the item's list is used
        // instead.
        Observable<List<CoreImage>> images = getMapper(item.getDatasource_source()).getImages(item);
        return images != null ? images : Observable.just(item.getImages());
    }

    /**
     * The item's videos from its mapper, or the item's own videos when the mapper has none.
     */
    public Observable<List<CoreVideo>> getCoreVideos(CoreItem item, Context context) {
        Observable<List<CoreVideo>> videos = getMapper(item.getDatasource_source()).getVideos(item);
        return videos != null ? videos : Observable.just(item.getVideos());
    }

    /**
     * A header row titled after the navigation item, followed by the items of its data source.
     */
    public Observable<List<CoreItem>> getStoriesWithHeadersByDatasource(NavigationModel.Item item) {
        return getDataSource(item.getDataSourceIdentifier())
                .concatMap(dataSource -> getStories(dataSource, item.getTitle(), "")
                        .map(stories -> {
                            CoreItem header = new CoreItem();
                            header.setFull_text(HEADER);
                            header.setTitle(item.getTitle());
                            header.setItem_class(CoreType.none.toString());
                            header.setDatasource_name(dataSource.getName());
                            header.setAd_tag(dataSource.getAdTag());
                            // Only the header row gets the ad tag and the menu name added here.
                            header.getExtra().put("menu_name", item.getTitle());
                            List<CoreItem> items = new ArrayList<>();
                            items.add(header);
                            items.addAll(stories);
                            return items;
                        }));
    }

    /**
     * The feed of a navigation item, or of every item of a navigation section, with headers.
     */
    public Observable<List<CoreItem>> getNewsFeedWithHeader(Object navigationSource) {
        if (navigationSource instanceof NavigationModel.Item) {
            return getStoriesWithHeadersByDatasource((NavigationModel.Item) navigationSource);
        }
        if (navigationSource instanceof NavigationModel.Section) {
            // Emits one list per navigation item, in section order. An unknown data source id ends
            // the whole stream.
            return Observable.from(((NavigationModel.Section) navigationSource).getItems())
                    .concatMap(this::getStoriesWithHeadersByDatasource);
        }
        // Any other source gives one empty list.
        return Observable.just(new ArrayList<CoreItem>());
    }

    /**
     * The stories of a list without its header and ad rows; with fallbackOnDescription a story
     * without text gets its description as text.
     */
    public Observable<List<CoreItem>> getFilteredStories(LinkedList<CoreItem> items, boolean fallbackOnDescription) {
        // Runs at subscription. It changes the given items in place when it copies a description
        // into full_text.
        return Observable.fromCallable(() -> {
            List<CoreItem> stories = new ArrayList<>();
            for (CoreItem item : items) {
                if (HEADER.equals(item.getFull_text()) || AD.equals(item.getFull_text())) {
                    continue;
                }
                if (fallbackOnDescription && (item.getFull_text() == null || item.getFull_text().isEmpty())
                        && item.getContentDescription() != null) {
                    item.setFull_text(item.getContentDescription());
                }
                stories.add(item);
            }
            return stories;
        });
    }

    /**
     * The story with this id, from a copy of the named data source whose path ends in the id.
     */
    public Observable<List<CoreItem>> getDeepLinkCoreItems(String articleId, String dataSourceName) {
        return getDataSource(dataSourceName)
                .map(d -> {
                    // The inner DataSource needs an outer DataSourceModel instance. Only the six
                    // fields set below are copied.
                    DataSourceModel.DataSource dds = new DataSourceModel().new DataSource();
                    dds.setName(d.getName());
                    dds.setBaseUrl(d.getBaseUrl());
                    // The id is appended without a separator: path "stories/" with id "42" gives
                    // "stories/42", so the path must end as the url needs.
                    dds.setPath((d.getPath() == null ? "" : d.getPath()) + articleId);
                    dds.setAdTag(d.getAdTag());
                    dds.setSource(d.getSource());
                    dds.setType(d.getType());
                    return dds;
                })
                .concatMap(this::getCoreItems);
    }

    /**
     * Loads the top race from the configuration's election results source into
     * ElectionWidgetManager, which tells the screens; without the source or the race nothing is
     * stored.
     */
    public void getElectionResults() {
        getDataSource("election_results")
                .concatMap(dataSource -> {
                    String url = dataSource.getBaseUrl() + (dataSource.getPath() == null ? "" : dataSource.getPath());
                    // The base url is only scheme and host; the full url passed to @Url replaces
                    // its path.
                    return retrofit(url).create(UrlRestApi.class).getElectionResults(url);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(race -> ElectionWidgetManager.INSTANCE.setTopRace(race), Throwable::printStackTrace);
    }

    /**
     * The first entity of the Medley feed at this url (a vendor video's feed).
     */
    public Observable<Entities> getBrightcoveVideoFeed(String url) {
        Uri uri = Uri.parse(url);
        // entities[0] throws on an empty array, which ends the stream with an error.
        return retrofit(buildUrlWithoutQueries(uri.getScheme(), uri.getEncodedAuthority(), ""))
                .create(AlveFenRestApi.class)
                .getStories(uri.getEncodedPath(), Utils.buildQueryMap(uri))
                .map(newsResponse -> newsResponse.entities[0]);
    }

    /**
     * The Brightcove tokens keyed by site, from the token feed of the settings.
     */
    public Observable<Map<String, BrightcoveTokenResponse.BrightcoveTokenItem>> getBrightcoveTokens() {
        String url = mappingManagerConfig.getBrightcoveTokenUrl();
        // The token url is set by loading the master configuration or by getInstance(config).
        return retrofit(url).create(UrlRestApi.class).getBrightcoveTokens(url);
    }

    public Observable<BrightcoveVideoResponse> getBrightcoveVideos(String url) {
        return retrofit(url).create(UrlRestApi.class).getBrightcoveVideos(url);
    }

    /**
     * Builds a new client and Retrofit on each call, with a five-minute connect timeout. The
     * lenient Gson accepts non-strict JSON.
     */
    private Retrofit retrofit(String url) {
        Uri uri = Uri.parse(url);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(5, TimeUnit.MINUTES);
        return new Retrofit.Builder()
                .baseUrl(buildUrlWithoutQueries(uri.getScheme(), uri.getEncodedAuthority(), ""))
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build();
    }
}
