/*
 * Turns the Medley news feed into CoreItem lists and resolves the photos and videos those items
 * point to. getStories fetches a NewsResponse, flattens it to entities or to the first entity's
 * items, maps each one to a CoreItem, either through mapItems or inline, and gathers them into one
 * list. During mapping, video_param_1, video_param_2 and a shouldGetVideos flag are written into
 * each item; getVideos later reads these values to pick one of the two getBrightcoveVideos
 * overloads. Photo and video lookups go through MappingManager, which is given the
 * mappingManagerConfig that newInstance fills, to reach data sources, tokens and feeds.
 */
package com.alvefen.news.network.service.medley;

import android.net.Uri;

import com.alvefen.news.network.entity.brightcove.BrightcoveTokenResponse;
import com.alvefen.news.network.entity.brightcove.BrightcoveVideoResponse;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreProvider;
import com.alvefen.news.network.entity.newsfeed.core.CoreRelatedContent;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.entity.newsfeed.medley.Entities;
import com.alvefen.news.network.entity.newsfeed.medley.Items;
import com.alvefen.news.network.entity.newsfeed.medley.NewsResponse;
import com.alvefen.news.network.service.AlveFenRestApi;
import com.alvefen.news.network.service.CoreAPIMapper;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.network.service.MappingManagerConfig;
import com.alvefen.news.network.service.RestManagerConfig;
import com.alvefen.news.network.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.functions.Func3;

public class MedleyAPIMapper implements CoreAPIMapper {

