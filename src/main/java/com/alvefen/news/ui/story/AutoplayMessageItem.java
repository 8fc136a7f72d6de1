/*
 * Shows a collapsible banner in a story list that asks the user to turn on video autoplay, as a
 * FlexibleAdapter item. Binding measures the banner's full height and shrinks it to one pixel. It
 * then opens the banner after a delay with an animation when its story was the one just clicked,
 * or at once when the story was already viewed, autoplay is off and the user has not declined. The
 * OK and Cancel buttons store the choice in UserPreference, collapse this banner with an
 * animation, send analytics and post CloseAutoplayBannersEvent so the banners of other stories
 * collapse instantly. The animated and instant open and close methods share the measured heights
 * and the isAnimating flag.
 */
package com.alvefen.news.ui.story;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.events.CloseAutoplayBannersEvent;
import com.alvefen.news.events.PlayMmcVideo;
import com.alvefen.news.events.UnregisterStoryItems;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.utils.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AutoplayMessageItem extends AbstractFlexibleItem<StoryViewHolder>  {
    /**
     * Cast to Activity in makeBannerOpen and to HomeActivity in bindViewHolder, so it must be a
     * HomeActivity.
     */
    private Context mContext;
    /**
     * Row view from the last bindViewHolder call; it is null until then, and every open and
     * collapse method does nothing while it is null.
     */
    private View autoPlayMessageView;
    private String storyTitle;
    private UserPreference prefs;
    /**
     * Period, in sessions, for the modulo test against the stored autoplay session count; the
     * constructor lowers it to 2 in test mode. With 50, a count of 149 gives 149 % 50 = 49, which
     * equals the show increment of 50 - 1.
     */
    private int numberSessionsPerShow = 50;
    /**
     * Full height in pixels, taken from measuring the bound view; expanding ends at it and
     * collapsing starts from it.
     */
    private int expandedHeight = 0;
    /**
     * Collapsed height is one pixel, not zero.
     */
    private int closedHeight = 1;
    /**
     * Set in each animation's onAnimationStart and cleared at its end or by the instant methods;
     * applyTransformation resizes only while it is true, so clearing it stops a running animation
     * from changing the height.
     */
    private boolean isAnimating = false;
    /**
     * Milliseconds makeBannerOpen waits on a background thread before expanding.
     */
    private final int animationDelay = 800;
    /**
     * Lets makeBannerCollapse animate the close at most once per item.
     */
    private boolean hasAlreadyClosedBanner = false;


    /**
     * Registers this item on the default EventBus so it receives CloseAutoplayBannersEvent; it
     * leaves the bus on UnregisterStoryItems, as the other story items do.
     */
    public AutoplayMessageItem(Context context, String storyTitle) {
        mContext = context;
        prefs = UserPreference.getInstance(mContext);
        if (prefs.isInTestMode()) {
            numberSessionsPerShow = 2;
        }
        this.storyTitle = storyTitle;
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public StoryViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        // Listeners are attached once per view holder and act on the item last bound to it,
        // which bindViewHolder stores as the button's tag.
        ImageView okButton = view.findViewById(R.id.autoplay_ok_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the item bound last, which may differ from the item whose
                // createViewHolder attached these listeners.
                AutoplayMessageItem item = (AutoplayMessageItem) v.getTag();
                item.prefs.setAutoPlayPreference(1);
                PlayMmcVideo event = new PlayMmcVideo();
                event.setStoryTitle(item.storyTitle);
                EventBus.getDefault().post(event);
                // Animated collapse of the tapped banner; the close event posted below leaves this
                // banner alone because its title matches.
                item.closeAction(item.autoPlayMessageView);

                //fire analytics
                AnalyticsManager.getInstance(mContext).sendAnalyticEvent(new NewsEvent() {
                    @Override
                    public HashMap<String, String> getCdValues() {
                        // Hit fields for the OK tap; only the cd56, action and label values differ
                        // from the cancel and open events.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("&cd56", "app_autoplay_banner_ask-ok_button");
                        params.put("&ea", "autoplay banner ask: ok");
                        params.put("&el", "app: autoplay banner ask ok");
                        params.put("&ec", "app: interaction");
                        params.put("&cm9", "1");

                        return params;
                    }
                }, true);

                // Posted after the local close so every other subscribed banner collapses
                // instantly; receivers with the same story title, this one included, ignore it.
                CloseAutoplayBannersEvent closeEvent = new CloseAutoplayBannersEvent();
                closeEvent.setSenderTitle(item.storyTitle);
                EventBus.getDefault().post(closeEvent);
            }
        });

        ImageView cancelButton = view.findViewById(R.id.autoplay_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoplayMessageItem item = (AutoplayMessageItem) v.getTag();
                // Records the decline; bindViewHolder and makeBannerOpen no longer show the banner
                // once it is set.
                item.prefs.setUserCanceledAutoplayMessage(true);
                item.closeAction(item.autoPlayMessageView);

                //fire analytics
                AnalyticsManager.getInstance(mContext).sendAnalyticEvent(new NewsEvent() {
                    @Override
                    public HashMap<String, String> getCdValues() {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("&cd56", "app_autoplay_banner_ask-cancel_button");
                        params.put("&ea", "autoplay banner ask: cancel");
                        params.put("&el", "app: autoplay banner ask cancel");
                        params.put("&ec", "app: interaction");
                        params.put("&cm9", "1");
                        return params;
                    }
                }, true);

                CloseAutoplayBannersEvent closeEvent = new CloseAutoplayBannersEvent();
                closeEvent.setSenderTitle(item.storyTitle);
                EventBus.getDefault().post(closeEvent);
            }
        });


        return new StoryViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, StoryViewHolder holder,
                               int position, List<Object> payloads) {
        autoPlayMessageView = holder.itemView;
        autoPlayMessageView.findViewById(R.id.autoplay_ok_button).setTag(this);
        autoPlayMessageView.findViewById(R.id.autoplay_cancel_button).setTag(this);
        // The bind measures the view to learn its full height before shrinking it, so
        // expandedHeight is refreshed on each bind.
        autoPlayMessageView.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        expandedHeight = autoPlayMessageView.getMeasuredHeight();
        // Every bind starts collapsed, so a recycled view shows no earlier item's open state
        // unless one of the branches below opens it.
        autoPlayMessageView.getLayoutParams().height = closedHeight;
        int sessionCount = prefs.getAutoplaySessionCount();
        // Unviewed story: only the banner of the story HomeActivity reports as just clicked opens,
        // and marking it viewed first makes a later rebind take the instant path instead of
        // animating again.
        if (!((HomeActivity) mContext).hasStoryBeenViewed(storyTitle)) {
            if (((HomeActivity)mContext).getClickedStoryTitle().equals(storyTitle)) {
                //it was just clicked, so we should fire the proper analytics and slowly display the banner
                ((HomeActivity) mContext).setStoryViewed(storyTitle);
                makeBannerOpen();

            }
        } else {
            // Viewed story: opens at full height without animation while autoplay is off and the
            // user has not declined; once a decline is recorded the banner stays at one pixel.
            if (!Utils.shouldAutoPlay(mContext) && !prefs.hasUserCanceledAutoplayMessage()) {
                if ((!prefs.hasUserCanceledAutoplayMessage() ||
                        sessionCount % numberSessionsPerShow != (numberSessionsPerShow - 1))
                        && !prefs.hasUserCanceledAutoplayMessage()) {
                    //the story was already viewed, so show the banner immediately
                    makeBannerOpenFast();
                }
            }
        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.autoplay_message_layout;
    }

    @Override
    public boolean equals(Object o) {
        // Every comparison returns false, including one with this item itself.
        return false;
    }

    /**
     * Grows v from closedHeight to expandedHeight over 500 ms, then sets its height to
     * WRAP_CONTENT. Example: with expandedHeight 201, an interpolatedTime of 0.5 gives (200 * 0.5)
     * + 1 = 101 pixels.
     */
    private Animation expandAction(final View v) {

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                // Reset to the collapsed height before the first frame so the growth starts from
                // one pixel.
                v.getLayoutParams().height = closedHeight;
                v.setVisibility(View.VISIBLE);
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                v.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                v.requestLayout();

            }
        };

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (isAnimating) {
                    v.getLayoutParams().height = (int) ((expandedHeight - closedHeight) * interpolatedTime) + closedHeight;
                    v.requestLayout();
                }
            }

        };
        //set the listener to the animation
        a.setAnimationListener(listener);
        a.setDuration(500);

        v.startAnimation(a);
        return a;
    }

    /**
     * Shrinks v from expandedHeight to closedHeight over 1400 ms and hides it with GONE at the
     * end. Example: with expandedHeight 201, an interpolatedTime of 0.5 gives (1 - 201) * 0.5 +
     * 201 = 101 pixels, and the last frame gives 1 pixel.
     */
    private Animation closeAction(final View v) {

        Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                v.setVisibility(View.VISIBLE);
                // Starts from the measured full height even if the banner was not open.
                v.getLayoutParams().height = expandedHeight;
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                v.requestLayout();
                v.setVisibility(View.GONE); //hack to hide the view visibly
            }
        };

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (isAnimating) {
                    v.getLayoutParams().height = (int) ((closedHeight - expandedHeight) * interpolatedTime) + expandedHeight;
                    v.requestLayout();
                }
            }

        };
        //set the listener to the animation
        a.setAnimationListener(listener);
        a.setDuration(1400);

        v.startAnimation(a);
        return a;
    }

    /**
     * Guarded by hasAlreadyClosedBanner, so repeated calls start only one close animation for this
     * item.
     */
    public void makeBannerCollapse() {
        if (autoPlayMessageView != null && !hasAlreadyClosedBanner) {
            //slowly collapse it
            closeAction(autoPlayMessageView);
            hasAlreadyClosedBanner = true;
        }

    }

    /**
     * Instant close used for CloseAutoplayBannersEvent; clearing isAnimating stops any running
     * animation from resizing the view afterward.
     */
    public void makeBannerCollapseFast() {
        if (autoPlayMessageView != null) {
            autoPlayMessageView.getLayoutParams().height = closedHeight;
            autoPlayMessageView.requestLayout();
            autoPlayMessageView.setVisibility(View.GONE);
            isAnimating = false;
        }
    }

    public void makeBannerOpen() {

        // Does nothing while autoplay is on or after the user declined.
        if (!Utils.shouldAutoPlay(mContext) && !prefs.hasUserCanceledAutoplayMessage()) {
            int sessionCount = prefs.getAutoplaySessionCount();

            if (prefs.hasUserCanceledAutoplayMessage()
                    && sessionCount % numberSessionsPerShow != (numberSessionsPerShow - 1)) {
                //do nothing...user has declined autoplay and the session count is not at the "show" increment
                return;
            }

            if (autoPlayMessageView != null) {
                //after a delay, do the expand action and fire analytics
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the sleep is interrupted, the stack trace is printed and the
                            // banner opens without the rest of the delay.
                            Thread.sleep(animationDelay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                expandAction(autoPlayMessageView);
                                fireOpenAnalytics();
                            }
                        });
                    }
                }).start();
            }
        }

    }

    /**
     * Instant open to the measured height, used when the story was viewed before.
     */
    public void makeBannerOpenFast() {
        if (autoPlayMessageView != null) {
            //show it
            autoPlayMessageView.getLayoutParams().height = expandedHeight;
            autoPlayMessageView.requestLayout();
            autoPlayMessageView.setVisibility(View.VISIBLE);
            isAnimating = false;
        }

    }

    /**
     * Sends the banner-shown event; its only caller is the delayed expand in makeBannerOpen.
     */
    private void fireOpenAnalytics() {
        //fire analytics
        AnalyticsManager.getInstance(mContext).sendAnalyticEvent(new NewsEvent() {
            @Override
            public HashMap<String, String> getCdValues() {
                HashMap<String, String> params = new HashMap<>();
                params.put("&cd56", "app_autoplay_banner_ask");
                params.put("&ea", "autoplay banner ask");
                params.put("&el", "app: autoplay banner ask");
                params.put("&ec", "app: interaction");
                params.put("&cm9", "1");

                return params;
            }
        }, true);
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onEvent(CloseAutoplayBannersEvent event){
        String senderTitle = event.getSenderTitle();

        // Banners of other stories collapse at once, while the sender's own banner keeps running
        // its animated close.
        if (!storyTitle.equals(senderTitle)) {
            makeBannerCollapseFast();
        }
    }

    @Subscribe
    public void onEvent(UnregisterStoryItems event) {
        // After this the item no longer reacts to close events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
