/*
 * Checks the selection factories and reads each result back through its getters: two on-demand
 * video selections, one with a caption URL and one without, a live video selection, and a news
 * selection built from a fixed-size list.
 */
package com.alvefen.news.entities.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class SelectionTest {

    @Test
    public void videoSelectionFactoriesTellOnDemandFromLive() {
        // Five-argument factory: the test expects no caption URL, not live, and the last flag read
        // back as the breaking-news flag.
        VideoSelection vod = VideoSelection.newInstance("u1", "T", false, null, true);
        // The sixth argument comes back as the caption URL, and the third flag and the key come
        // back as the Brightcove flag and token key.
        VideoSelection withCaptions = VideoSelection.newInstance("u2", "T", true, "key", false, "c.vtt");
        VideoSelection live = VideoSelection.newLiveInstance("u3", "Live", false, null, false, null);

        assertFalse(vod.getIsLive());
        assertEquals("u1", vod.getUrl());
        assertTrue(vod.isBreakingNewsVideo());
        assertNull(vod.getCaptionUrl());
        assertFalse(withCaptions.getIsLive());
        assertTrue(withCaptions.isBrightcove());
        assertEquals("key", withCaptions.getBrightcoveTokenKey());
        assertEquals("c.vtt", withCaptions.getCaptionUrl());
        assertTrue(live.getIsLive());
        assertEquals("Live", live.getVideoTitle());
        assertFalse(live.isAutoPlay());
    }

    @Test
    public void newsSelectionTakesAnyListAsLinkedList() {
        // Arrays.asList gives a fixed-size list; the test expects the factory to accept it and
        // keep both items.
        List<CoreItem> items = Arrays.asList(new CoreItem(), new CoreItem());

        NewsSelection selection = NewsSelection.newInstance(1, items, false, null, "topstories", "ad");

        assertEquals(2, selection.getNewsItems().size());
        assertEquals(1, selection.getIndex());
        assertFalse(selection.goFullPVP);
    }
}