    /**
     * Emits one list per successful fetch. concatMap keeps the source order, and toList gathers
     * the mapped items once the feed completes. Any exception while mapping ends the stream with
     * that error instead of yielding a partial list.
     */
    @Override
    public Observable<List<CoreItem>> getStories(final DataSourceModel.DataSource datasource,
                                                 final String menuName,
                                                 final RestManagerConfig restManagerConfig) {

        // A new logging client, Gson and Retrofit instance is built on every call. BODY level logs
        // full request and response bodies, and the connect timeout is five minutes.
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.connectTimeout(5, TimeUnit.MINUTES);

        // Lenient Gson accepts slightly malformed JSON that strict parsing rejects.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .baseUrl(restManagerConfig.getEndpoint())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(MedleyRestApi.class)
                .getStories(
                        restManagerConfig.getPath(),
                        restManagerConfig.getQueryMap())
                .concatMap(new Func1<NewsResponse, Observable<? extends Entities>>() {
                    @Override
                    public Observable<? extends Entities> call(
                            NewsResponse newsResponse) {
                        // With two or more top-level entities, each entity is emitted as it is.
                        // With exactly one, its details.items are emitted instead, which unwraps a
                        // single-section feed by one level. An empty entities array makes
                        // entities[0] throw, and the stream ends with that error.
                        if (newsResponse.entities.length > 1) {
                            return Observable.from(
                                    newsResponse.entities);
                        } else {
                            return Observable.from(
                                    newsResponse.entities[0].details.items);
                        }

                    }
                })
                .concatMap(new Func1<Entities, Observable<CoreItem>>() {
                    @Override
                    public Observable<CoreItem> call(Entities entities) {

                        CoreItem coreItem;

                        // Only the multi-entity branch can deliver entities that are not Items,
                        // because the single-entity branch emits details.items. Items go through
                        // mapItems; all other entities are mapped inline below.
                        if (entities instanceof Items) {
                            Items items = ((Items) entities);
                            coreItem = mapItems(items, datasource, menuName);

                            // Nested items become sub items one level deep; mapItems never sets
                            // sub items, so deeper nesting is not kept.
                            if (items.details != null
                                    && items.details.items != null && items.details.items.length > 0) {
                                List<CoreItem> subItems = new ArrayList<>();
                                for (Items subItem : items.details.items) {
                                    subItems.add(mapItems(subItem, datasource, menuName));
                                }
                                coreItem.setSubItems(subItems);
                            }

                        } else {
                            Entities homeEntity = entities;
                            coreItem = new CoreItem();

                            // Same datasource and menu_name stamping as mapItems. new String
                            // throws NullPointerException if any of these values is null.
                            coreItem.setDatasource_source(new String(datasource.getSource()));
                            coreItem.setDatasource_url(new String(datasource.getBaseUrl()));
                            coreItem.setDatasource_name(new String(datasource.getName()));
                            coreItem.setAd_tag(new String(datasource.getAdTag()));
                            coreItem.getExtra().put("menu_name", menuName);

                            // Optional fields are copied only when present. headline, pub_date,
                            // guid and primary_category below are not guarded, so each must be
                            // non-null.
                            if(homeEntity.description != null) {
                                coreItem.setContentDescription(homeEntity.description);
                            }
                            if (homeEntity.body_content != null) {
                                coreItem.setFull_text(new String(homeEntity.body_content));
                            }
                            if(homeEntity.canonical_url != null) {
                                coreItem.setCanonical_url(new String(homeEntity.canonical_url));
                                // canonical_url also serves as the item's link.
                                coreItem.setLink(new String(homeEntity.canonical_url));
                            }
                            coreItem.setTitle(new String(homeEntity.headline));
                            coreItem.setPub_date(new String(homeEntity.pub_date));
                            if(homeEntity.content_updated != null) {
                                coreItem.setContent_updated(new String(homeEntity.content_updated));
                                // content_updated fills both the content-updated date and the
                                // last-edit date.
                                coreItem.setLast_edit_date(new String(homeEntity.content_updated));
                            }
                            coreItem.setGuid(new String(homeEntity.guid));
                            // The raw item_class is normalised to a CoreType name by
                            // getCoreItemType.
                            coreItem.setItem_class(getCoreItemType(homeEntity.item_class));


                            // tease image
                            CoreImage image = new CoreImage();
                            if (homeEntity.teaseimage_url != null) {
                                // The list always holds exactly one image. Without teaseimage_url
                                // its URL stays unset, but height and width are still copied.
                                image.setUrl(new String(homeEntity.teaseimage_url));
                            }
                            image.setHeight(new Integer(homeEntity.teaseimage_height));
                            image.setWidth(new Integer(homeEntity.teaseimage_width));
                            ArrayList<CoreImage> coreImages = new ArrayList<>();
                            coreImages.add(image);
                            coreItem.setImages(coreImages);

                            coreItem.setPrimary_category(new String(homeEntity.primary_category));

                            if (homeEntity.topics != null) {
                                coreItem.setTopics(Arrays.asList(homeEntity.topics));
                            }
                            // Reads details only when the entity carries them.
                            if (homeEntity.details != null && homeEntity.details.highlights != null){
                                coreItem.setHighLights(Arrays.asList(homeEntity.details.highlights));
                            }
                            if (homeEntity.topics != null) {
                                coreItem.setTopics(Arrays.asList(homeEntity.topics));
                            }
                            if (homeEntity.details != null && homeEntity.details.highlights != null){
                                coreItem.setHighLights(Arrays.asList(homeEntity.details.highlights));
                            }

                            //video
                            if (homeEntity.details != null && homeEntity.details.lead_related != null && homeEntity.details.lead_related.contains("videos.vendorvideo")) {
                                // A vendorvideo lead_related takes priority over a brightcove
                                // media_url. In both cases the chosen URL and originating_site are
                                // stored in extra as video_param_1 and video_param_2, and
                                // getVideos reads them back to choose which lookup to run.
                                coreItem.setShouldGetVideos(true);
                                coreItem.getExtra().put("video_param_1", homeEntity.details.lead_related);
                                coreItem.getExtra().put("video_param_2", homeEntity.originating_site);
                            }
                            else if(homeEntity.media_url != null && homeEntity.media_url.contains("brightcove")) {
                                coreItem.setShouldGetVideos(true);
                                coreItem.getExtra().put("video_param_1", homeEntity.media_url);
                                coreItem.getExtra().put("video_param_2", homeEntity.originating_site);
                            }

                            // related content
                            if (homeEntity.details != null && homeEntity.details.related_objects != null) {

                                // Each related object keeps its raw item_class, not the CoreType
                                // mapping, together with its guid and tease image URL; all three
                                // must be non-null or new String throws.
                                ArrayList<CoreRelatedContent> relatedContent = new ArrayList<>();

                                for ( Items items : homeEntity.details.related_objects ) {
                                    CoreRelatedContent content = new CoreRelatedContent();
                                    content.setGuid(new String(items.guid));
                                    content.setItem_class(new String(items.item_class));

                                    CoreImage image1 = new CoreImage();
                                    image1.setUrl(new String(items.teaseimage_url));
                                    content.setImage(image1);
                                    relatedContent.add(content);
                                }
                                coreItem.setRelated_content(relatedContent);
                            }

                            //for copyright
                            if(homeEntity.provider != null) {
                                CoreProvider provider = new CoreProvider();
                                provider.setName(new String(homeEntity.provider.name));
                                provider.setAttribution(new String(homeEntity.provider.attribution));
                                coreItem.setProvider(provider);
                            }



                            // Sub items of an inline-mapped entity go through mapItems, the same
                            // as for Items entries above.
                            if (homeEntity.details != null
                                    && homeEntity.details.items != null && homeEntity.details.items.length > 0) {
                                List<CoreItem> subItems = new ArrayList<>();
                                for (Items subItem : homeEntity.details.items) {
                                    subItems.add(mapItems(subItem, datasource, menuName));
                                }
                                coreItem.setSubItems(subItems);
                            }

                        }
                        // Each entity yields exactly one CoreItem, so the final list has one entry
                        // per emitted entity.
                        return Observable.just(coreItem);
                    }
                }).toList();
    }

