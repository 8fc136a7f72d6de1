/*
 * Fetches the master configuration and a fixed set of files from its folder, one after another on
 * an io thread, and publishes each result in a volatile field that the getters return. Every file
 * goes through load, which prefers a server copy that parses, saves it to the cache directory, and
 * otherwise parses the cached copy. The master file's parse also fills the configuration,
 * navigation and kill switch fields.
 */
package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.config.ConfigurationModel;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.KillSwitchModel;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.config.SegmentsModel;
import com.alvefen.news.network.entity.config.WeatherCitiesModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads the app's configuration: the master configuration (app settings, data sources, navigation
 * menu and kill switch) and the files beside it (home feeds, tab bars, shortcuts, weather cities
 * and tabs, schedule, breaking news, segments, onboarding, sponsored content, video list). Each
 * file is kept in the cache directory, which stands in when the server cannot be reached.
 */
public class ConfigurationManager {

    private static ConfigurationManager configurationManager;

    private final Gson gson = new Gson();
    /**
     * One client serves every load; only the connect timeout is raised, and the other timeouts
     * stay at their OkHttp defaults.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Written on the io thread and read from any thread; volatile makes each new reference visible
     * without locking, though a reader may see a mix of new and old fields.
     */
    private volatile ConfigurationModel configurationModel;
    private volatile DataSourceModel dataSourceModel;
    private volatile NavigationModel navigationModel;
    private volatile KillSwitchModel killSwitchModel;
    private volatile NavigationModel homeTopStoriesNavigationModel;
    private volatile NavigationModel homeListNavigationModel;
    private volatile NavigationModel homeTabBarNavigationModel;
    private volatile NavigationModel shortcutsNavigationModel;
    private volatile WeatherCitiesModel weatherCitiesModel;
    private volatile NavigationModel weatherTabBarNavigationModel;
    /**
     * Kept as raw text, checked only to be valid JSON, for callers to parse themselves.
     */
    private volatile String scheduleJson;
    private volatile String breakingNewsJson;
    private volatile SegmentsModel segmentsModel;
    private volatile NavigationModel onboardingModel;
    private volatile String sponsoredContentJson;
    private volatile NavigationModel videoListNavigationModel;

    public static synchronized ConfigurationManager getInstance() {
        if (configurationManager == null) {
            configurationManager = new ConfigurationManager();
        }
        return configurationManager;
    }

    public void initNewsAppAsync(String masterBaseUrl, String masterConfigUrl, String homeTopStories,
                                 String homeList, String homeTabBar, String shortcuts,
                                 String weatherCities, String weatherTabBar, String schedule,
                                 String breakingNews, String segments, String onboarding,
                                 String sponsoredContent, File cacheDir) {
        // Passes a null video list, so that file is not requested and videoListNavigationModel
        // keeps whatever an earlier run left.
        initNewsAppAsync(masterBaseUrl, masterConfigUrl, homeTopStories, homeList, homeTabBar,
                shortcuts, weatherCities, weatherTabBar, schedule, breakingNews, segments,
                onboarding, sponsoredContent, null, cacheDir);
    }

    /**
     * Loads everything on an io thread; the getters return the new models once it is done.
     * masterConfigUrl is relative to masterBaseUrl, and the other files lie in its folder.
     */
    public void initNewsAppAsync(String masterBaseUrl, String masterConfigUrl, String homeTopStories,
                                 String homeList, String homeTabBar, String shortcuts,
                                 String weatherCities, String weatherTabBar, String schedule,
                                 String breakingNews, String segments, String onboarding,
                                 String sponsoredContent, String videoList, File cacheDir) {
        // The callable runs once on an io thread, so this method returns at once; an exception
        // escaping it is only printed, and fields assigned before it keep their new values.
        Observable.fromCallable(() -> {
            // Folder of the master file up to its last slash: "base/" with "cfg/master.json" gives
            // "base/cfg/"; with no slash, lastIndexOf is -1 and the folder is the base url alone.
            String folder = masterBaseUrl + masterConfigUrl.substring(0, masterConfigUrl.lastIndexOf('/') + 1);
            // readMasterConfiguration fills the configuration, navigation and kill switch fields
            // as a side effect; the returned model is held back until the end.
            DataSourceModel dataSources = load(masterBaseUrl + masterConfigUrl, cacheDir, this::readMasterConfiguration);
            if (dataSources != null) {
                // Only when the master file came from the server or the cache; both settings get
                // the same master url.
                CoreAPIMapper.mappingManagerConfig.setJsonConfigUrl(masterBaseUrl + masterConfigUrl);
                CoreAPIMapper.mappingManagerConfig.setKillswitchUrl(masterBaseUrl + masterConfigUrl);
            }
            // Each load blocks until its request or cache read ends, in this order; a file found
            // in neither place sets its field to null, replacing any earlier value.
            homeTopStoriesNavigationModel = load(folder + homeTopStories, cacheDir, this::navigation);
            homeListNavigationModel = load(folder + homeList, cacheDir, this::navigation);
            homeTabBarNavigationModel = load(folder + homeTabBar, cacheDir, this::navigation);
            shortcutsNavigationModel = load(folder + shortcuts, cacheDir, this::navigation);
            weatherCitiesModel = load(folder + weatherCities, cacheDir, json -> gson.fromJson(json, WeatherCitiesModel.class));
            weatherTabBarNavigationModel = load(folder + weatherTabBar, cacheDir, this::navigation);
            scheduleJson = load(folder + schedule, cacheDir, this::json);
            breakingNewsJson = load(folder + breakingNews, cacheDir, this::json);
            segmentsModel = load(folder + segments, cacheDir, json -> gson.fromJson(json, SegmentsModel.class));
            onboardingModel = load(folder + onboarding, cacheDir, this::navigation);
            sponsoredContentJson = load(folder + sponsoredContent, cacheDir, this::json);
            if (videoList != null) {
                videoListNavigationModel = load(folder + videoList, cacheDir, this::navigation);
            }
            // The data sources come last: a set data source model means the whole set is loaded.
            if (dataSources != null) {
                dataSourceModel = dataSources;
            }
            return true;
        }).subscribeOn(Schedulers.io()).subscribe(done -> { }, Throwable::printStackTrace);
    }

