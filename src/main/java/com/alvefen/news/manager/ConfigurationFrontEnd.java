/*
 * Starts the asynchronous load of the app configuration from file names held in string resources,
 * and can later rewrite the loaded data source base URLs to staging hosts. initConfiguration picks
 * a test configuration path in dev mode and chooses one of two ConfigurationManager overloads by a
 * resource flag. switchToStaging edits the model ConfigurationManager already holds, so that model
 * must be loaded first; any failure there, including a missing model, is swallowed and the steps
 * after it are skipped.
 */
package com.alvefen.news.manager;

import android.content.Context;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurationFrontEnd {

    /**
     * Substring replaced by STAGING in matching base URLs; String.replace swaps every occurrence
     * in the URL, not only the one in the host.
     */
    private static final String WWW = "www";
    private static final String STAGING = "preview-staging";

    public static void initConfiguration(Context ctx) {

        ConfigurationManager configurationManager = ConfigurationManager.getInstance();

        String appSourceConfigurationUrl = ctx.getString(R.string.master_config_path);

        try {
            // In dev mode the file moves under test/, so a path ending in configuration.json ends
            // in test/configuration.json; if the preference lookup throws, the master path is
            // kept.
            if(UserPreference.INSTANCE.isDevMode()) {
                appSourceConfigurationUrl = appSourceConfigurationUrl.replace("configuration.json", "test/configuration.json");
            }
        } catch (Exception ignored) {}

        // The two calls differ only in the video list file name, which is passed only when the
        // hasAmplify resource is true.
        if(ctx.getResources().getBoolean(R.bool.hasAmplify)) {
            configurationManager.initNewsAppAsync(
                    ctx.getString(R.string.master_config_base_url),
                    appSourceConfigurationUrl,
                    ctx.getString(R.string.home_top_stories_filename),
                    ctx.getString(R.string.home_list_filename),
                    ctx.getString(R.string.home_tab_bar_filename),
                    ctx.getString(R.string.shortcuts_filename),
                    ctx.getString(R.string.weather_cities_filename),
                    ctx.getString(R.string.weather_tab_bar_filename),
                    ctx.getString(R.string.schedule_filename),
                    ctx.getString(R.string.breaking_news_filename),
                    ctx.getString(R.string.segments_filename),
                    ctx.getString(R.string.onboarding_filename),
                    ctx.getString(R.string.sponsored_content_filename),
                    ctx.getString(R.string.video_list_filename),
                    FacebookSdk.getCacheDir());
        } else {
            configurationManager.initNewsAppAsync(
                    ctx.getString(R.string.master_config_base_url),
                    appSourceConfigurationUrl,
                    ctx.getString(R.string.home_top_stories_filename),
                    ctx.getString(R.string.home_list_filename),
                    ctx.getString(R.string.home_tab_bar_filename),
                    ctx.getString(R.string.shortcuts_filename),
                    ctx.getString(R.string.weather_cities_filename),
                    ctx.getString(R.string.weather_tab_bar_filename),
                    ctx.getString(R.string.schedule_filename),
                    ctx.getString(R.string.breaking_news_filename),
                    ctx.getString(R.string.segments_filename),
                    ctx.getString(R.string.onboarding_filename),
                    ctx.getString(R.string.sponsored_content_filename),
                    FacebookSdk.getCacheDir());
        }
    }

    public static void switchToStaging(Context ctx) {
        ConfigurationManager configurationManager = ConfigurationManager.getInstance();

        try {
            // Runs only in staging mode; otherwise the loaded model is left untouched.
            if (UserPreference.INSTANCE.isStagingMode()) {

                DataSourceModel sourceModel = configurationManager.getDataSourceModel();
                List<DataSourceModel.DataSource> dataSource = sourceModel.getDataSource();

                if (dataSource != null && !dataSource.isEmpty()) {

                    // Only sources whose base URL contains the first story feed base URL are
                    // rewritten, and in each of them www becomes preview-staging while the rest of
                    // the URL stays the same.
                    String stationBase = getStationBaseUrl(dataSource);

                    for (DataSourceModel.DataSource source : dataSource) {
                        if (source.getBaseUrl().contains(stationBase)) {
                            source.setBaseUrl(source.getBaseUrl().replace(WWW, STAGING));
                        }
                    }
                    HashMap<String, DataSourceModel.DataSource> dataSourceMap = sourceModel.getDataSourceMap();
                    if (dataSourceMap != null && dataSourceMap.size() > 0) {
                        for (Map.Entry<String, DataSourceModel.DataSource> entry : dataSourceMap.entrySet()) {
                            DataSourceModel.DataSource value = entry.getValue();
                            if (value.getBaseUrl().contains(stationBase)) {
                                String stagingUrl = value.getBaseUrl().replace(WWW, STAGING);
                                value.setBaseUrl(stagingUrl);
                                value.setBaseUrl(stagingUrl);
                            }
                            // Putting a value back under its existing key does not change the
                            // map's structure, so the iteration over entrySet can go on.
                            dataSourceMap.put(entry.getKey(), value);
                        }
                    }
                    // The list and map were edited in place; setting them back and storing the
                    // model hands the edited model to ConfigurationManager for later readers.
                    sourceModel.setDataSource(dataSource);
                    sourceModel.setDataSourceMap(dataSourceMap);
                    configurationManager.setDataSourceModel(sourceModel);

                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Returns the base URL of the first story_json_feed source that has a non-null, non-empty base
     * URL, or an empty string when none does; a null type is skipped because the literal is the
     * receiver of equals.
     */
    private static String getStationBaseUrl(List<DataSourceModel.DataSource> data) {

        for (DataSourceModel.DataSource source : data) {
            if ("story_json_feed".equals(source.getType())) {
                if (source.getBaseUrl()!=null && !source.getBaseUrl().isEmpty()) {
                    return source.getBaseUrl();
                }
            }
        }
        return "";
    }

}