    /**
     * Builds a CoreItem from one Items entry with the same datasource and menu_name stamping as
     * getStories. Unlike the inline path, it reads body_content, canonical_url, pub_date, guid,
     * primary_category and details.django_id without null checks, so each must be present.
     * lead_related, highlights, topics, by and provider may be null.
     */
    private CoreItem mapItems(Items medleyItem, DataSourceModel.DataSource dataSource, String menuName) {
        CoreItem item = new CoreItem();

        item.setDatasource_source(new String(dataSource.getSource()));
        item.setDatasource_url(new String(dataSource.getBaseUrl()));
        item.setDatasource_name(new String(dataSource.getName()));
        item.setAd_tag(new String(dataSource.getAdTag()));
        item.getExtra().put("menu_name", menuName);


        item.setFull_text(new String(medleyItem.body_content));

        item.setCanonical_url(new String(medleyItem.canonical_url));
        item.setLink(new String(medleyItem.canonical_url));

        if (medleyItem.headline != null) {
            item.setTitle(new String(medleyItem.headline));
        }
        item.setPub_date(new String(medleyItem.pub_date));
        if (medleyItem.content_updated != null) {
            item.setContent_updated(new String(medleyItem.content_updated));
            item.setLast_edit_date(new String(medleyItem.content_updated));
        }
        item.setGuid(new String(medleyItem.guid));
        // The item class is mapped before the gallery check, because that check reads the mapped
        // class name rather than the raw item_class.
        item.setItem_class(getCoreItemType(medleyItem.item_class));
        if (medleyItem.description != null) {
            item.setContentDescription((medleyItem.description));
        }

        if (medleyItem.by != null) {
            item.setAuthor(medleyItem.by[0].name);
        }

        //will get pics for galleries only
        if (item.getItem_class().contains("gallery")) {
            // The match is on the mapped class name and is case-sensitive.
            item.setShouldGetImages(true);
        }

        // The author ends up as the first byline's name, or an empty string when by is null. An
        // empty by array throws at index 0.
        if (medleyItem.by != null) {
            item.setAuthor(medleyItem.by[0].name);
        } else {
            item.setAuthor(new String(""));
        }


        // tease image
        CoreImage image = new CoreImage();
        // As in getStories, exactly one tease image is added, and its size is copied even when the
        // URL is absent.
        if (medleyItem.teaseimage_url != null ) {
            image.setUrl(new String(medleyItem.teaseimage_url));

        }
        image.setHeight(new Integer(medleyItem.teaseimage_height));
        image.setWidth(new Integer(medleyItem.teaseimage_width));
        ArrayList<CoreImage> coreImages = new ArrayList<>();
        coreImages.add(image);
        item.setImages(coreImages);

        //premium article
        item.setPremiumArticle(new Boolean(medleyItem.isPremium()));

        item.setPrimary_category(new String(medleyItem.primary_category));
        // details is dereferenced here without a check, so an Items entry without details throws
        // NullPointerException and fails the whole getStories stream.
        item.setDjangoId(new String(medleyItem.details.django_id));

        if (medleyItem.topics != null) {
            item.setTopics(Arrays.asList(medleyItem.topics));
        }
        if (medleyItem.details.highlights != null){
            item.setHighLights(Arrays.asList(medleyItem.details.highlights));

        }


        //video
        //if there is an embedded video, we need to get video url from brightcove api
        if (medleyItem.details.lead_related != null && medleyItem.details.lead_related.contains("videos.vendorvideo")) {
            // Same selection rule as the inline path: a vendorvideo lead_related first, then a
            // brightcove media_url.
            item.setShouldGetVideos(true);
            item.getExtra().put("video_param_1", medleyItem.details.lead_related);
            item.getExtra().put("video_param_2", medleyItem.originating_site);
        }
        else if(medleyItem.media_url != null && medleyItem.media_url.contains("brightcove")) {
            item.setShouldGetVideos(true);
            item.getExtra().put("video_param_1", medleyItem.media_url);
            item.getExtra().put("video_param_2", medleyItem.originating_site);
        }



        //for displaying copyright info
        if(medleyItem.provider != null) {
            CoreProvider provider = new CoreProvider();
            provider.setName(new String(medleyItem.provider.name));
            provider.setAttribution(new String(medleyItem.provider.attribution));
            item.setProvider(provider);
        }
        return item;
    }



