package com.alvefen.news.network.entity.newsfeed.core;

import java.util.List;

/**
 * A video of a core item: the playable url (or the DAI url of a live stream), its captions, image
 * and streams.
 */
public class CoreVideo {

    public String url;
    public String captionUrl;
    public String provider_id;
    /**
     * Set for a live stream, whose playable url is this DAI url rather than url.
     */
    public String daiUrl;
    public String title;
    public CoreImage image;
    /**
     * The renditions of the video. The list starts null, and nothing here replaces that with an
     * empty list.
     */
    public List<Stream> streams;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCaptionUrl() {
        return captionUrl;
    }

    public void setCaptionUrl(String captionUrl) {
        this.captionUrl = captionUrl;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getDaiUrl() {
        return daiUrl;
    }

    public String getTitle() {
        return title;
    }

    public CoreImage getImage() {
        return image;
    }

    public List<Stream> getStreams() {
        return streams;
    }
}
