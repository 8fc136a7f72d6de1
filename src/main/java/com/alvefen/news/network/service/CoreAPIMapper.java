package com.alvefen.news.network.service;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;

import java.util.List;

import rx.Observable;

/**
 * A feed mapper: turns one content system's feed (Medley, Methode, WorldNow, Arc) into core items.
 * MappingManager picks the mapper whose getSource() matches a data source's source.
 */
public interface CoreAPIMapper {

    /**
     * Settings shared by every mapper; newInstance copies its argument into it.
     */
    MappingManagerConfig mappingManagerConfig = new MappingManagerConfig();

    /**
     * menuName is the data source name, or a navigation item's title for feeds with headers.
     * restManagerConfig holds the split url.
     */
    Observable<List<CoreItem>> getStories(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig);

    Observable<List<CoreItem>> getBreakingNews(DataSourceModel.DataSource datasource, String menuName, RestManagerConfig restManagerConfig);

    /**
     * A null return makes MappingManager use the item's own videos; getImages works the same way
     * for images.
     */
    Observable<List<CoreVideo>> getVideos(CoreItem coreItem);

    Observable<List<CoreImage>> getImages(CoreItem coreItem);

    CoreAPIMapper newInstance(MappingManagerConfig mappingManagerConfig);

    /**
     * The query fragment that carries the number of items to fetch.
     */
    String getCountParameter();

    /**
     * The data source "source" value this mapper handles.
     */
    String getSource();
}