    /**
     * Delegates to getMedleyPhotos, which resolves the gallery_photos data source for this item's
     * guid and fetches the photo list.
     */
    @Override
    public Observable<List<CoreImage>> getImages(final CoreItem item) {

        return getMedleyPhotos(item);
    }

    /**
     * Reads the two video parameters that mapping stored in extra. A null video_param_1 yields one
     * empty list. A vendorvideo URL goes through the feed-lookup overload, and any other URL is
     * paired with the originating site. On either path, onErrorReturn turns any failure into an
     * empty list, so subscribers get no error from here.
     */
    @Override
    public Observable<List<CoreVideo>> getVideos(final CoreItem item) {


        String videoParam1 = item.getExtra().get("video_param_1");
        String videoParam2 = item.getExtra().get("video_param_2");
        if(videoParam1 != null) {
            if (videoParam1.contains("videos.vendorvideo")) {
                return getBrightcoveVideos(videoParam1)
                        .concatMap(new Func1<List<CoreVideo>, Observable<List<CoreVideo>>>() {

                            // This concatMap passes each list through unchanged before
                            // onErrorReturn.
                            @Override
                            public Observable<List<CoreVideo>> call(
                                    final List<CoreVideo> coreVideo) {
                                return Observable.just(coreVideo);
                            }
                        })
                        .onErrorReturn(new Func1<Throwable, List<CoreVideo>>() {
                            @Override
                            public List<CoreVideo> call(Throwable throwable) {
                                return new ArrayList<>();
                            }
                        });
            }
            else {
                // videoParam2 is the originating site; its last path segment selects the token.
                return getBrightcoveVideos(videoParam1, videoParam2)
                    .concatMap(new Func1<List<CoreVideo>, Observable<List<CoreVideo>>>() {

                        @Override
                        public Observable<List<CoreVideo>> call(
                            final List<CoreVideo> coreVideo) {
                            return Observable.just(coreVideo);
                        }
                    })
                    .onErrorReturn(new Func1<Throwable, List<CoreVideo>>() {
                        @Override
                        public List<CoreVideo> call(Throwable throwable) {
                            return new ArrayList<>();
                        }
                    });
            }
        }
        else {
           return Observable.just(new ArrayList<CoreVideo>());
        }
    }


    /**
     * Returns null, not an Observable, so a caller must check the result for null before
     * subscribing.
     */
    @Override
    public Observable<List<CoreItem>> getBreakingNews(final DataSourceModel.DataSource datasource,
                                                      String menuName,
                                                      final RestManagerConfig restManagerConfig) {

        return null;
    }

    /**
     * Copies app mode, the brightcove token URL, the JSON config URL and the killswitch URL into
     * mappingManagerConfig, then returns a new MedleyAPIMapper. Every MappingManager.getInstance
     * call in this class is passed that config.
     */
    @Override
    public CoreAPIMapper newInstance(MappingManagerConfig mappingManagerConfig) {
        this.mappingManagerConfig.setAppMode(mappingManagerConfig.getAppMode());
        this.mappingManagerConfig.setBrightcoveTokenUrl(mappingManagerConfig.getBrightcoveTokenUrl());
        this.mappingManagerConfig.setJsonConfigUrl(mappingManagerConfig.getJsonConfigUrl());
        this.mappingManagerConfig.setKillswitchUrl(mappingManagerConfig.getKillswitchUrl());
        return new MedleyAPIMapper();

    }

