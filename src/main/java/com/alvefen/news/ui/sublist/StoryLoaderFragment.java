package com.alvefen.news.ui.sublist;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvefen.news.R;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.entities.core.NewsSelection;
import com.alvefen.news.entities.core.PhotoSelection;
import com.alvefen.news.entities.core.SubCategorySelection;
import com.alvefen.news.entities.core.VideoSelection;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.utils.Utils;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A loading screen for menu and tab entries that open a feed (a story, photo or video feed). It
 * loads the feed of its navigation source and then opens it by its first item that has content: a
 * story feed of several stories opens the section list (SubCategorySelection), a single story the
 * story pager (NewsSelection), a gallery the gallery pager (PhotoSelection) and a video the video
 * player (VideoSelection). The navigation handlers then take this screen off the back stack; for a
 * video it leaves by itself.
 */
public class StoryLoaderFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Object navigationSource;
    /**
     * Not kept in the arguments: a fragment the system recreates has none and falls back to the
     * feed item's tag.
     */
    private String adTag;
    private Subscription subscription;

    public static StoryLoaderFragment newInstance(Object navigationSource) {
        return newInstance(navigationSource, null);
    }

    /**
     * The navigation source is stored as JSON with its class name, as SubCategoryListFragment
     * stores it, so it comes back as its own type.
     */
    public static StoryLoaderFragment newInstance(Object navigationSource, String adTag) {
        StoryLoaderFragment fragment = new StoryLoaderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, new Gson().toJson(navigationSource));
        // Without a source no class name is stored, and onCreate leaves navigationSource null.
        if (navigationSource != null) {
            args.putString(ARG_PARAM2, navigationSource.getClass().getName());
        }
        fragment.setArguments(args);
        fragment.adTag = adTag;
        return fragment;
    }

    public StoryLoaderFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // navigationSource also stays null if the stored class cannot be found.
        if (getArguments() != null && getArguments().getString(ARG_PARAM2) != null) {
            try {
                navigationSource = new Gson().fromJson(getArguments().getString(ARG_PARAM1),
                        Class.forName(getArguments().getString(ARG_PARAM2)));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_loader, container, false);
        // onCreateView runs again when the screen comes back from the back stack, and the feed is
        // then loaded again.
        loadFeed();
        return view;
    }

    private void loadFeed() {
        // Filled across every onNext; the choice is made only in onCompleted, once the whole feed
        // is in.
        final LinkedList<CoreItem> items = new LinkedList<>();
        subscription = MappingManager.getInstance().getNewsFeedWithHeader(navigationSource)
                .subscribeOn(Schedulers.from(AsyncTask.THREAD_POOL_EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<CoreItem>>() {
                    @Override
                    public void onCompleted() {
                        openFirstItem(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a message is shown; this screen stays.
                        showError();
                    }

                    @Override
                    public void onNext(List<CoreItem> coreItems) {
                        items.addAll(coreItems);
                    }
                });
    }

    /**
     * Header and ad rows of the feed are skipped.
     */
    private void openFirstItem(LinkedList<CoreItem> items) {
        // Finds the first content row and counts all content rows. [header, story A, ad, story B]
        // gives index 1 and 2 stories, which opens the section list.
        int index = -1;
        int stories = 0;
        for (int i = 0; i < items.size(); i++) {
            String text = items.get(i).getFull_text();
            if (!"**HEADER**".equals(text) && !"**AD**".equals(text)) {
                if (index == -1) index = i;
                stories++;
            }
        }
        // An empty feed, or one of only header and ad rows, opens nothing.
        if (index == -1) {
            showError();
            return;
        }

        CoreItem item = items.get(index);
        // A tag passed to newInstance wins over the item's own.
        String tag = adTag != null ? adTag : item.getAd_tag();
        // A null class is read as "", which takes the story path.
        String itemClass = item.getItem_class() != null ? item.getItem_class() : "";
        switch (itemClass) {
            case "gallery":
            case "photo_gallery":
                // The gallery takes the loader's place, so Back goes to the screen under it.
                PhotoSelection photoSelection = PhotoSelection.newInstance(item, null, item.getAnalytics_category(), tag);
                photoSelection.setAddToBackstack(false);
                EventBus.getDefault().post(photoSelection);
                break;
            case "video":
                if (item.getVideos() != null && !item.getVideos().isEmpty()) {
                    VideoSelection videoSelection = VideoSelection.newInstance(item.getVideos().get(0).getDaiUrl(), item.getTitle(), false, null, false);
                    videoSelection.setItem(item);
                    if (getActivity() != null) {
                        // This pops the top back-stack entry before the player opens, which is how
                        // the loader leaves for a video.
                        getActivity().getFragmentManager().popBackStack();
                    }
                    EventBus.getDefault().post(videoSelection);
                    break;
                }
                // A video item without a video opens as a story.
            default:
                // Counts every content row, whatever its class.
                if (stories > 1) {
                    String dataSourceName = navigationSource instanceof NavigationModel.Item ? ((NavigationModel.Item) navigationSource).getDataSourceIdentifier() : null;
                    // The full list goes along, header and ad rows included.
                    EventBus.getDefault().post(SubCategorySelection.newInstance(navigationSource, items, tag, dataSourceName));
                    break;
                }
                // A single story goes with the row before it (the feed's header), as a list of
                // two: the story handler then takes this loader off the back stack and opens index
                // 1 - 1.
                LinkedList<CoreItem> story = index > 0 ? new LinkedList<>(items.subList(index - 1, index + 1)) : items;
                // [header, story] gives the list [header, story] at position 1. With the story
                // first, the whole feed goes at position 0.
                EventBus.getDefault().post(NewsSelection.newInstance(index > 0 ? 1 : 0, story, true, null, item.getAnalytics_category(), tag));
                break;
        }
    }

    private void showError() {
        Utils.displayFeedError(CMGApplication.context, CMGApplication.context.getString(R.string.data_error));
    }

    @Override
    public void onDestroy() {
        // Stops the load so no selection is posted after the screen is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
