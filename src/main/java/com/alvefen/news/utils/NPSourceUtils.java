/*
 * Prepares news feed items for display: sortAndFilterItems keeps only regular articles and orders
 * them newest first, using getSortedByDate, which picks the later of an item's update and
 * publication timestamps and parses each through tryToParseDate. loadImageForItemAndResizeViews
 * loads an item image with Universal Image Loader and sizes the image view and any companion views
 * to a 16:9 band across the screen width. All methods are static and share no state.
 */
package com.alvefen.news.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Basic utils for News Source Item
 */
public class NPSourceUtils {

    /*
    *  Drops header, ad and premium items as well as items without an item class,
    *  then orders the rest newest first.
    * */
    public static List<CoreItem> sortAndFilterItems (List<CoreItem> items ) {
        List<CoreItem> filteredItems = new ArrayList<>();
        // An item is dropped if its full text is exactly the header or ad marker, if it is
        // premium, or if it has no item class; a new list is returned and the input list is not
        // reordered.
        for (CoreItem item : items) { if (!isHeaderItem(item) && !isAdItem(item) && item.isPremiumArticle() == false   && item.getItem_class() != null ) filteredItems.add(item); }

        // Sorting is ascending by getSortedByDate and then reversed, giving newest first. An item
        // with no parsable date sorts before every dated item, so it ends up after them all.
        Collections.sort(filteredItems, new Comparator<CoreItem>() {
            @Override
            public int compare(CoreItem item1, CoreItem item2) {
                // A ParseException leaves the date null rather than aborting the sort, including
                // the one getSortedByDate throws when an item has neither date.
                Date date1 = null;
                Date date2 = null;
                try {
                    // Compare dates of items
                    date1 = getSortedByDate(item1);
                } catch (ParseException e) {
                    // Handle parse exceptions if any
                }
                try {
                    date2 = getSortedByDate(item2);
                } catch (ParseException e) {
                    // Handle parse exceptions if any
                }
                if (date1 == null) {
                    return date2 == null ? 0 : -1;
                }
                if (date2 == null) {
                    return 1;
                }
                return date1.compareTo(date2);
            }
        });
        Collections.reverse(filteredItems);

        return filteredItems;
    }

    /**
     * Markers are matched by exact, case-sensitive equality of the full text; a null full text
     * counts as no marker.
     */
    private static boolean isHeaderItem (final CoreItem element) {
        if (element.getFull_text() == null) { return false; }
        return  element.getFull_text().equals("**HEADER**");
    }

    private static boolean isAdItem (final CoreItem element) {
        if (element.getFull_text() == null) { return false; }
        return  element.getFull_text().equals("**AD**");
    }

    public static void loadImageForItemAndResizeViews(final Context context, final boolean isPortraitImage, final String strImagePath, final ImageView imageView, List<View> listViewToResize){

        // Images are cached in memory and on disk and decoded as RGB_565; a placeholder shows
        // while loading, while an empty URI or a failed load shows nothing.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer (100))
                .showImageOnLoading(R.drawable.image_placeholder)
                .showImageForEmptyUri(null)
                .showImageOnFail(null)
                .build();

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int screenWidth = size.x;

        // Height of a 16:9 band across the screen width; the division is done in integers before
        // multiplying, so a 1080-pixel screen gives 1080/16 = 67, times 9 = 603 pixels rather than
        // 607.5.
        float heightForLandScapeImage = (screenWidth/16) * 9.0F ;

        // The view starts in the landscape look whatever scaling it held before; onLoadingComplete
        // later switches portrait images to FIT_CENTER on a light gray background.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        if(strImagePath!=null && strImagePath.length()>0){

            // Paths containing /img are rewritten to a thumbnail service URL whose path carries
            // the computed height followed by everything from /img on, and only these images get
            // the fixed height and portrait styling; any other path loads as given with the view's
            // height untouched.
            if(strImagePath.indexOf("/img")!=-1) {

                ImageLoader.getInstance().displayImage("http://media.news-images.example/shared/lt/lt_cache/thumbnail/"+(int)heightForLandScapeImage+strImagePath.substring(strImagePath.indexOf("/img")),imageView, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        if(!isPortraitImage) {

                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                        } else {

                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            imageView.setBackgroundColor(context.getResources().getColor(R.color.light_gray_image_background));
                        }
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // Applied as soon as the request is started, so the height holds whether the load
                // later succeeds, fails or is cancelled.
                imageView.getLayoutParams().height = (int)heightForLandScapeImage;
            } else {
                ImageLoader.getInstance().displayImage(strImagePath,imageView, options);
            }
        }

        // Companion views get the same band height whether or not an image was requested,
        // including when the path is null or empty.
        if(listViewToResize!=null) {
            Iterator<View> iterator = listViewToResize.iterator();
            while (iterator.hasNext()) {
                iterator.next().getLayoutParams().height = (int)heightForLandScapeImage;
            }
        }
    }


    /**
     * If both timestamps exist the later one wins, for example an update at 12:00 beats a
     * publication at 09:00 the same day; with only one present it is used alone, and with neither
     * a ParseException is thrown. A string that fails to parse also propagates its ParseException
     * to the caller.
     */
    public static Date getSortedByDate(final CoreItem item) throws ParseException {
        if (item.getContent_updated() != null && item.getPub_date() != null) {
            // if both not null then either return the newest or the larger value
            Date updated;
            Date published;
            updated = tryToParseDate(item.getContent_updated());
            published = tryToParseDate(item.getPub_date());
            if (updated.equals(published)) {
                return updated;
            }if (updated.after(published)) {
                return updated;
            } else {
                return published;
            }
        } else if (item.getPub_date() != null) {
            return tryToParseDate(item.getPub_date());
        } else if (item.getContent_updated() != null) {
            return tryToParseDate(item.getContent_updated());
        } else {
            throw new ParseException("No Date to parse", 0);
        }
    }

    /**
     * Tries the form without fractional seconds first, then the one with milliseconds; if both
     * fail, the second format's ParseException reaches the caller. Both read the string as GMT,
     * and since SimpleDateFormat instances are not thread-safe, creating them per call shares none
     * between callers.
     */
    public static Date tryToParseDate(final String dateString) throws ParseException {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); // if date is in milliseconds
        sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
        sdf2.setTimeZone(TimeZone.getTimeZone("GMT"));

        Date parsedDate;
        try {
            parsedDate = sdf1.parse(dateString);
        } catch (ParseException pe) {
            parsedDate = sdf2.parse(dateString);
        }
        return parsedDate;
    }
}