    /*
    variation of medley classes
     */
    private String getCoreItemType(String itemClass) {
        // Maps a raw item class by substring, and the first match wins. For example,
        // news.medleystory becomes story, photos.medleygallery becomes photo_gallery,
        // videos.vendorvideo becomes video, and anything else becomes none. Because the story
        // markers are tested first, a class that contains both a story marker and a gallery marker
        // maps to story. A null itemClass throws at the first contains.
        String coreItemClass;

        if (itemClass.contains("apjobs.apstory") ||
                itemClass.contains("news.medleystory") ||
                itemClass.contains("feed_importer.importedfeeditem/") ||
                itemClass.contains("medleyphoto") ||
                itemClass.contains("overrides.myflatpage")) {

            coreItemClass = CoreType.story.toString();

        } else if (itemClass.contains("photos.medleygallery")) {

            coreItemClass = CoreType.photo_gallery.toString();

        } else if (itemClass.contains("videos.vendorvideo")) {

            coreItemClass = CoreType.video.toString();

        } else {

            coreItemClass = CoreType.none.toString();
        }
        return coreItemClass;
    }

    /*
    builds the gallery photos url from the gallery_photos data source and the item guid
     */
    private Observable<Uri> getBaseHomePhotosUri(final CoreItem item) {
        // Waits for the data source map from MappingManager. Every 00000 in the gallery_photos
        // base URL is replaced with the item's guid, so a guid of abc123 turns gallery/00000 into
        // gallery/abc123; without that marker the URL is used unchanged. A missing gallery_photos
        // entry throws inside map and fails the stream.
        return MappingManager.getInstance(mappingManagerConfig).getDataSourceMap()
                .map(new Func1<Map<String, DataSourceModel.DataSource>, Uri>() {
                    @Override
                    public Uri call(Map<String, DataSourceModel.DataSource> stringDataSourceMap) {
                        DataSourceModel.DataSource photoDatasource = stringDataSourceMap.get("gallery_photos");
                        return Uri.parse(new String(photoDatasource.getBaseUrl()).replace("00000", item.getGuid()));
                    }
                });
    }

    /*
    should only be used for mapping medley photos
     */
    private Observable<List<CoreImage>> getMedleyPhotos(final CoreItem item) {
        // Splits the resolved URI into what RestManagerConfig needs: an endpoint built from the
        // scheme and encoded authority with an empty path, the URI path, and a query map built by
        // Utils.buildQueryMap. It then fetches through the overload that takes a config.
        return getBaseHomePhotosUri(item)
                .concatMap(new Func1<Uri, Observable<List<CoreImage>>>() {
                    @Override
                    public Observable<List<CoreImage>> call(Uri uri) {
                        return getMedleyPhotos(
                                RestManagerConfig.getInstance()
                                        .setEndpoint(
                                                MappingManager.buildUrlWithoutQueries(
                                                uri.getScheme(),
                                                        uri.getEncodedAuthority(),
                                                        ""))
                                        .setPath(uri.getPath())
                                        .setQueryMap(
                                                Utils.buildQueryMap(uri)));
                    }
                });
    }

    /*
    will map photos from galleries
     */
    private Observable<CoreItem> addGalleryImages(final CoreItem item) {
        // Only items whose item_class contains Gallery, matched case-sensitively, fetch photos,
        // and the fetched list replaces the item's images. Other items are emitted unchanged.
        // Errors from the photo fetch are not caught here.
        if (item.getItem_class() != null && item.getItem_class().contains("Gallery")) {
            return getMedleyPhotos(item)
                    .concatMap(
                            new Func1<List<CoreImage>, Observable<CoreItem>>() {
                                @Override
                                public Observable<CoreItem> call(
                                        List<CoreImage> coreImages) {

                                    item.setImages(coreImages);

                                    return Observable.just(item);
                                }
                            });
        } else {
            return Observable.just(item);
        }
    }