    /**
     * {"configuration": {...}, "dataSources": [...], "navigation": {"sections": [...]},
     * "killSwitch": {"android": {...}}}; returns the data sources, which are also kept by name.
     */
    private DataSourceModel readMasterConfiguration(String json) {
        // The root must be a JSON object; otherwise this throws, and load then tries the cache.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        configurationModel = gson.fromJson(root.get("configuration"), ConfigurationModel.class);
        navigationModel = gson.fromJson(root.get("navigation"), NavigationModel.class);
        killSwitchModel = gson.fromJson(root.get("killSwitch"), KillSwitchModel.class);

        // A missing "dataSources" key leaves this list null, and the loop below then throws a
        // NullPointerException, handled like a malformed root.
        List<DataSourceModel.DataSource> dataSources = gson.fromJson(root.get("dataSources"),
                new TypeToken<List<DataSourceModel.DataSource>>() { }.getType());
        HashMap<String, DataSourceModel.DataSource> dataSourceMap = new HashMap<>();
        for (DataSourceModel.DataSource dataSource : dataSources) {
            // Names are keys: a later source with the same name replaces the earlier one in the
            // map, while the list still holds both.
            dataSourceMap.put(dataSource.getName(), dataSource);
        }
        DataSourceModel model = new DataSourceModel();
        model.setDataSource(dataSources);
        model.setDataSourceMap(dataSourceMap);

        // Base url plus path, a null path counting as empty: "base/" and "tokens.json" give
        // "base/tokens.json".
        DataSourceModel.DataSource tokens = dataSourceMap.get("brightcove_tokens");
        if (tokens != null) {
            CoreAPIMapper.mappingManagerConfig.setBrightcoveTokenUrl(tokens.getBaseUrl() + (tokens.getPath() == null ? "" : tokens.getPath()));
        }
        return model;
    }

    private NavigationModel navigation(String json) {
        return gson.fromJson(json, NavigationModel.class);
    }

    /** The text itself, once it parses as JSON. */
    private String json(String text) {
        // Parsed only to reject malformed text; the tree is discarded, and a parse error lets load
        // fall back to the cache.
        JsonParser.parseString(text);
        return text;
    }

    /**
     * The file from the server, parsed, and saved into the cache directory under its name once it
     * parses; when the server does not answer with it or it does not parse, the cached copy,
     * parsed; null when neither exists.
     */
    private <T> T load(String url, File cacheDir, Func1<String, T> parse) {
        // Cache file named after the url's last segment, so "base/cfg/home.json" is kept as
        // "home.json"; two urls ending in the same segment share one file.
        File cached = new File(cacheDir, url.substring(url.lastIndexOf('/') + 1));
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status or missing body falls through to the cached copy, as does any
            // IOException or RuntimeException here.
            if (response.isSuccessful() && response.body() != null) {
                String body = response.body().string();
                // Parsed before writing, so a body that fails to parse never replaces a good
                // cached copy.
                T parsed = parse.call(body);
                Files.write(cached.toPath(), body.getBytes(StandardCharsets.UTF_8));
                return parsed;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        try {
            // This parse is outside the first try, so a RuntimeException from it leaves load and
            // ends the whole run in initNewsAppAsync; an unreadable file gives null.
            return cached.isFile() ? parse.call(new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public ConfigurationModel getConfigurationModel() {
        return configurationModel;
    }

    /**
     * Null until a run loads the master file, from server or cache; set last in a run, after every
     * other file.
     */
    public DataSourceModel getDataSourceModel() {
        return dataSourceModel;
    }

    public void setDataSourceModel(DataSourceModel dataSourceModel) {
        this.dataSourceModel = dataSourceModel;
    }

    public NavigationModel getNavigationModel() {
        return navigationModel;
    }

    public KillSwitchModel getKillSwitchModel() {
        return killSwitchModel;
    }

    public NavigationModel getHomeTopStoriesNavigationModel() {
        return homeTopStoriesNavigationModel;
    }

    public NavigationModel getHomeListNavigationModel() {
        return homeListNavigationModel;
    }

    public NavigationModel getHomeTabBarNavigationModel() {
        return homeTabBarNavigationModel;
    }

    public NavigationModel getShortcutsNavigationModel() {
        return shortcutsNavigationModel;
    }

    public WeatherCitiesModel getWeatherCitiesModel() {
        return weatherCitiesModel;
    }

    public NavigationModel getWeatherTabBarNavigationModel() {
        return weatherTabBarNavigationModel;
    }

    public String getScheduleJson() {
        return scheduleJson;
    }

    public String getBreakingNewsJson() {
        return breakingNewsJson;
    }

    public SegmentsModel getSegmentsModel() {
        return segmentsModel;
    }

    public NavigationModel getOnboardingModel() {
        return onboardingModel;
    }

    public String getSponsoredContentJson() {
        return sponsoredContentJson;
    }

    public NavigationModel getVideoListNavigationModel() {
        return videoListNavigationModel;
    }
}
