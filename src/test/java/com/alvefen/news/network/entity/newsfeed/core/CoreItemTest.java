/*
 * Checks that a CoreItem filled through its setters keeps its title, flags, topics, extra map,
 * videos and images through a Gson toJson/fromJson round trip. It also checks that an item parsed
 * from JSON holding only a title and text already has the empty collections and defaults that the
 * feed mappers write into.
 */
package com.alvefen.news.network.entity.newsfeed.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CoreItemTest {

    @Test
    public void survivesGsonRoundTripBetweenScreens() {
        CoreItem item = new CoreItem();
        item.setTitle("Storm");
        item.setCanonical_url("https://example.test/storm");
        item.setItem_class("story");
        item.setPremiumArticle(true);
        item.setTopics(Arrays.asList("weather"));
        // getExtra and getVideos return live collections on a new item, so entries are added in
        // place rather than through setters.
        item.getExtra().put("menu_name", "Local");
        CoreVideo video = new CoreVideo();
        video.setUrl("https://example.test/v.m3u8");
        item.getVideos().add(video);
        CoreImage image = new CoreImage();
        image.setUrl("https://example.test/i.jpg");
        item.setImages(new ArrayList<>(Arrays.asList(image)));

        // Separate Gson instances are used for writing and reading, so only the JSON text carries
        // state between them.
        CoreItem copy = new Gson().fromJson(new Gson().toJson(item), CoreItem.class);

        assertEquals("Storm", copy.getTitle());
        // Read as the field directly, not through a getter.
        assertEquals("https://example.test/storm", copy.canonical_url);
        assertEquals("story", copy.getItem_class());
        assertTrue(copy.isPremiumArticle());
        assertEquals("weather", copy.getTopics().get(0));
        assertEquals("Local", copy.getExtra().get("menu_name"));
        assertEquals("https://example.test/v.m3u8", copy.getVideos().get(0).getUrl());
        assertEquals("https://example.test/i.jpg", copy.getImages().get(0).getUrl());
    }

    @Test
    public void feedItemWithoutOptionalKeysIsReadyForTheMappers() {
        // Methode items are parsed straight into CoreItem; the mapper then writes into extra.
        CoreItem item = new Gson().fromJson("{\"title\":\"A\",\"full_text\":\"**AD**\"}", CoreItem.class);

        // This put must not throw: extra exists even though the JSON had no such key.
        item.getExtra().put("source", "lakana");
        assertTrue(item.getVideos().isEmpty());
        // The premium flag defaults to false when the key is absent.
        assertFalse(item.isPremiumArticle());
        assertEquals("**AD**", item.getFull_text());
    }
}
