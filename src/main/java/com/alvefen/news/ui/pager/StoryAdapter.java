/*
 * Turns the stories, weather cities or gallery images it is given into android.app fragment pages
 * for a ViewPager. getItem builds each page lazily and caches it in the holder for the current
 * fragmentType. The pager calls startUpdate first. instantiateItem and destroyItem then queue adds
 * and removes on one shared FragmentTransaction, setPrimaryItem marks the page on screen, and
 * finishUpdate commits that transaction and runs it at once. destroyItem also empties the page's
 * holder slot, so getItem builds a fresh fragment the next time that position is needed.
 */
package com.alvefen.news.ui.pager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.gallery.EndGalleryCallback;
import com.alvefen.news.ui.gallery.GalleryFragment;
import com.alvefen.news.ui.settings.city.ZipCodeUIModel;
import com.alvefen.news.ui.story.SuperStoryFragment;
import com.alvefen.news.ui.weather.DailyWeatherFragment;
import com.alvefen.news.ui.weather.HourlyWeatherFragment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pager adapter over platform (android.app) fragments, in one of three modes chosen by the
 * constructor: a story list (one SuperStoryFragment per story), the weather cities (a daily or an
 * hourly weather page per city, switched with setFragmentType) or a single gallery. Pages are
 * added to the pager in one transaction per update, as FragmentStatePagerAdapter does, and the
 * created fragments are kept in the public holders that PagerFragment reads.
 */
public class StoryAdapter extends PagerAdapter {

    /**
     * The constructors set only STORY, PHOTO and WEATHER_DAILY, and setFragmentType can set any
     * value. getCount returns 0 for RADAR and WEB, while getItem treats every value other than
     * STORY, PHOTO and WEATHER_HOURLY as a daily weather page.
     */
    public enum FRAGMENT_TYPE {STORY, PHOTO, WEATHER_DAILY, WEATHER_HOURLY, RADAR, WEB}

    private final FragmentManager fragmentManager;
    private final Context context;
    /**
     * Shared by instantiateItem and destroyItem from startUpdate until finishUpdate commits it;
     * null while nothing is queued.
     */
    private FragmentTransaction curTransaction = null;
    /**
     * Kept so that setPrimaryItem can switch the old page's menu and visible hint off when another
     * page becomes primary.
     */
    private Fragment currentPrimaryItem = null;
    /** Pages added to curTransaction and not committed yet (PagerFragment instantiates the opening page itself). */
    private final List<Fragment> pendingAdds = new ArrayList<>();
    private FRAGMENT_TYPE fragmentType;
    private String adTag;
    private boolean hasImage;

    /** Position of the page the user is on (or tapped, before the pager opens). */
    public int clickedItem = 0;
    /**
     * Each holder is indexed by pager position, and a null slot means the page has not been built
     * yet or was destroyed.
     */
    public SuperStoryFragment[] storyHolder;
    public DailyWeatherFragment[] weatherDailyHolder;
    public HourlyWeatherFragment[] weatherHourlyHolder;
    public GalleryFragment galleryFragment;
    public List<CoreItem> coreItems;

    private List<ZipCodeUIModel> zipCodes;

    private ArrayList<CoreImage> images;
    private String galleryTitle;
    private String publishDate;
    private String category;
    private CoreItem galleryItem;
    private EndGalleryCallback endGalleryCallback;

    /**
     * Story mode: one page per story of items.
     */
    public StoryAdapter(FragmentManager fm, Context context, LinkedList<CoreItem> items, boolean hasImage, String adTag, String clickedTitle) {
        this.fragmentManager = fm;
        this.context = context;
        this.fragmentType = FRAGMENT_TYPE.STORY;
        this.coreItems = items;
        this.hasImage = hasImage;
        this.adTag = adTag;
        // The length is fixed here, so in story mode getCount stays at the size of items at
        // construction. A null list gives a count of zero.
        this.storyHolder = new SuperStoryFragment[items != null ? items.size() : 0];
    }

    /**
     * Weather mode: one page per city, daily pages first.
     */
    public StoryAdapter(FragmentManager fm, Context context, List<?> zipCodeList, String adTag, String title, String category) {
        this.fragmentManager = fm;
        this.context = context;
        this.fragmentType = FRAGMENT_TYPE.WEATHER_DAILY;
        this.zipCodes = new ArrayList<>();
        if (zipCodeList != null) {
            // Copies into a new list, casting each element. An element that is not a
            // ZipCodeUIModel throws ClassCastException here.
            for (Object zipCode : zipCodeList) {
                zipCodes.add((ZipCodeUIModel) zipCode);
            }
        }
        this.adTag = adTag;
        // Both weather holders get one slot per city, so daily and hourly pages are cached
        // separately.
        this.weatherDailyHolder = new DailyWeatherFragment[zipCodes.size()];
        this.weatherHourlyHolder = new HourlyWeatherFragment[zipCodes.size()];
    }

    /**
     * Gallery mode: a single page holding the gallery of item.
     */
    public StoryAdapter(FragmentManager fm, Context context, ArrayList<CoreImage> images, String adTag, String title, String publishDate,
                        LinkedList<CoreItem> allItems, int endslateGalleryPosition, String category, CoreItem item) {
        this.fragmentManager = fm;
        this.context = context;
        this.fragmentType = FRAGMENT_TYPE.PHOTO;
        this.images = images;
        this.adTag = adTag;
        this.galleryTitle = title;
        this.publishDate = publishDate;
        this.category = category;
        this.galleryItem = item;
        // In gallery mode coreItems holds only the gallery's item, and storyHolder stays null.
        this.coreItems = new ArrayList<>();
        this.coreItems.add(item);
    }

