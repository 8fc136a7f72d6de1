/*
 * Gson model for one media entry whose JSON keys carry an @ prefix. SerializedName maps each key
 * to a plain field, and the nested media:player object to mediaPlayer. Size, duration and bitrate
 * stay strings; only height and width are parsed as ints.
 */
package com.alvefen.news.network.entity.newsfeed.worldnow;

import com.google.gson.annotations.SerializedName;

public class MediaContent {

    @SerializedName("@url")
    public String url;
    @SerializedName("@fileSize")
    public String fileSize;
    @SerializedName("@type")
    public String type;
    @SerializedName("@medium")
    public String medium;
    @SerializedName("@duration")
    public String duration;
    @SerializedName("@height")
    public int height;
    @SerializedName("@width")
    public int width;
    @SerializedName("@bitrate")
    public String bitrate;
    @SerializedName("media:player")
    public MediaPlayer mediaPlayer;
}
