/*
 * Gson model that reads a player's @url key into url.
 */
package com.alvefen.news.network.entity.newsfeed.worldnow;

import com.google.gson.annotations.SerializedName;

public class MediaPlayer {

    @SerializedName("@url")
    String url;
}