    /*
    adds brightcove videos to the item; a vendorvideo url needs only the url,
    other urls also need the originating site
     */
    private Observable<CoreItem> addVideos(final CoreItem item, final String realUrl, final String originatingSite) {
        // Picks the lookup the same way getVideos does. On success a non-null list replaces the
        // item's videos; on any error the item is emitted unchanged, so the stream always ends
        // with the item. A null realUrl also passes the item straight through.
        if (realUrl != null) {
            if (realUrl.contains("videos.vendorvideo") ) {
                return getBrightcoveVideos(realUrl)
                        .concatMap(
                                new Func1<List<CoreVideo>, Observable<CoreItem>>() {

                                    @Override
                                    public Observable<CoreItem> call(
                                            final List<CoreVideo> coreVideo) {
                                        if (coreVideo != null) {
                                            item.setVideos(coreVideo);
                                        }

                                        return Observable.just(item);
                                    }
                                })
                        .onErrorReturn(new Func1<Throwable, CoreItem>() {
                            @Override
                            public CoreItem call(Throwable throwable) {
                                return item;
                            }
                        });
            }
            else {
                return getBrightcoveVideos(realUrl, originatingSite)
                    .concatMap(
                        new Func1<List<CoreVideo>, Observable<CoreItem>>() {

                            @Override
                            public Observable<CoreItem> call(
                                final List<CoreVideo> coreVideo) {
                                if (coreVideo != null) {
                                    item.setVideos(coreVideo);
                                }

                                return Observable.just(item);
                            }
                        })
                    .onErrorReturn(new Func1<Throwable, CoreItem>() {
                        @Override
                        public CoreItem call(Throwable throwable) {
                            return item;
                        }
                    });
            }
        } else {
            return Observable.just(item);
        }
    }

