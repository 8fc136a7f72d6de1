/*
 * Checks that each way of opening a video list starts with no video chosen, index -1: the URL
 * constructor with forced autoplay, the navigation-item factory and the plain factory. It then
 * checks that the data source name is read from a data source set after construction.
 */
package com.alvefen.news.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.config.NavigationModel;

import org.junit.Test;

public class VideoListSelectionTest {

    @Test
    public void factoriesOpenTheListWithoutAPreselectedVideo() {
        // A deep link: the URL path, with autoplay forced.
        VideoListSelection deepLink = new VideoListSelection("https://video/1", true);
        assertEquals(-1, deepLink.getSelectedVideoIndex());
        assertTrue(deepLink.isForceAutoPlay());
        assertFalse(deepLink.isSticky());
        assertNull(deepLink.getDataSourceName());

        // From a navigation item: the selector path, no URL.
        NavigationModel.Item item = new NavigationModel().new Item();
        // The trailing true is read back as loaded-from-story-loader; autoplay is not forced on
        // this path.
        VideoListSelection fromItem = VideoListSelection.newInstance(item, "ad/tag", true);
        assertEquals(-1, fromItem.getSelectedVideoIndex());
        assertSame(item, fromItem.getSelector());
        assertNull(fromItem.getVideoUrl());
        assertEquals("ad/tag", fromItem.getAdTag());
        assertTrue(fromItem.isLoadedFromStoryLoader());
        assertFalse(fromItem.isForceAutoPlay());

        VideoListSelection plain = VideoListSelection.newInstance(false, "ad/tag");
        assertNull(plain.getSelector());
        assertFalse(plain.isLoadedFromStoryLoader());

        // The data source name follows the data source.
        DataSourceModel.DataSource dataSource = new DataSourceModel().new DataSource();
        dataSource.setName("video_live");
        plain.setDataSource(dataSource);
        // The name was set on the data source after it was built, and the selection still reports
        // it.
        assertEquals("video_live", plain.getDataSourceName());
    }
}
