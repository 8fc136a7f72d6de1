/*
 * Shows the onboarding alert-settings page, reusing SuperNotificationsControlsFragment's segment
 * list with onboarding layouts and the check_on/check_off drawables. A Done button appears once
 * the list is scrolled to its end, once the first layout shows that the list fits without
 * scrolling, or once any checkbox changes. Tapping Done sends an analytics event on the first tap
 * only, schedules an EPG poll, stores "onboarding_seen" and starts HomeActivity in a cleared task.
 * The pager calls resetTags each time this page is selected, which calls addTagUA for every tag
 * and marks each one enabled.
 */
package com.alvefen.news.ui.onboarding;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.manager.video.EPGManager;
import com.alvefen.news.rendering.BlurView;
import com.alvefen.news.rendering.SupportRenderScriptBlur;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.notifications.SuperNotificationsControlsFragment;

import java.util.HashMap;

public class OnboardAlertsSettingsFragment extends SuperNotificationsControlsFragment {

	private static final String TAG = "OnboardAlertsSettingsFragment";

	private BlurView bottomBlurView, topBlurView;

	private View doneButton;
	private TextView doneText;
	private boolean enableDoneScroll = false;
	/**
	 * Makes sure the done analytics event is sent only once for each instance of this fragment.
	 */
	private boolean sentDoneEvent = false;
	private ViewGroup root;
	private View bottomColorOverlay;
	private ScrollView scrollView;