    /**
     * Fetches the gallery feed through AlveFenRestApi with the same client setup as getStories.
     * Each entry in the first entity's details.items becomes a CoreImage, with its caption from
     * description and its URL from teaseimage_url, in feed order. An empty entities array, or a
     * null description or teaseimage_url on any entry, throws and fails the stream.
     */
    private Observable<List<CoreImage>> getMedleyPhotos(final RestManagerConfig restManagerConfig) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        httpClient.connectTimeout(5, TimeUnit.MINUTES);

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .baseUrl(restManagerConfig.getEndpoint())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build()
                .create(AlveFenRestApi.class)
                .getStories(
                        restManagerConfig.getPath(),
                        restManagerConfig.getQueryMap())
                .map(new Func1<NewsResponse, List<CoreImage>>() {
                    @Override
                    public List<CoreImage> call(NewsResponse newsResponse) {
                        List<CoreImage> coreImages = new ArrayList<>();


                        for (int i = 0; i < newsResponse.entities[0].details.items.length; i++) {
                            Items items = newsResponse.entities[0].details.items[i];
                            CoreImage image = new CoreImage();
                            image.setCaption(new String(items.description));
                            image.setUrl(new String(items.teaseimage_url));
                            coreImages.add(image);
                        }

                        return coreImages;
                    }
                });
    }

    /*
    resolves a vendorvideo url through its video feed into the brightcove video
     */
    private Observable<List<CoreVideo>> getBrightcoveVideos(String videoUrl) {
        // Returns null instead of an Observable for a null URL; both callers in this class check
        // for null before calling.
        if (videoUrl == null) {
            return null;
        }

        // zip waits for one value from each of three sources: the feed entity for this URL, the
        // token map and the brightcove_url data source. It combines them into either a request URL
        // or null.
        return Observable.zip(
                MappingManager.getInstance(mappingManagerConfig).getBrightcoveVideoFeed(videoUrl),
                MappingManager.getInstance(mappingManagerConfig).getBrightcoveTokens(),
                MappingManager.getInstance(mappingManagerConfig).getDataSource("brightcove_url"),
                new Func3<Entities, Map<String, BrightcoveTokenResponse.BrightcoveTokenItem>, DataSourceModel.DataSource, String>() {
                    @Override
                    public String call(Entities entities,
                                       Map<String, BrightcoveTokenResponse.BrightcoveTokenItem> tokenItemMap,
                                       DataSourceModel.DataSource datasource) {
                        String baseUrl = datasource.getBaseUrl();

                        // Media URLs that mention youtube or photos yield null. Otherwise every
                        // 11111 in the base URL becomes the token keyed by the last path segment
                        // of the originating site, and every 00000 becomes the bctid query
                        // parameter. For example, an originating site ending in /abc uses
                        // tokenItemMap.get("abc").token. A missing token key or a missing bctid
                        // throws NullPointerException.
                        if (entities.media_url.contains("youtube") || entities.media_url.contains("photos")) {
                            return null;
                        } else {
                            Uri uri = Uri.parse(entities.media_url);
                            return baseUrl
                                    .replace("11111", tokenItemMap.get(Uri.parse(
                                            entities.originating_site).getLastPathSegment()).token)
                                    .replace("00000", uri.getQueryParameter("bctid"));
                        }
                    }
                })
                .concatMap(new Func1<String, Observable<? extends List<CoreVideo>>>() {
                    @Override
                    public Observable<? extends List<CoreVideo>> call(String s) {
                        // A null URL from zip becomes an empty list rather than an error.
                        if (s == null) {
                            return Observable.just(new ArrayList<CoreVideo>());
                        } else {
                            return MappingManager.getInstance(mappingManagerConfig).getBrightcoveVideos(s)
                                    .concatMap(new Func1<BrightcoveVideoResponse, Observable<List<CoreVideo>>>() {

                                        @Override
                                        public Observable<List<CoreVideo>> call(BrightcoveVideoResponse response) {
                                            List<CoreVideo> coreVideos = new ArrayList<>();
                                            CoreVideo coreVideo = new CoreVideo();
                                            // Only the full-length rendition's URL is kept, so the
                                            // list always holds exactly one video.
                                            coreVideo.setUrl(new String(response.videoFullLength.url));
                                            coreVideos.add(coreVideo);
                                            return Observable.just(coreVideos);
                                        }
                                    });
                        }
                    }
                });
    }

    /*
    builds the brightcove url from the media url and the token of the originating site
     */
    private Observable<List<CoreVideo>> getBrightcoveVideos(String realUrl, String videoUrl) {
        // Works like the single-argument overload but skips the feed lookup. realUrl already
        // carries the bctid, and videoUrl is the originating site whose last path segment keys the
        // token. Returns null for a null realUrl.
        if (realUrl == null) {
            return null;
        }
        // zip pairs the token map with the brightcove_url data source and produces the request URL
        // once both have arrived.
        return Observable.zip(
                MappingManager.getInstance(mappingManagerConfig).getBrightcoveTokens(),
                MappingManager.getInstance(mappingManagerConfig).getDataSource("brightcove_url"),
                new Func2<Map<String, BrightcoveTokenResponse.BrightcoveTokenItem>, DataSourceModel.DataSource, String>() {
                    @Override
                    public String call(Map<String, BrightcoveTokenResponse.BrightcoveTokenItem> tokenItemMap,
                                       DataSourceModel.DataSource datasource) {
                        String baseUrl = datasource.getBaseUrl();
                        if (realUrl.contains("youtube") || realUrl.contains("photos")) {
                            return null;
                        } else {
                            Uri uri = Uri.parse(realUrl);
                            return baseUrl
                                    .replace("11111", tokenItemMap.get(Uri.parse(
                                            videoUrl).getLastPathSegment()).token)
                                    .replace("00000", uri.getQueryParameter("bctid"));
                        }
                    }
                })
                .concatMap(new Func1<String, Observable<? extends List<CoreVideo>>>() {
                    @Override
                    public Observable<? extends List<CoreVideo>> call(String s) {
                        if (s == null) {
                            return Observable.just(new ArrayList<CoreVideo>());
                        } else {
                            return MappingManager.getInstance(mappingManagerConfig).getBrightcoveVideos(s)
                                    .concatMap(new Func1<BrightcoveVideoResponse, Observable<List<CoreVideo>>>() {

                                        @Override
                                        public Observable<List<CoreVideo>> call(BrightcoveVideoResponse response) {
                                            List<CoreVideo> coreVideos = new ArrayList<>();
                                            CoreVideo coreVideo = new CoreVideo();
                                            coreVideo.setUrl(new String(response.videoFullLength.url));
                                            // A caption URL is set only when captioning is
                                            // present, taken from its first caption source; an
                                            // empty caption source list throws
                                            // IndexOutOfBoundsException.
                                            if(response.captioning != null) {
                                                coreVideo.setCaptionUrl(new String(response.captioning.captionSources.get(0).url));
                                            }
                                            coreVideos.add(coreVideo);
                                            return Observable.just(coreVideos);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * The fragment begins with & rather than ?, so it fits after an existing query string.
     */
    @Override
    public String getCountParameter() {
        return "&count=";
    }

    /**
     * Fixed source key for this mapper.
     */
    @Override
    public String getSource() {
        return "medley";
    }
}
