/*
 * Fetches an Arc XP content feed with Retrofit and turns each of its content_elements into a
 * CoreItem. getStories builds a fresh OkHttp client and Retrofit instance from the
 * RestManagerConfig on every call, then maps the JSON response in element order through
 * mapElement, which reads every field with the null-tolerant string helper. Videos and images are
 * served from the item itself without another request, and newInstance copies the mapping settings
 * before handing out a new mapper.
 */
package com.alvefen.news.network.service.arc;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.service.CoreAPIMapper;
import com.alvefen.news.network.service.MappingManagerConfig;
import com.alvefen.news.network.service.RestManagerConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Maps an Arc XP content feed ({"content_elements": [...]}) onto core items: headline, description,
 * canonical url, dates, byline and promo image; the element type gives the item class.
 */
public class ArcAPIMapper implements CoreAPIMapper {

    interface ArcRestApi {
        @GET
        Observable<JsonObject> getContent(@Url String path, @QueryMap Map<String, String> queryMap);
    }

    @Override
    public Observable<List<CoreItem>> getStories(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig) {
        // A new client on each call, with a five-minute connect timeout; read and write timeouts
        // stay at OkHttp's defaults.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(5, TimeUnit.MINUTES);

        // Retrofit requires a baseUrl ending in "/", which is why the endpoint carries it; the
        // path is then resolved against that base.
        return new Retrofit.Builder()
                .baseUrl(restManagerConfig.getEndpoint())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(ArcRestApi.class)
                .getContent(restManagerConfig.getPath(), restManagerConfig.getQueryMap())
                .map(response -> {
                    List<CoreItem> items = new ArrayList<>();
                    // Items keep the order of the feed's content_elements array, one item per
                    // element.
                    JsonArray elements = response.getAsJsonArray("content_elements");
                    for (JsonElement element : elements) {
                        items.add(mapElement(element.getAsJsonObject(), datasource, menuName));
                    }
                    return items;
                });
    }

    private CoreItem mapElement(JsonObject element, DataSourceModel.DataSource datasource, String menuName) {
        CoreItem item = new CoreItem();
        item.setDatasource_source(datasource.getSource());
        item.setDatasource_url(datasource.getBaseUrl());
        item.setDatasource_name(datasource.getName());
        item.setAd_tag(datasource.getAdTag());
        // The extras tag each item with the menu it was loaded for and the "arc" source name.
        item.getExtra().put("menu_name", menuName);
        item.getExtra().put("source", getSource());

        // Each field goes through string(), so a missing field, a JSON null or a missing parent
        // object such as headlines gives null rather than an exception.
        item.setGuid(string(element, "_id"));
        item.setTitle(string(element.getAsJsonObject("headlines"), "basic"));
        item.setContentDescription(string(element.getAsJsonObject("description"), "basic"));
        item.setCanonical_url(string(element, "canonical_url"));
        // canonical_url serves as both the canonical url and the link.
        item.setLink(string(element, "canonical_url"));
        item.setPub_date(string(element, "display_date"));
        item.setContent_updated(string(element, "last_updated_date"));
        // Full text stays empty and the author defaults to empty, so items without credits still
        // carry non-null strings.
        item.setFull_text("");
        item.setAuthor("");
        JsonObject credits = element.getAsJsonObject("credits");
        // Only the first byline counts: with credits.by = [{name: A}, {name: B}] the author is A.
        if (credits != null && credits.has("by") && credits.getAsJsonArray("by").size() > 0) {
            item.setAuthor(string(credits.getAsJsonArray("by").get(0).getAsJsonObject(), "name"));
        }

        // The Arc type picks the item class: gallery becomes photo_gallery, video and story keep
        // their names, and anything else, a missing type included, becomes none.
        String type = string(element, "type");
        if ("gallery".equals(type)) {
            item.setItem_class("photo_gallery");
        } else if ("video".equals(type)) {
            item.setItem_class("video");
        } else if ("story".equals(type)) {
            item.setItem_class("story");
        } else {
            item.setItem_class("none");
        }

        // Only promo_items.basic is used, and only its url, giving the item a one-image list;
        // without it the images are left as CoreItem has them.
        JsonObject promoItems = element.getAsJsonObject("promo_items");
        if (promoItems != null && promoItems.getAsJsonObject("basic") != null) {
            CoreImage image = new CoreImage();
            image.setUrl(string(promoItems.getAsJsonObject("basic"), "url"));
            ArrayList<CoreImage> images = new ArrayList<>();
            images.add(image);
            item.setImages(images);
        }
        return item;
    }

    /**
     * Returns the value as text, for which Gson's getAsString expects a primitive, e.g. {"_id":
     * 42} gives "42".
     */
    private static String string(JsonObject object, String name) {
        if (object == null || !object.has(name) || object.get(name).isJsonNull()) {
            return null;
        }
        return object.get(name).getAsString();
    }

    @Override
    public Observable<List<CoreItem>> getBreakingNews(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig) {
        return null;
    }

    /**
     * Answers at once from the item's own list, with no request.
     */
    @Override
    public Observable<List<CoreVideo>> getVideos(CoreItem coreItem) {
        return Observable.just(coreItem.getVideos());
    }

    @Override
    public Observable<List<CoreImage>> getImages(CoreItem coreItem) {
        return Observable.just(coreItem.getImages());
    }

    @Override
    public CoreAPIMapper newInstance(MappingManagerConfig config) {
        // Copies the four settings field by field into mappingManagerConfig, then returns a fresh
        // mapper rather than this one.
        mappingManagerConfig.setAppMode(config.getAppMode());
        mappingManagerConfig.setBrightcoveTokenUrl(config.getBrightcoveTokenUrl());
        mappingManagerConfig.setJsonConfigUrl(config.getJsonConfigUrl());
        mappingManagerConfig.setKillswitchUrl(config.getKillswitchUrl());
        return new ArcAPIMapper();
    }

    @Override
    public String getCountParameter() {
        // A query fragment that already holds its separator and "=", so only the count follows it.
        return "&size=";
    }

    @Override
    public String getSource() {
        return "arc";
    }
}
