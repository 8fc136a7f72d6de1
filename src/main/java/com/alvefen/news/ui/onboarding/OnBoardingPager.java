/*
 * Builds the onboarding pager. The feature pages come from the first section of the configured
 * onboarding navigation model, or from two built-in pages when there are no sections, and one
 * extra last page hosts OnboardAlertsSettingsFragment. onCreateView connects a ViewPager2 to a
 * ScreenSlidePagerAdapter, adds a page-change callback that drives the arrow buttons and a row of
 * indicator dots, and adds a skip link that opens HomeActivity. The adapter stores the settings
 * page it creates in settingsFragment, and the callback calls resetTags on it when that page is
 * reached. In-app automation is paused in onCreateView and resumed in onDestroy.
 */
package com.alvefen.news.ui.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.manager.video.EPGManager;
import com.alvefen.news.network.entity.config.NavigationModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.utils.Utils;
import com.urbanairship.automation.InAppAutomation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnBoardingPager extends Fragment implements ScreenViewAnalytics {

    private ViewPager2 viewPager;
    private List<OnBoardingUIModel> uiModelList;
    private FragmentStateAdapter pagerAdapter;
    private RelativeLayout navRoot;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private LinearLayout llIndicator;
    /**
     * One dot per page, including the settings page, so the list holds uiModelList.size() + 1 dots
     * and matches the adapter's item count.
     */
    private List<ImageView> indicatorViews;
    /**
     * Assigned by the adapter when it builds the last page, and null until then.
     */
    private OnboardAlertsSettingsFragment settingsFragment;

    /**
     * Returns this same instance rather than a new one.
     */
    public Fragment newInstance() {
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_pager_layout, container, false);
        // This pause is undone in onDestroy, so in-app automation stays paused while onboarding is
        // shown.
        InAppAutomation.shared().setPaused(true);

        viewPager = (ViewPager2) view.findViewById(R.id.storyViewPager);
        navRoot = (RelativeLayout) view.findViewById(R.id.rl_navigation);

        List<NavigationModel.Section> sections = ConfigurationManager.getInstance().getOnboardingModel().getSections();

        // Initialize onBoarding page content
        uiModelList = new ArrayList<>();
        if (sections != null && !sections.isEmpty()) {
            for (int j = 0; j < sections.get(0).getItems().size(); j++) {
                // Each item is guarded on its own, so an item whose fields throw is skipped and
                // the remaining items still load. A custom-data value that is not a String is one
                // such case.
                try {
                    NavigationModel.Item item = sections.get(0).getItems().get(j);
                    if (item.availableOnAndroid()) {
                        String imgUrl = item.getIconBaseUrl() + item.getIconPath();
                        // The title is passed as null, and the page text comes from the item's
                        // custom-data "subtitle" and "description" entries.
                        OnBoardingUIModel onBoardingUIModel = new OnBoardingUIModel(imgUrl, null, (String)item.getCustomData().get("subtitle"), (String)item.getCustomData().get("description"));
                        uiModelList.add(onBoardingUIModel);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            // This is the fallback when the configuration has no sections: two fixed pages from
            // resources, which makes three pages once the settings page is added.
            OnBoardingUIModel uiPipModel = new OnBoardingUIModel(R.drawable.onboarding_feature_pip, getResources().getString(R.string.onboarding_title_pip), getResources().getString(R.string.onboarding_text_pip));
            OnBoardingUIModel uiAlerts = new OnBoardingUIModel(R.drawable.onboarding_feature_alerts, getResources().getString(R.string.onboarding_title_alerts), getResources().getString(R.string.onboarding_text_alerts));
            uiModelList.add(uiPipModel);
            uiModelList.add(uiAlerts);
        }
        // The adapter keeps this same list, so it and the callback below agree on which index is
        // the settings page.
        pagerAdapter = new ScreenSlidePagerAdapter(this, uiModelList);

        rightButton = (ImageButton) view.findViewById(R.id.ib_right);
        leftButton = (ImageButton) view.findViewById(R.id.ib_left);

        viewPager.setAdapter(pagerAdapter);
        // The next page is built ahead, so the settings page's segments exist once it is selected.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The first page hides the back button. Middle pages show both buttons. The
                // settings page (position == size) hides all navigation, because its own done
                // button takes over, and subscribes every segment, as it first shows them all checked.
                if (position == 0) {
                    leftButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.VISIBLE);
                    showIndicatorViews();
                } else if (position > 0 && position < uiModelList.size()) {
                    leftButton.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.VISIBLE);
                    navRoot.setVisibility(View.VISIBLE);
                    showIndicatorViews();
                } else {
                    hideIndicatorViews();
                    if (settingsFragment != null) {
                        settingsFragment.resetTags();
                    }
                }
                // The selected dot gets the empty drawable and every other dot gets the solid one.
                // indicatorViews is filled later in onCreateView, but the list is read here only
                // when a page is selected, not when the callback is registered.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i< indicatorViews.size(); i++) {
                            ImageView indicatorView = indicatorViews.get(i);
                            if (i == position) {
                                indicatorView.setImageResource(R.drawable.ic_onboarding_empty_indicator);
                            } else {
                                indicatorView.setImageResource(R.drawable.ic_onboarding_solid_indicator);
                            }
                        }
                    }
                });
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index, getItemCount() - 1. With three feature pages that index
                // is 3, the settings page, where this button is already hidden.
                if (viewPager.getCurrentItem() != pagerAdapter.getItemCount() - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            } });

        view.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After 3 seconds, sets EPGManager's last-updated value to 0 and asks it to poll.
                // The no-argument Handler posts to the looper of the thread that creates it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EPGManager.INSTANCE.setLastUpdated(0);
                        EPGManager.INSTANCE.pollEPG();
                    }
                }, 3000);

                NewsEvent newsEvent = new NewsEvent() {
                    @Override
                    public HashMap<String, String> getCdValues() {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_onboarding_notification-skip_button");
                        map.put("&cm9", "1");
                        map.put("&ec", "app: interaction");
                        map.put("&ea", "onboarding notification: skip");
                        map.put("&el", "app: onboarding notification skip");
                        return map;
                    }
                };
                AnalyticsManager.getInstance(v.getContext()).sendAnalyticEvent(newsEvent, true);

                // Unlike the settings page's done button, this path also finishes the host
                // activity and sets HomeActivity.comingFromOnBoarding before the launch. Both
                // paths store "onboarding_seen" and start HomeActivity in a cleared new task.
                getActivity().finish();
                HomeActivity.comingFromOnBoarding = true;
                Intent launchMapActivityIntent = new Intent(getActivity(), HomeActivity.class);
                launchMapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                PreferenceManager.getDefaultSharedPreferences(v.getContext()).edit().putBoolean("onboarding_seen", true).apply();
                startActivity(launchMapActivityIntent);
            }
        });


        llIndicator = (LinearLayout) view.findViewById(R.id.ll_indicator);
        indicatorViews = new ArrayList<>();
        int margin = Utils.getDp(llIndicator.getContext(), 5);
        // Example with three feature pages: four dots are made. The first is drawn empty with no
        // margin, and the others are solid with a 5 dp left margin, which matches the state the
        // callback sets for position 0.
        for (int i = 0; i < uiModelList.size() + 1; i++) {
            final ImageView indicatorView = new ImageView(CMGApplication.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                indicatorView.setImageResource(R.drawable.ic_onboarding_empty_indicator);
            } else {
                indicatorView.setImageResource(R.drawable.ic_onboarding_solid_indicator);
                params.setMargins(margin, 0, 0,0);
            }
            indicatorView.setLayoutParams(params);
            llIndicator.addView(indicatorView);
            indicatorViews.add(indicatorView);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When newspaper_presentation is true, the host activity is cast to HomeActivity to show
        // its action-bar logo again, so in that configuration this fragment must be hosted by
        // HomeActivity.
        if (getResources().getBoolean(R.bool.newspaper_presentation)) {
            ((HomeActivity) getActivity()).actionBarDecorator.getLogoImage().setVisibility(View.VISIBLE);
        }
        // Undoes the pause set in onCreateView.
        InAppAutomation.shared().setPaused(false);
    }

    @Override
    public String getPrimaryCategory() {
        return "information/settings/about";
    }

    @Override
    public HashMap<String, String> getCdValues() {
        HashMap<String, String> map = new HashMap<>();
        map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "what’s new");
        map.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "settings");

        // The vendor dimension needs the host activity's resources, so it is left out while the
        // fragment is detached.
        if (getActivity() != null) {
            map.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
        }

        return map;
    }

    private class ScreenSlidePagerAdapter extends FragmentStateAdapter {

        private List<OnBoardingUIModel> uiModelList;

        public ScreenSlidePagerAdapter(Fragment fragment, List<OnBoardingUIModel> uiModelList) {
            super(fragment);
            this.uiModelList = uiModelList;
        }

        @Override
        public Fragment createFragment(int position) {
            // Indices 0..size-1 are feature pages. Since getItemCount is size + 1, the only other
            // index requested is size, which becomes the settings page.
            if (uiModelList != null && position <= uiModelList.size() - 1) {
                return new OnBoardingFragment(uiModelList.get(position));
            } else {
                // Each creation replaces the outer settingsFragment, so resetTags targets the
                // settings page built most recently.
                settingsFragment = new OnboardAlertsSettingsFragment();
                return AndroidXFragmentAdapter.newInstance(settingsFragment);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives no pages at all, not even the settings page.
            if (uiModelList == null) {
                return 0;
            }
            return uiModelList.size() + 1;
        }
    }

    /**
     * Hides the dots and the whole navigation bar, including both arrow buttons, because the
     * settings page uses its own done control.
     */
    private void hideIndicatorViews() {
        for (int i = 0;i < indicatorViews.size(); i++) {
            ImageView indicatorView = indicatorViews.get(i);
            indicatorView.setVisibility(View.INVISIBLE);
        }
        llIndicator.setVisibility(View.GONE);
        navRoot.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }


    /**
     * Restores only the dots and their row. The arrow buttons and navRoot are set by the page
     * callback.
     */
    private void showIndicatorViews() {
        for (int i = 0; i< indicatorViews.size(); i++) {
            ImageView indicatorView = indicatorViews.get(i);
            indicatorView.setVisibility(View.VISIBLE);
        }
        llIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public String pageName() {
        return "whats-new";
    }
}