	protected Drawable checkboxOn;
	protected Drawable checkboxOff;
	protected Drawable checkboxOnDisabled;
	protected Drawable checkboxOffDisabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initCheckboxViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onboarding_settings_layout, container, false);

		// The inherited preferences and editor are assigned here. resetTags writes through editor,
		// so it depends on this view having been created.
		preferences = PreferenceManager.getDefaultSharedPreferences(CMGApplication.context);
		editor = preferences.edit();

		segmentsListLayout = (LinearLayout) view.findViewById(R.id.segments_list);

		allText = (TextView) view.findViewById(R.id.all_text);
		doneText = (TextView) view.findViewById(R.id.scroll_text);

		allCheckBox = view.findViewById(R.id.all_checkbox);
		// The select-all box starts drawn as checked.
		allCheckBox.setBackgroundResource(R.drawable.check_on);

		selectAllRoot = (RelativeLayout) view.findViewById(R.id.rl_select_all);

		doneButton = view.findViewById(R.id.scroll_button);

		bottomColorOverlay = view.findViewById(R.id.bottomColorOverlay);

		setupSegments(inflater, R.layout.onboarding_alerts_notification_segment, R.layout.onboarding_alerts_subsegment);

		bottomBlurView = view.findViewById(R.id.bottomBlurView);
		topBlurView = view.findViewById(R.id.topBlurView);
		root = view.findViewById(R.id.root);

		setupBlurView();

		scrollView = view.findViewById(R.id.scroll_view);

		// Enabled only after doneButton, doneText, bottomColorOverlay and bottomBlurView are all
		// assigned, so any call to setDoneScrolling before this point does nothing.
		enableDoneScroll = true;

		scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs only once, after the first layout. If the content already fits the
				// viewport, no scroll can reach the bottom, so Done is shown at once.
				scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				if (!canScroll(scrollView)) {
					setDoneScrolling();
				}
			}
		});

		scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			@Override
			public void onScrollChanged() {
				// diff is 0 when the last child's bottom meets the visible bottom. For example, a
				// child bottom of 1800 with a viewport height of 1200 and scrollY of 600 gives 0.
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
				int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

				if (diff == 0) {
					setDoneScrolling();
				}
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated taps still navigate; only the analytics event is limited to the first
				// tap.
				if (!sentDoneEvent) {
					sentDoneEvent = true;
					NewsEvent newsEvent = new NewsEvent() {
						@Override
						public HashMap<String, String> getCdValues() {
							HashMap<String, String> map = new HashMap<>();
							map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_onboarding_notification-done_button");
							map.put("&cm9", "1");
							map.put("&ec", "app: interaction");
							map.put("&ea", "onboarding notification: done");
							map.put("&el", "app: onboarding notification done");
							return map;
						}
					};
					AnalyticsManager.getInstance(CMGApplication.context).sendAnalyticEvent(newsEvent, true);
				}

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						EPGManager.INSTANCE.setLastUpdated(0);
						EPGManager.INSTANCE.pollEPG();
					}
				}, 3000);

				Intent launchMapActivityIntent = new Intent(CMGApplication.context, HomeActivity.class);
				launchMapActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PreferenceManager.getDefaultSharedPreferences(view.getContext()).edit().putBoolean("onboarding_seen", true).apply();
				startActivity(launchMapActivityIntent);
			}
		});

		return view;
	}

	private void setDoneScrolling() {
		if (enableDoneScroll) {
			doneButton.setVisibility(View.VISIBLE);
			doneText.setVisibility(View.VISIBLE);

			doneButton.setBackgroundResource(R.drawable.down_icon3);
			bottomColorOverlay.setVisibility(View.VISIBLE);
			bottomBlurView.setVisibility(View.VISIBLE);

			doneText.setText("Done");
		}
	}

	private void setupBlurView() {
		// Both blur views blur the same root with radius 7 and clear each frame with the window's
		// background drawable. This needs the fragment to be attached to an activity.
		final Drawable windowBackground = getActivity().getWindow().getDecorView().getBackground();

		topBlurView.setupWith(root)
				.setFrameClearDrawable(windowBackground)
				.setBlurAlgorithm(new SupportRenderScriptBlur(CMGApplication.context))
				.setBlurRadius(7f)
				.setHasFixedTransformationMatrix(true);

		bottomBlurView.setupWith(root)
				.setFrameClearDrawable(windowBackground)
				.setBlurAlgorithm(new SupportRenderScriptBlur(CMGApplication.context))
				.setBlurRadius(7f)
				.setHasFixedTransformationMatrix(true);
	}

	@Override
	public void changeBackgroundOnCheckbox(View checkbox, Boolean checked, Boolean disabled) {
		// Reloads the drawables on every call and ignores disabled, so checkboxes on this page
		// only ever show on or off. Any checkbox change also reveals Done.
		checkboxOn = getResources().getDrawable(R.drawable.check_on);
		checkboxOff = getResources().getDrawable(R.drawable.check_off);
		checkbox.setBackground(checked ? checkboxOn : checkboxOff);
		setDoneScrolling();
	}

	@Override
	protected void changeTextColor(TextView root, Boolean disabledThisParent) {

	}

	@Override
	public void initCheckboxViews(){
		// Called from onCreate, after the fragment is attached, so getResources() is available and
		// the drawables are set before any view is built.
		checkboxOn = getResources().getDrawable(R.drawable.check_on);
		checkboxOff = getResources().getDrawable(R.drawable.check_off);

		checkboxOnDisabled = getResources().getDrawable(R.drawable.checkbox_checked_disabled);
		checkboxOffDisabled = getResources().getDrawable(R.drawable.checkbox_unchecked_disabled);
	}


	/** Re-subscribes every tag and marks it and its '_head' key as enabled. */
	public void resetTags() {
		for (int i = 0; i < allTagsList.size(); i ++) {
			String key = allTagsList.get(i);

			addTagUA(key);
			// commit() writes synchronously, so each tag causes two blocking preference writes.
			editor.putBoolean(key, true).commit();
			editor.putBoolean(key + "_head", true).commit();
		}
	}

	/**
	 * Currently, ScrollView can only have one child. So we can simply use this helper for now.
	 */
	private boolean canScroll(ScrollView scrollView) {
		// A null ScrollView is treated as scrollable.
		if (scrollView == null) {
			return true;
		}

		View child = scrollView.getChildAt(0);
		if (child != null) {
			int childHeight = child.getHeight();
			// Compares the viewport height with the child height plus vertical padding. For
			// example, a height of 1000, a child of 950 and padding of 30 and 30 gives 1000 <
			// 1010, so the view scrolls. With no child, the result is false.
			return scrollView.getHeight() < childHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
		}
		return false;
	}
}
