/*
 * Fetches the story items for a deep-linked article and hands them to the UI through a sticky
 * EventBus event. getDeepLinkStory runs the request on an IO thread and delivers on the main
 * thread. Each delivered list records whether the app came from a deep link and carries the
 * auto-play flag, which then resets to true, so only the first list of a request uses the caller's
 * value.
 */
package com.alvefen.news.manager.deeplinking;

import com.alvefen.news.events.DeepLinkStoryEvent;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.MappingManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeepLinkManager {

    public static boolean restartingFromDeepLink;

    private boolean appOpenViaDeepLink = false;
    private boolean deepLinkAutoPlayVOD = false;
    private boolean shouldShowAutoPlayDialog;

    private Subscription storySubscription;
    private static DeepLinkManager deepLinkManager;

    public static DeepLinkManager getInstance() {

        if (deepLinkManager == null) {
            deepLinkManager = new DeepLinkManager();
        }
        return deepLinkManager;
    }

    /**
     * For example getDeepLinkStory(id, false): the first list posts false and stores false in
     * preferences, and any later list, like any failure, leaves the flag at true.
     */
    public void getDeepLinkStory(String articleId, boolean shouldAutoPlay) {

        shouldShowAutoPlayDialog = shouldAutoPlay;

        storySubscription = MappingManager.getInstance().getDeepLinkCoreItems(articleId, "story_deep_link_feed")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNext, this::onFailure, this::onSuccess);
    }

    private void onSuccess() {
        storySubscription.unsubscribe();
    }

    private void onFailure(Throwable throwable) {
        storySubscription.unsubscribe();
        shouldShowAutoPlayDialog = true;

    }

    private void onNext(List<CoreItem> storyLists) {

        UserPreference.INSTANCE.setCameFromDeepLink(shouldShowAutoPlayDialog);

        // Sticky posting keeps the last event, so a subscriber registered after delivery still
        // receives it.
        EventBus.getDefault().postSticky(new DeepLinkStoryEvent(storyLists, shouldShowAutoPlayDialog));
        shouldShowAutoPlayDialog = true;
    }

    public boolean hasDeepLinkAutoPlayVOD() {
        return deepLinkAutoPlayVOD;
    }

    public boolean isAppOpenViaDeepLink() {
        return appOpenViaDeepLink;
    }

    public void setAppOpenViaDeepLink(boolean appOpenViaDeepLink) {
        this.appOpenViaDeepLink = appOpenViaDeepLink;
    }

    public void setDeepLinkAutoPlayVOD(boolean deepLinkAutoPlayVOD) {
        this.deepLinkAutoPlayVOD = deepLinkAutoPlayVOD;
    }
}
