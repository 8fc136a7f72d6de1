/*
 * Turns WorldNow RSS feeds into CoreItems and looks up a story's photo gallery. getStories fetches
 * the feed, emits the channel's items one at a time, maps each one to a CoreItem (link, text,
 * title, date, guid, type, images, author, videos) and collects them back into a single list. Gson
 * parses many RSS elements into loosely typed fields, which arrive either as one LinkedTreeMap or
 * as an ArrayList of them, so most steps branch on that. getImages works on an item whose guid
 * came from storyId: getWorldNowGalleryUri puts the guid into the "gallery_photos" datasource URL,
 * getWorldNowGalleryImages fetches that feed, and its entries are decoded into CoreImages.
 */
package com.alvefen.news.network.service.worldnow;

import android.net.Uri;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.network.entity.newsfeed.worldnow.GalleryRssNewsResult;
import com.alvefen.news.network.entity.newsfeed.worldnow.Item;
import com.alvefen.news.network.service.CoreAPIMapper;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.network.service.MappingManagerConfig;
import com.alvefen.news.network.service.RestManagerConfig;
import com.alvefen.news.network.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

public class WorldNowAPIMapper implements CoreAPIMapper {

    public Observable<List<CoreItem>> getStories(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig) {

        // A new client is built per call, with full-body logging and five-minute connect, read and
        // write timeouts.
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
        WorldNowRestApi worldNowApi = retrofit.create(WorldNowRestApi.class);

        // The first concatMap emits each rss.channel.item in feed order. The second maps each one
        // to exactly one CoreItem. toList emits a single list once the feed completes.
        return worldNowApi.getStories(restManagerConfig.getQueryMap()).concatMap(rssNewsResult ->
                Observable.from(rssNewsResult.rss.channel.item)).concatMap(item -> {
            CoreItem coreItem = new CoreItem();
            // new String(...) throws on null, so the datasource must supply source, base URL, name
            // and ad tag.
            coreItem.setDatasource_source(new String(datasource.getSource()));
            coreItem.setDatasource_url(new String(datasource.getBaseUrl()));
            coreItem.setDatasource_name(new String(datasource.getName()));
            coreItem.setAd_tag(new String(datasource.getAdTag()));
            coreItem.getExtra().put("menu_name", menuName);
            // Videos are taken from the feed item itself below, so the item is not flagged for a
            // separate video lookup.
            coreItem.setShouldGetVideos(false);
            // set canonical_url

            String canonical_url = new String();
            // link may be a list, in which case its first entry is used, or a single string. Any
            // other type leaves the canonical URL empty.
            if(item.link instanceof ArrayList) {
                canonical_url = ((ArrayList<String>) item.link).get(0);
            }
            if(item.link instanceof String) canonical_url = ((String) item.link);
            coreItem.setCanonical_url(canonical_url);
            // set full_text

            String full_text = new String();
            full_text = (item.description != null) ? item.description : "";
            // A dateline is put before the description with one space. For example, dateline
            // "CITY" and description "Text" give "CITY Text".
            if(item.datelines != null) {
                full_text = item.datelines.dateline + " " + full_text;
            }
            coreItem.setFull_text(full_text);
            // set title

            String title = new String();
            title = (item.title != null) ? item.title : "";
            coreItem.setTitle(title);
            // set published_date

            String published_date = new String();
            // pubDate is copied as-is and may be null.
            published_date = item.pubDate;
            coreItem.setPub_date(published_date);
            // set guid

            String guid = new String();
            // A missing storyId leaves the guid "" and the item is not flagged for a gallery
            // lookup below.
            guid = (item.storyId != null) ? item.storyId : "";
            coreItem.setGuid(guid);
            // set item_class

            coreItem.setItem_class(getCoreItemType(item, datasource));
            // set images

            CoreImage coreImage = new CoreImage();
            String image_url = (item.enclosure != null) ? item.enclosure.url : "";

            // mediaThumbnail wins when present: for a list, the first entry's "@url" is used; for
            // a single map, its own "@url". With no thumbnail, the enclosure URL is used, and ""
            // if there is no enclosure either.
            String media_url = (item.mediaThumbnail != null) ? (item.mediaThumbnail instanceof ArrayList) ? (String) ((LinkedTreeMap) ((ArrayList) item.mediaThumbnail).get(0)).get("@url") : (String) ((LinkedTreeMap) item.mediaThumbnail).get("@url") : image_url;
            coreImage.setUrl(media_url);
            ArrayList<CoreImage> coreImages = new ArrayList<>();
            coreImages.add(coreImage);
            // This one-image list is replaced when the item has body images.
            coreItem.setImages(coreImages);
            // set author

            String author = new String();
            // The author is the source element's text, or "" when there is no source.
            author = (item.source != null) ? item.source.text : "";
            coreItem.setAuthor(author);
            // set body_images

            if(item.bodyImages != null) {
                ArrayList<CoreImage> coreBodyImages = new ArrayList<>();
                // bodyImage is either a list of maps or one map. Each map gives its "wn:filename"
                // as the URL and, when "wn:caption" exists, the "#cdata-section" inside it as the
                // caption.
                if(item.bodyImages.bodyImage instanceof ArrayList) {
                    ArrayList<Object> itmImages = (ArrayList<Object>) item.bodyImages.bodyImage;
                    for(int i = 0; i < ((ArrayList) item.bodyImages.bodyImage).size(); i++) {
                        CoreImage coreImage_ = new CoreImage();
                        String coreImageUrl = ((String) ((LinkedTreeMap)itmImages.get(i)).get("wn:filename"));
                        coreImage_.setUrl(new String(coreImageUrl));
                        if(((LinkedTreeMap)itmImages.get(i)).get("wn:caption") != null) {
                            String coreImageCaption = (String) ((LinkedTreeMap)((LinkedTreeMap)itmImages.get(i)).get("wn:caption")).get("#cdata-section");
                            coreImage_.setCaption(new String(coreImageCaption));
                        }
                        coreBodyImages.add(coreImage_);
                    }
                }else{
                    CoreImage coreImage_ = new CoreImage();
                    LinkedTreeMap itmImage = (LinkedTreeMap) item.bodyImages.bodyImage;
                    String coreImageUrl = ((String) itmImage.get("wn:filename"));
                    coreImage_.setUrl(new String(coreImageUrl));
                    if(itmImage.get("wn:caption") != null) {
                        String coreImageCaption = (String) ((LinkedTreeMap)itmImage.get("wn:caption")).get("#cdata-section");
                        coreImage_.setCaption(new String(coreImageCaption));
                    }
                    coreBodyImages.add(coreImage_);
                }
                // Body images replace the thumbnail list built above rather than adding to it.
                coreItem.setImages(coreBodyImages);
            }
            // mark the item for gallery image lookup

            if(item.storyId != null) {
                 coreItem.setGuid(new String(item.storyId));
                // This flag, together with the guid, is what getImages relies on to build the
                // gallery URL.
                coreItem.setShouldGetImages(true);
            }
            // extract videos from story

            if(item.surfaceable != null) {
                String featureVideo = null;
                // For a list of features, each one that has an "item" overwrites featureVideo, so
                // the last such feature's URL is kept. Inside a media:content list, only the first
                // entry's "@url" is taken.
                if(item.surfaceable.features instanceof ArrayList) {
                    ArrayList<Object> itmFeatures = (ArrayList<Object>) item.surfaceable.features;
                    for(int i = 0; i < itmFeatures.size(); i++) {
                        if(((LinkedTreeMap)itmFeatures.get(i)).get("item") != null) {
                            LinkedTreeMap mediaGroup = (LinkedTreeMap) (((LinkedTreeMap) ((LinkedTreeMap) itmFeatures.get(i)).get("item")).get("media:group"));
                            if(mediaGroup.get("media:content") instanceof ArrayList) {
                                ArrayList<Object> featureVideos = (ArrayList<Object>) mediaGroup.get("media:content");
                                featureVideo = new String(((String) ((LinkedTreeMap)featureVideos.get(0)).get("@url")));
                            }else{
                                LinkedTreeMap itmFeatureVideo = (LinkedTreeMap) mediaGroup.get("media:content");
                                featureVideo = new String(((String) itmFeatureVideo.get("@url")));
                            }
                        }
                    }
                }else{
                    LinkedTreeMap itmFeature = (LinkedTreeMap) item.surfaceable.features;
                    if(itmFeature.get("item") != null) {
                        LinkedTreeMap mediaGroup = (LinkedTreeMap) (((LinkedTreeMap) itmFeature.get("item")).get("media:group"));
                        if(mediaGroup.get("media:content") instanceof ArrayList) {
                            ArrayList<Object> featureVideos = (ArrayList<Object>) mediaGroup.get("media:content");
                            featureVideo = new String(((String) ((LinkedTreeMap)featureVideos.get(0)).get("@url")));
                        }else{
                            LinkedTreeMap itmFeatureVideo = (LinkedTreeMap) mediaGroup.get("media:content");
                            featureVideo = new String(((String) itmFeatureVideo.get("@url")));
                        }
                    }
                }
                // A CoreVideo is added whenever surfaceable exists, even if no feature had an
                // "item" and the URL stays null.
                CoreVideo coreVideo = new CoreVideo();
                coreVideo.setUrl(featureVideo);
                coreItem.getVideos().add(coreVideo);
            }
            // extract media:group video from story

            if(item.mediaGroup != null) {
                CoreVideo coreVideo = new CoreVideo();
                // In a list, the first entry whose "@type" is "video/mp4" is used and the loop
                // stops. If no entry matches, no video is added. Each entry must carry "@type",
                // because equals is called on it.
                if(item.mediaGroup.mediaContent instanceof ArrayList) {
                    ArrayList<LinkedTreeMap<String,String>> mediaContents = (ArrayList<LinkedTreeMap<String, String>>) item.mediaGroup.mediaContent;
                    Iterator<LinkedTreeMap<String, String>> it = mediaContents.iterator();
                    while (it.hasNext()) {
                        LinkedTreeMap<String, String> content = it.next();
                        if (content.get("@type").equals("video/mp4")) {
                            coreVideo.setUrl(content.get("@url"));
                            coreItem.getVideos().add(coreVideo);
                            break;
                        }
                    }
                }else {
                    LinkedTreeMap<String,String> mediaContent = (LinkedTreeMap<String, String>) item.mediaGroup.mediaContent;
                    // A single media:content entry is added only when it is "video/mp4".
                    if (mediaContent.get("@type").equals("video/mp4")) {
                        coreVideo.setUrl(mediaContent.get("@url"));
                        coreItem.getVideos().add(coreVideo);
                    }
                }
            }
            return Observable.just(coreItem);
        }).toList();
    }