    public FRAGMENT_TYPE pagerAdapterType() {
        return fragmentType;
    }

    public void setFragmentType(FRAGMENT_TYPE type) {
        this.fragmentType = type;
    }

    public void setEndGalleryCallback(EndGalleryCallback callback) {
        this.endGalleryCallback = callback;
    }

    public ZipCodeUIModel getWeatherModel(int position) {
        if (zipCodes == null || position < 0 || position >= zipCodes.size()) {
            return null;
        }
        return zipCodes.get(position);
    }

    /**
     * Returns the page fragment for a position, creating it (and keeping it in its holder) when
     * there is none yet.
     */
    public Fragment getItem(int position) {
        switch (fragmentType) {
            case STORY:
                // position must lie in 0..count-1; each story page is built from the item at the
                // same index of coreItems.
                if (storyHolder[position] == null) {
                    SuperStoryFragment story = SuperStoryFragment.newInstance(coreItems.get(position), hasImage);
                    story.setCoreItem(coreItems.get(position));
                    storyHolder[position] = story;
                }
                return storyHolder[position];
            case PHOTO:
                // One gallery fragment serves every position. It is built from galleryItem, so
                // that item must be non-null in this mode.
                if (galleryFragment == null) {
                    galleryFragment = GalleryFragment.newInstance(0, 0, adTag, context, galleryTitle, publishDate,
                            galleryItem.getContentId(), galleryItem.getAuthor(), category);
                    galleryFragment.setGalleryImages(images);
                    galleryFragment.setCoreItem(galleryItem);
                }
                return galleryFragment;
            case WEATHER_HOURLY:
                if (weatherHourlyHolder[position] == null) {
                    // The page receives the city's WeatherUIModel as it stands at this moment,
                    // including null if no weather has been set yet.
                    weatherHourlyHolder[position] = HourlyWeatherFragment.Companion.newInstance(
                            zipCodes.get(position).getWeatherUIModel(), adTag, position, context.getResources());
                }
                return weatherHourlyHolder[position];
            // Also reached for WEATHER_DAILY, RADAR and WEB.
            default:
                if (weatherDailyHolder[position] == null) {
                    weatherDailyHolder[position] = DailyWeatherFragment.Companion.newInstance(
                            zipCodes.get(position).getWeatherUIModel(), adTag, position, context.getResources());
                }
                return weatherDailyHolder[position];
        }
    }

    @Override
    public int getCount() {
        switch (fragmentType) {
            case STORY:
                return storyHolder.length;
            case PHOTO:
                return 1;
            case WEATHER_DAILY:
            case WEATHER_HOURLY:
                return zipCodes.size();
            default:
                return 0;
        }
    }

    /**
     * Weather pages are rebuilt when the daily/hourly type changes; story and gallery pages keep
     * their place.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and re-instantiate every weather page on
        // notifyDataSetChanged. Example: after setFragmentType(WEATHER_HOURLY), the daily page at
        // 0 goes through destroyItem, which clears weatherDailyHolder[0]. instantiateItem then
        // gets an hourly page from getItem.
        if (fragmentType == FRAGMENT_TYPE.WEATHER_DAILY || fragmentType == FRAGMENT_TYPE.WEATHER_HOURLY) {
            return POSITION_NONE;
        }
        return POSITION_UNCHANGED;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Pages are added to the container by its id, so a pager without an id cannot host them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        // Without the pendingAdds check, a second instantiateItem for the same cached fragment
        // before finishUpdate would queue a second add of it.
        if (fragment.isAdded() || pendingAdds.contains(fragment)) {
            return fragment;
        }
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // New pages start with their menu and visible hint off; setPrimaryItem turns them on for
        // the page the user is on.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        curTransaction.add(container.getId(), fragment);
        pendingAdds.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        curTransaction.remove(fragment);
        if (fragment == currentPrimaryItem) {
            currentPrimaryItem = null;
        }
        // A page scrolled out of the pager's range loses its holder slot, so it is rebuilt when it
        // comes back.
        clearHolder(fragment, position);
    }

    /**
     * Checks every holder by identity, not only the current type's. A daily page destroyed after
     * the switch to hourly still frees its daily slot. The length checks cover positions beyond a
     * holder built for a different count.
     */
    private void clearHolder(Fragment fragment, int position) {
        if (storyHolder != null && position < storyHolder.length && storyHolder[position] == fragment) {
            storyHolder[position] = null;
        }
        if (weatherDailyHolder != null && position < weatherDailyHolder.length && weatherDailyHolder[position] == fragment) {
            weatherDailyHolder[position] = null;
        }
        if (weatherHourlyHolder != null && position < weatherHourlyHolder.length && weatherHourlyHolder[position] == fragment) {
            weatherHourlyHolder[position] = null;
        }
        if (galleryFragment == fragment) {
            galleryFragment = null;
        }
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls for the page that is already primary change nothing.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (curTransaction != null) {
            // commitAllowingStateLoss lets the update go through even after the activity has saved
            // its state. pendingAdds is cleared along with the commit. executePendingTransactions
            // runs the commit now, so the added fragments have views when isViewFromObject
            // compares them.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            pendingAdds.clear();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A fragment matches a view only once it has created its view; before that getView returns
        // null.
        return ((Fragment) object).getView() == view;
    }
}
