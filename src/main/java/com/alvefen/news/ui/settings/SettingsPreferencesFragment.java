/*
 * Builds the settings screen from fragment_settings. Each row either posts an EventBus event for
 * another screen to handle or writes a UserPreference value at once. The fragment stays registered
 * on the default EventBus from onCreate to onDestroy, so it can resend screen-view analytics when
 * SendSettingScreenViewEvent arrives. The feedback row depends on the configured data sources and
 * is hidden when no "email" source exists. autoplayButtonId and autoplayValue convert between
 * stored autoplay numbers and radio button ids in both directions.
 */
package com.alvefen.news.ui.settings;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.events.DevSettingEvent;
import com.alvefen.news.events.ManageCitiesEvent;
import com.alvefen.news.events.NavigateToEmailEvent;
import com.alvefen.news.events.NavigateToNotificationsEvent;
import com.alvefen.news.events.NavigateToOnBoardingEvent;
import com.alvefen.news.events.SendSettingScreenViewEvent;
import com.alvefen.news.events.TemperatureSettingChangeEvent;
import com.alvefen.news.manager.UserPreference;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.services.MappingTestModeClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.HashMap;

/**
 * The settings screen: alert settings, weather locations, temperature unit, video autoplay, dark
 * mode, "what's new" (the onboarding pages), feedback e-mail and the app version. Ten taps on the
 * version switch the mapping test mode; a long press opens the developer settings.
 */
public class SettingsPreferencesFragment extends Fragment implements ScreenViewAnalytics {

    /** Data-source type of the feedback e-mail (path = recipient, base URL = subject). */
    static final String EMAIL_TYPE = "email";

    public static SettingsPreferencesFragment newInstance() {
        return new SettingsPreferencesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than with the view, so onEvent still arrives between
        // onDestroyView and a new onCreateView.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        final UserPreference userPreference = UserPreference.getInstance(getActivity());

        view.findViewById(R.id.settings_notifications).setOnClickListener(
                v -> EventBus.getDefault().post(new NavigateToNotificationsEvent()));
        view.findViewById(R.id.settings_locations).setOnClickListener(
                v -> EventBus.getDefault().post(new ManageCitiesEvent()));
        view.findViewById(R.id.settings_whats_new).setOnClickListener(
                v -> EventBus.getDefault().post(new NavigateToOnBoardingEvent()));

        CompoundButton celsius = view.findViewById(R.id.settings_celsius);
        // The stored state is set before the listener is attached, so loading it neither writes it
        // back nor posts TemperatureSettingChangeEvent.
        celsius.setChecked(userPreference.isCelsius());
        celsius.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userPreference.setCelsius(isChecked);
            EventBus.getDefault().post(new TemperatureSettingChangeEvent());
        });

        // Stored values: 0 = wifi and cellular, 1 = wifi only, 2 = never.
        RadioGroup autoplay = view.findViewById(R.id.settings_autoplay);
        // check() runs before the listener is attached, so the initial selection does not write
        // the preference again.
        autoplay.check(autoplayButtonId(userPreference.getAutoPlayPreference(getActivity())));
        autoplay.setOnCheckedChangeListener((group, checkedId) ->
                userPreference.setAutoPlayPreference(autoplayValue(checkedId)));

        CompoundButton darkMode = view.findViewById(R.id.settings_dark_mode);
        darkMode.setChecked(userPreference.isDarkMode());
        darkMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            userPreference.setDarkMode(isChecked);
            // setDefaultNightMode applies the chosen mode across the app right away, alongside the
            // stored preference.
            AppCompatDelegate.setDefaultNightMode(isChecked
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });

        View feedback = view.findViewById(R.id.settings_feedback);
        // Looked up once per onCreateView. If the configuration gains an email source later, the
        // row stays hidden until the view is built again.
        final DataSourceModel.DataSource emailSource = findDataSourceByType(EMAIL_TYPE);
        if (emailSource == null) {
            feedback.setVisibility(View.GONE);
        } else {
            feedback.setOnClickListener(
                    v -> EventBus.getDefault().post(new NavigateToEmailEvent(emailSource)));
        }

        TextView version = view.findViewById(R.id.settings_version);
        version.setText(getString(R.string.settings_version, versionName()));
        // MappingTestModeClickListener counts the taps. The long-press listener returns true,
        // which consumes the long press so no click follows it.
        version.setOnClickListener(new MappingTestModeClickListener(getActivity()));
        version.setOnLongClickListener(v -> {
            EventBus.getDefault().post(new DevSettingEvent());
            return true;
        });

        // Sent each time the view is created; onEvent covers returning to this screen without a
        // rebuild.
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
        return view;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Posted when the screen above this one is closed and settings shows again. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SendSettingScreenViewEvent event) {
        AnalyticsManager.getInstance(getActivity()).sendScreenViewAnalytics(this);
    }

    /**
     * Maps a stored value to its button. Unknown values such as -1 or 5 fall to the never button,
     * so some button is always checked.
     */
    static int autoplayButtonId(int preference) {
        switch (preference) {
            case 0:
                return R.id.settings_autoplay_always;
            case 1:
                return R.id.settings_autoplay_wifi;
            default:
                return R.id.settings_autoplay_never;
        }
    }

    /**
     * The inverse of autoplayButtonId. Any other id, including the -1 that RadioGroup passes when
     * its selection is cleared, is stored as 2 (never).
     */
    static int autoplayValue(int buttonId) {
        if (buttonId == R.id.settings_autoplay_always) {
            return 0;
        } else if (buttonId == R.id.settings_autoplay_wifi) {
            return 1;
        }
        return 2;
    }

    /** The first configured data source of this type, or null. */
    private DataSourceModel.DataSource findDataSourceByType(String type) {
        // A missing model or source list counts as no source. type.equals treats a source with a
        // null type as no match, and the first matching source wins.
        DataSourceModel model = ConfigurationManager.getInstance().getDataSourceModel();
        if (model == null || model.getDataSource() == null) {
            return null;
        }
        for (DataSourceModel.DataSource dataSource : model.getDataSource()) {
            if (type.equals(dataSource.getType())) {
                return dataSource;
            }
        }
        return null;
    }

    private String versionName() {
        // A missing package gives an empty version name, so the version line shows its label
        // without a number.
        try {
            return getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String pageName() {
        return "settings";
    }

    @Override
    public String getPrimaryCategory() {
        return "information/settings";
    }

    @Override
    public HashMap<String, String> getCdValues() {
        // Page title and content type are fixed. The vendor dimension needs resources, so it is
        // left out while the fragment is not attached.
        HashMap<String, String> map = new HashMap<>();
        map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "settings");
        map.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "settings");
        if (getActivity() != null) {
            map.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
        }
        return map;
    }
}
