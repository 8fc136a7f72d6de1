package com.alvefen.news.ui.notifications;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvefen.news.R;

/**
 * The alert settings screen opened from settings or the menu: the configured alert segments with
 * their checkboxes and "select all", as on the onboarding alerts page.
 */
public class NotificationControlsFragment extends SuperNotificationsControlsFragment {

    public static NotificationControlsFragment newInstance() {
        return new NotificationControlsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class reads these in setupSegments but never sets them.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The editor comes from the same preferences object, so writes through it land in the
        // store that is read below.
        editor = preferences.edit();
        // A missing value counts as allowed.
        allowNotificationsOn = preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Here preferences is the one set in onCreate, which the fragment lifecycle always runs
        // before onCreateView.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The stored "all" state is shown from the start; a missing value counts as checked.
        boolean allChecked = preferences.getBoolean(ALL_CHECKBOX_PREF, true);
        changeBackgroundOnCheckbox(allCheckBox, allChecked, allowNotificationsOn);
        // A checked "all" box offers to deselect; an unchecked one offers to select.
        allText.setText(getResources().getString(
            allChecked ? R.string.notification_deselect : R.string.notification_select));
        changeTextColor(allText, allowNotificationsOn);
        return rootView;
    }
}
