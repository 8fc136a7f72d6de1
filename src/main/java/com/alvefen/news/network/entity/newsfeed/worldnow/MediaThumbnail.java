/*
 * Gson model holding a thumbnail URL read from the @url key.
 */
package com.alvefen.news.network.entity.newsfeed.worldnow;

import com.google.gson.annotations.SerializedName;

public class MediaThumbnail {

    @SerializedName("@url")
    public String url;
}