    public Observable<List<CoreItem>> getBreakingNews(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig) {
        return null;
    }

    public Observable<List<CoreVideo>> getVideos(CoreItem coreItem) {
        return null;
    }

    public Observable<List<CoreImage>> getImages(CoreItem coreItem) {
        return getWorldNowGalleryUri(coreItem).concatMap(
                        worldNowgalleryUri -> {
                            try {
                                return getWorldNowGalleryImages("http://"+worldNowgalleryUri.getEncodedAuthority()+worldNowgalleryUri.getPath(),Utils.getPathMap(Utils.splitQuery(new URL(worldNowgalleryUri.toString()))));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        return null;
                }).concatMap(galleryRssNewsResult -> {
            ArrayList<CoreImage> coreImages = new ArrayList<>();

            if (galleryRssNewsResult.rss.channel.item == null) return null;
            // item may be a list of maps or a single map. In the list case, only the first item
            // that carries "wn:images" is used.
            if (galleryRssNewsResult.rss.channel.item instanceof ArrayList) {
                LinkedTreeMap<String, Object> imgObject = null;
                ArrayList<LinkedTreeMap<String, Object>> itms = (ArrayList<LinkedTreeMap<String, Object>>) galleryRssNewsResult.rss.channel.item;
                for(int i = 0; i < itms.size(); i++) {
                    if(itms.get(i).get("wn:images") != null) {
                        imgObject = (LinkedTreeMap<String, Object>) itms.get(i).get("wn:images");
                        break;
                    }
                }
                if(imgObject == null) return null;
                if (imgObject.get("wn:image") instanceof ArrayList) {
                    ArrayList<Object> itmImages = (ArrayList<Object>) imgObject.get("wn:image");

                    for (int img = 0; img < itmImages.size(); img++) {
                        CoreImage coreImage = new CoreImage();
                        String coreImageUrl = null;

                        try {
                            // URL and caption are percent-decoded as UTF-8; for example, "a%20b"
                            // becomes "a b". A missing caption becomes "". An encoding exception
                            // skips only that image.
                            coreImageUrl = URLDecoder.decode(((String) ((LinkedTreeMap) itmImages.get(img)).get("wn:url")), "UTF-8");
                            coreImage.setUrl(new String(coreImageUrl));
                            coreImage.setCaption(((LinkedTreeMap) itmImages.get(img)).get("wn:caption") == null ? new String(""): new String(URLDecoder.decode(((String) ((LinkedTreeMap) itmImages.get(img)).get("wn:caption")), "UTF-8")));
                            coreImages.add(coreImage);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    // A single "wn:image" map follows the same URL and caption rules as each list
                    // entry.
                    LinkedTreeMap itmImage = (LinkedTreeMap) imgObject.get("wn:image");
                    CoreImage coreImage = new CoreImage();
                    try {
                        coreImage.setUrl(new String(URLDecoder.decode(((String) itmImage.get("wn:url")), "UTF-8")));
                        coreImage.setCaption(itmImage.get("wn:caption") == null ? new String(""): new String(URLDecoder.decode(((String) itmImage.get("wn:caption")), "UTF-8")));
                        coreImages.add(coreImage);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                LinkedTreeMap<String, Object> imgObject = null;
                // With one channel item, its "wn:images" is read directly. The image handling
                // below repeats the list case.
                imgObject = (LinkedTreeMap<String, Object>) ((LinkedTreeMap<String, Object>) galleryRssNewsResult.rss.channel.item).get("wn:images");
                if(imgObject == null) return null;
                if (imgObject.get("wn:image") instanceof ArrayList) {
                    ArrayList<Object> itmImages = (ArrayList<Object>) imgObject.get("wn:image");

                    for (int img = 0; img < itmImages.size(); img++) {
                        CoreImage coreImage = new CoreImage();
                        String coreImageUrl = null;

                        try {
                            coreImageUrl = URLDecoder.decode(((String) ((LinkedTreeMap) itmImages.get(img)).get("wn:url")), "UTF-8");
                            coreImage.setUrl(new String(coreImageUrl));
                            coreImage.setCaption(((LinkedTreeMap) itmImages.get(img)).get("wn:caption") == null ? new String(""): new String(URLDecoder.decode(((String) ((LinkedTreeMap) itmImages.get(img)).get("wn:caption")), "UTF-8")));
                            coreImages.add(coreImage);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    LinkedTreeMap itmImage = (LinkedTreeMap) imgObject.get("wn:image");
                    CoreImage coreImage = new CoreImage();
                    try {
                        coreImage.setUrl(new String(URLDecoder.decode(((String) itmImage.get("wn:url")), "UTF-8")));
                        coreImage.setCaption(itmImage.get("wn:caption") == null ? new String(""): new String(URLDecoder.decode(((String) itmImage.get("wn:caption")), "UTF-8")));
                        coreImages.add(coreImage);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            // All decoded images for the gallery are emitted together as one list.
            return Observable.just(coreImages);
        });
    }

    public CoreAPIMapper newInstance(MappingManagerConfig config) {
        mappingManagerConfig.setAppMode(config.getAppMode());
        mappingManagerConfig.setBrightcoveTokenUrl(config.getBrightcoveTokenUrl());
        mappingManagerConfig.setJsonConfigUrl(config.getJsonConfigUrl());
        mappingManagerConfig.setKillswitchUrl(config.getKillswitchUrl());
        return new WorldNowAPIMapper();
    }

    /**
     * A "photo_json_feed" datasource always gives a photo gallery. Otherwise video content wins,
     * then "utilityblock" maps to none, and everything else, including a null featureType, is a
     * story.
     */
    private String getCoreItemType(Item worldNowItem, DataSourceModel.DataSource datasource) {

        if(datasource.getType().equals("photo_json_feed")) {
            return CoreType.photo_gallery.toString();
        }

        // The presence of surfaceable or mediaGroup alone makes the item a video, the same test
        // getStories uses to decide whether to add videos.
        if (worldNowItem.surfaceable != null || worldNowItem.mediaGroup != null) {
            return CoreType.video.toString();
        }else if("utilityblock".equals(worldNowItem.featureType)) {
            return CoreType.none.toString();
        }else{
            return CoreType.story.toString();
        }
    }

    private Observable<Uri> getWorldNowGalleryUri(CoreItem coreItem) {
        // The datasource map comes from the MappingManager instance built with
        // mappingManagerConfig, and must contain "gallery_photos".
        return MappingManager.getInstance(mappingManagerConfig).getDataSourceMap().map(dataSourceMap -> {

            String galleryUri = new String(dataSourceMap.get("gallery_photos").getBaseUrl());
            galleryUri = galleryUri.replace("00000", coreItem.getGuid());
            return Uri.parse(galleryUri);
        });
    }

    /**
     * realm becomes the Retrofit base URL and queryMap is sent as the query. The client settings
     * match getStories.
     */
    private Observable<GalleryRssNewsResult> getWorldNowGalleryImages(String realm, Map<String, String> queryMap) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(loggingInterceptor);
        httpClient.connectTimeout(5, TimeUnit.MINUTES);
        httpClient.readTimeout(5, TimeUnit.MINUTES);
        httpClient.writeTimeout(5, TimeUnit.MINUTES);
        Gson gson = new GsonBuilder().setLenient().create();

        retrofit2.Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(realm)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient.build())
                .build();
        // prepare call in Retrofit 2.0
        WorldNowRestApi worldNowApi = retrofit.create(WorldNowRestApi.class);
        return worldNowApi.getImages(queryMap);
    }

    public String getSource() {
        // Identifies this mapper's source, next to "lakana" for the Methode mapper.
        return "worldnow";
    }

    public String getCountParameter(){
        // Unlike the Methode mapper's bare name "nbRows", this is a query fragment with a leading
        // "&" and a trailing "=".
        return "&num-results=";
    }
}
