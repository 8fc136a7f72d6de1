package com.alvefen.news.utils;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvefen.news.entities.core.MMCItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.entity.newsfeed.core.CoreVideo;
import com.alvefen.news.ui.story.header.image.ImageHeaderStoryItem;
import com.alvefen.news.ui.story.header.mmc.MMCStoryItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers that build a story page's header and byline from its CoreItem.
 */
public class StoryUtils {

    private StoryUtils() {
    }

    /**
     * The slides of the multimedia carousel: the story's videos first, then its images. Null when
     * the story has neither, so no carousel header is added.
     */
    public static ArrayList<MMCItem> getMMCItems(CoreItem item) {
        // Videos go before images, so the carousel opens on a video when there is one.
        ArrayList<MMCItem> mmcItems = new ArrayList<>();
        if (item.getVideos() != null) {
            for (CoreVideo video : item.getVideos()) {
                mmcItems.add(new MMCItem(video));
            }
        }
        if (item.getImages() != null) {
            for (CoreImage image : item.getImages()) {
                mmcItems.add(new MMCItem(image));
            }
        }
        // Null rather than an empty list, so callers test for null to decide on the header.
        return mmcItems.isEmpty() ? null : mmcItems;
    }

    public static MMCStoryItem getMMCHeaderStoryItem(CoreItem item, ArrayList<MMCItem> mmcItems, Context context,
                                                     boolean play, boolean displayTooltip, boolean pageVisible) {
        return new MMCStoryItem(item, mmcItems, context, play, displayTooltip, pageVisible);
    }

    /**
     * The URL of the story's first image, or "" when it has none.
     */
    public static String getImageUrl(CoreItem item) {
        if (item.getImages() != null) {
            for (CoreImage image : item.getImages()) {
                // Null images and images without a URL are skipped.
                if (image != null && image.getUrl() != null) {
                    return image.getUrl();
                }
            }
        }
        return "";
    }

    public static ImageHeaderStoryItem getImageHeaderStoryItem(CoreItem item, String imageUrl) {
        return new ImageHeaderStoryItem(item, imageUrl);
    }

    /**
     * The byline's author, "" when the feed gives none.
     */
    public static String getAuthor(CoreItem item) {
        return item.getAuthor() != null ? item.getAuthor() : "";
    }

    /**
     * The publication date in the reader's local time, e.g. "March 5, 2024 3:07 PM" (24-hour when
     * the device uses it). "" when the story has no date that parses.
     */
    public static String getPublishedDate(Context context, CoreItem item) {
        if (item.getPub_date() == null) {
            return "";
        }
        try {
            Date date = NPSourceUtils.tryToParseDate(item.getPub_date());
            // A null context gives the 12-hour form.
            boolean is24Hour = context != null && android.text.format.DateFormat.is24HourFormat(context);
            // Locale.US keeps English month names and AM/PM whatever the device language. The
            // default time zone gives local time. A new instance is made on each call because
            // SimpleDateFormat is not safe to share between threads.
            SimpleDateFormat format = new SimpleDateFormat(is24Hour ? "MMMM d, yyyy HH:mm" : "MMMM d, yyyy h:mm a", Locale.US);
            return format.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The story text is shown larger on tablets; phones keep the default size.
     */
    public static void setStoryFontSize(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        // Tablets are devices whose smallest width is 600 dp or more.
        settings.setTextZoom(Utils.isTablet(context) ? 125 : 100);
    }
}
