/*
 * Runs the settings screen that lists the user's saved cities, lets them be reordered by drag,
 * adds cities that arrive as events and deletes the checked ones after a confirmation dialog. The
 * fragment listens on EventBus from attach to detach, and every list change reaches it as an
 * event: add, reorder, selection change, refresh, permission grant and geocoding. Adds, reorders
 * and deletes write the list back through ZipCodeManager and post LoadCurrentConditionsEvent so
 * weather data is reloaded. Alongside the list, ZipCodeManager stores the index of the last-added
 * city and a seen flag, and the add, reorder and delete paths each keep that index pointing at the
 * same city. The current-location button works through a chain: it checks permission, then the
 * device location setting, then asks LocationUtil for the city, and a granted permission resumes
 * the chain through waitingAddLocation.
 */
package com.alvefen.news.ui.settings.city;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.analytics.interfaces.ScreenViewAnalytics;
import com.alvefen.news.events.AddCityEvent;
import com.alvefen.news.events.CitiesReorderingCompletedEvent;
import com.alvefen.news.events.CitySelectionChangedEvent;
import com.alvefen.news.events.GeocodingEvent;
import com.alvefen.news.events.LoadCurrentConditionsEvent;
import com.alvefen.news.events.NavigateToAddCity;
import com.alvefen.news.events.PermissionGrantedEvent;
import com.alvefen.news.events.RefreshCitiesEvent;
import com.alvefen.news.events.UpdateZipCodeListEvent;
import com.alvefen.news.manager.WeatherManager;
import com.alvefen.news.manager.permissions.PermissionsManager;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.notifications.CustomDialogManager;
import com.alvefen.news.ui.settings.city.adapter.ZipCodeAdapter;
import com.alvefen.news.ui.settings.city.helper.SimpleItemTouchHelperCallback;
import com.alvefen.news.utils.LocationUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reports itself as a screen view through ScreenViewAnalytics, using the dimensions and page names
 * returned at the bottom of the class.
 */
public class ManageCitiesFragment extends Fragment implements ScreenViewAnalytics {
    private RecyclerView recyclerView;
    private TextView tvNumberSelected;
    private ImageView ivTrash;
    private ZipCodeAdapter adapter;
    private LinearLayoutManager mLayoutManager;
    private ItemTouchHelper mItemTouchHelper;
    private LocationUtil locationUtil;
    /**
     * Set to true by each event handler that adds, reorders, reloads or deletes cities, including
     * an add that turns out to be a duplicate.
     */
    private boolean listModified;
    /**
     * Raised only by a coarse-location permission grant and cleared by the first GeocodingEvent
     * that carries a non-empty zip code; while it is false, geocoding events are ignored.
     */
    private boolean waitingAddLocation = false;

    public static ManageCitiesFragment newInstance() {
        ManageCitiesFragment fragment = new ManageCitiesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_manage_cities, container, false);
        locationUtil = LocationUtil.getInstance(view.getContext());

        ivTrash = view.findViewById(R.id.iv_trash);
        tvNumberSelected = view.findViewById(R.id.tv_number_selected);
        recyclerView = view.findViewById(R.id.rv_cities);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        adapter = new ZipCodeAdapter(view.getContext());
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);

        // The callback wraps the adapter, so drag gestures reorder the adapter's own item list,
        // which the reorder handler later saves as-is.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        EditText etSearch = view.findViewById(R.id.et_city_search);
        // The search field only acts as a button: a click posts NavigateToAddCity, and typing into
        // it is left to the screen that event leads to.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new NavigateToAddCity());
            }
        });

        RelativeLayout btnCurrentCity = view.findViewById(R.id.btn_add_current);
        btnCurrentCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three steps are checked in order: without location permission a request is
                // started, and the result comes back as PermissionGrantedEvent; with permission
                // but device location off, the settings dialog is shown; only when both pass is
                // the city looked up.
                if (!PermissionsManager.getInstance(view.getContext()).areLocationServicesEnabled()) {
                    PermissionsManager.getInstance(view.getContext()).checkPermissions(getActivity());
                } else {
                    if (!LocationUtil.isLocationEnabled(recyclerView.getContext())) {
                        showLocationMessage();
                    } else {
                        locationUtil.getUserLocationCity();
                    }
                }
            }
        });

        ivTrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeletionDialog();
            }
        });

        // Sent from onCreateView, so each time the view is rebuilt another screen view is counted.
        AnalyticsManager.getInstance(ivTrash.getContext()).sendScreenViewAnalytics(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The subscription lasts from attach to detach, which is longer than the view's life, so
        // events can reach handlers before onCreateView or after the view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe
    public void onEvent(final AddCityEvent event) {
        final ZipCodeUIModel model = event.getModel();
        // Cities added here are always stored as user-chosen, never as the station's own city.
        model.isStationCity = false;
        List<ZipCodeUIModel> items = ZipCodeManager.getZipCodeList(recyclerView.getContext());
        // The size check runs before the add, so a list of 15 still accepts a 16th city; only 16
        // or more saved entries bring up the limit dialog.
        if (items.size() > 15) {
            showMaxLocationsMessage();
        } else if (!ZipCodeManager.listContains(model, items)) {
            items.add(model);
            ZipCodeManager.saveZipCodeList(recyclerView.getContext(), items);
            updateCitiesWithList(items);

            // The new city counts as seen unless the pager is on the back stack
            boolean hasSeen = true;
            // Casts the view's context to HomeActivity, so the fragment must be hosted by that
            // activity for this path to work.
            FragmentManager fragmentManager = ((HomeActivity) recyclerView.getContext()).getFragmentManager();
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                if (fragmentManager.getBackStackEntryAt(i).getName().equals("PagerFragment")) {
                    hasSeen = false;
                }
            }
            ZipCodeManager.setHasSeenLastAdd(recyclerView.getContext(), hasSeen);
            // The new city was appended, so its index is the last position; with 5 cities after
            // the add it is 4.
            ZipCodeManager.setLastAddIndex(recyclerView.getContext(), items.size() - 1);

            EventBus.getDefault().post(new LoadCurrentConditionsEvent());
            WeatherManager.INSTANCE.addCityWeather(model);

            // The analytics event carries the city's zip code both as the label and as a custom
            // dimension, and is sent with the flag set to true.
            NewsEvent cityAddedEvent = new NewsEvent() {
                @Override
                public HashMap<String, String> getCdValues() {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(GaiDimensionKey.CD21_CONTENT_VERSION.getMapKey(), model.getWeatherCityModel().getZipCode());

                    map.put("&ea", "app: weather: weather location added");
                    map.put("&ec", "app: interaction");
                    map.put("&cm9", "1");
                    map.put(GaiDimensionKey.CD26_CONTENT_ORIGINATING_CONTENT_ID.getMapKey(), "arc");
                    map.put("&el", model.getWeatherCityModel().getZipCode());
                    map.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(), "app_weather_weather-location-added");

                    return map;
                }
            };
            AnalyticsManager.getInstance(recyclerView.getContext()).sendAnalyticEvent(cityAddedEvent, true);
        }
        listModified = true;
    }

    @Subscribe
    public void onEvent(CitiesReorderingCompletedEvent event) {
        // Saves the order exactly as the adapter now holds it, before the last-add index is
        // adjusted.
        ZipCodeManager.saveZipCodeList(recyclerView.getContext(), adapter.getItems());
        listModified = true;

        // The last-add index follows its city only while that city is unseen. If the moved row is
        // that city, the index becomes the target. If a row from above moves to or below it, the
        // index drops by one: last add at 2, move 0 to 3 gives 1. If a row from below moves to or
        // above it, the index rises by one: move 4 to 1 gives 3.
        if (!ZipCodeManager.hasSeenLastAdd(getActivity()) && event.getFrom() == ZipCodeManager.getLastAddIndex(getActivity())) {
            ZipCodeManager.setLastAddIndex(getActivity(), event.getTo());
        } else if (!ZipCodeManager.hasSeenLastAdd(getActivity()) && event.getFrom() < ZipCodeManager.getLastAddIndex(getActivity()) &&
                event.getTo() >= ZipCodeManager.getLastAddIndex(getActivity())) {
            ZipCodeManager.setLastAddIndex(getActivity(), ZipCodeManager.getLastAddIndex(getActivity()) - 1);
        } else if (!ZipCodeManager.hasSeenLastAdd(getActivity()) && event.getFrom() > ZipCodeManager.getLastAddIndex(getActivity()) &&
                event.getTo() <= ZipCodeManager.getLastAddIndex(getActivity())) {
            ZipCodeManager.setLastAddIndex(getActivity(), ZipCodeManager.getLastAddIndex(getActivity()) + 1);
        }

        EventBus.getDefault().post(new LoadCurrentConditionsEvent());
        EventBus.getDefault().post(new UpdateZipCodeListEvent());
    }

    @Subscribe
    public void onEvent(CitySelectionChangedEvent event) {
        // Recounts the checked rows on every change instead of keeping a running total; with no
        // adapter or no rows, the trash icon and counter stay as they are.
        if (adapter != null && adapter.getItemCount() != 0) {
            int checkedCount = 0;
            List<ZipCodeUIModel> items = adapter.getItems();
            for (ZipCodeUIModel item : items) {
                if (item.isChecked)
                    checkedCount++;
            }
            if (checkedCount > 0) {
                ivTrash.setVisibility(View.VISIBLE);
                tvNumberSelected.setVisibility(View.VISIBLE);
                // With two rows checked the label reads "2 SELECTED".
                tvNumberSelected.setText(checkedCount + " SELECTED");
            } else {
                // The trash icon becomes INVISIBLE and keeps its space in the layout, while the
                // counter is GONE and frees its space.
                ivTrash.setVisibility(View.INVISIBLE);
                tvNumberSelected.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onEvent(RefreshCitiesEvent event) {
        // A null list leaves the rows untouched, but the list is still flagged as modified.
        if(event.getItems() != null) {
            updateCitiesWithList(event.getItems());
        }
        listModified = true;
    }

    @Subscribe
    public void onEvent(PermissionGrantedEvent event) {
        // Only the coarse-location request code continues the current-location flow; other grants
        // are ignored here.
        if (event.permissionGranted == PermissionsManager.MY_PERMISSIONS_REQUEST_COARSE_LOCATION) {
            waitingAddLocation = true;
            // The refresh is expected to produce a GeocodingEvent, which the handler below picks
            // up because the waiting flag is now set.
            locationUtil.refresh();
        }
    }

    @Subscribe
    public void onEvent(GeocodingEvent event) {
        // Geocoding results that this fragment's permission flow did not ask for are ignored.
        if (!waitingAddLocation)
            return;

        // A null or empty zip code leaves the flag set, so a later geocoding result can still
        // finish the add; after that, the same location-enabled check as the button runs.
        if (event != null && event.getZipCode() != null && !event.getZipCode().isEmpty()) {
            waitingAddLocation = false;
            if (!LocationUtil.isLocationEnabled(recyclerView.getContext())) {
                showLocationMessage();
            } else {
                locationUtil.getUserLocationCity();
            }
        }
    }

    /**
     * Removes the checked rows in place from the adapter's own list through the iterator, moves
     * the stored last-add index to match, then saves the list and refreshes the adapter.
     */
    private void deleteCities() {
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        List<ZipCodeUIModel> items = adapter.getItems();
        int lastAddIndex = ZipCodeManager.getLastAddIndex(getActivity());
        int index = 0;
        Iterator<ZipCodeUIModel> it = items.iterator();
        while (it.hasNext()) {
            ZipCodeUIModel item = it.next();
            if (item.isChecked) {
                it.remove();
                // index counts positions in the list before any removal, so it is compared with the
                // last-add index read before the walk. Deleting the last-added city marks it as seen, and each deleted
                // city before it moves the index down by one. Example: last add at 4 with rows 1
                // and 2 checked ends at 2.
                if (index == lastAddIndex) {
                    ZipCodeManager.setHasSeenLastAdd(getActivity(), true);
                } else if (index < lastAddIndex) {
                    // Reads the stored value again on each removal, so several deletions before
                    // the last-added city lower it step by step.
                    ZipCodeManager.setLastAddIndex(getActivity(), ZipCodeManager.getLastAddIndex(getActivity()) - 1);
                }
            }
            index++;
        }

        // The checked rows are gone at this point, so the selection counter and trash icon are
        // hidden directly instead of being recounted.
        ZipCodeManager.saveZipCodeList(recyclerView.getContext(), items);
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        ivTrash.setVisibility(View.INVISIBLE);
        tvNumberSelected.setVisibility(View.GONE);
        EventBus.getDefault().post(new LoadCurrentConditionsEvent());
        EventBus.getDefault().post(new UpdateZipCodeListEvent());
        listModified = true;
    }

    /**
     * The message is the subtitle followed by each checked city's name on its own line and then a
     * question mark; with cities A and B checked it ends "\nA\nB?".
     */
    private void showDeletionDialog() {
        final Resources resources = recyclerView.getResources();
        StringBuilder sb = new StringBuilder(resources.getString(R.string.dialog_delete_subtitle));
        for (ZipCodeUIModel model : adapter.getItems()) {
            if (model.isChecked) {
                sb.append("\n");
                sb.append(model.getWeatherCityModel().getName());
            }
        }
        sb.append("?");
        // CustomDialogManager builds the dialog's content view, and the tv_yes and tv_no views are
        // then looked up inside it to attach the handlers.
        final View view = CustomDialogManager.getDialog(recyclerView.getContext(), resources.getString(R.string.dialog_delete_title), sb.toString(), "NO", "YES");

        final AlertDialog deleteDialog = new AlertDialog.Builder(recyclerView.getContext()).create();
        deleteDialog.setView(view);

        view.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                // The dialog is dismissed first, then deleteCities runs; the NO button only
                // dismisses.
                deleteCities();
            }
        });

        view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.show();
    }

    /**
     * Shown when the device location setting is off. GO NOW opens the system location settings and
     * NO THANKS only closes the dialog; this class does not retry the lookup when the user
     * returns.
     */
    private void showLocationMessage() {
        final Resources resources = recyclerView.getResources();
        // The subtitle is the station name, a space, then the disabled-location text.
        final View view = CustomDialogManager.getDialog(recyclerView.getContext(), resources.getString(R.string.dialog_location_disabled_title),
                resources.getString(R.string.station_name) + " " + resources.getString(R.string.dialog_location_disabled_subtitle),
                "NO THANKS", "GO NOW");

        final AlertDialog deleteDialog = new AlertDialog.Builder(recyclerView.getContext()).create();
        deleteDialog.setView(view);

        view.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                deleteDialog.dismiss();
            }
        });

        view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        TextView tvOk = view.findViewById(R.id.tv_yes);
        tvOk.setTypeface(null, Typeface.BOLD);
        deleteDialog.show();
    }

    private void showMaxLocationsMessage() {
        final Resources resources = recyclerView.getResources();
        // A null negative label is passed, so only the OK button is wired up, and it only closes
        // the dialog.
        final View view = CustomDialogManager.getDialog(recyclerView.getContext(), resources.getString(R.string.dialog_manage_location_title),
                resources.getString(R.string.dialog_manage_location_subtitle), null, "OK");

        final AlertDialog deleteDialog = new AlertDialog.Builder(recyclerView.getContext()).create();
        deleteDialog.setView(view);

        view.findViewById(R.id.tv_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        TextView tvOk = view.findViewById(R.id.tv_yes);
        tvOk.setTypeface(null, Typeface.BOLD);
        deleteDialog.show();
    }

    /**
     * Replaces the adapter with a new one built from the context alone, dropping the current rows
     * and their checked state.
     */
    private void updateCities() {
        adapter = new ZipCodeAdapter(tvNumberSelected.getContext());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds an adapter around the list if none exists; otherwise it swaps in the new items and
     * redraws every row. After onCreateView the adapter is never null, so the swap branch is the
     * one normally taken.
     */
    public void updateCitiesWithList(List<ZipCodeUIModel> items) {
        if (adapter == null) {
            adapter = new ZipCodeAdapter(tvNumberSelected.getContext(), items);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Screen-view dimensions; the site id is added only while the fragment is attached, because it
     * is read from the activity's resources.
     */
    @Override
    public HashMap<String, String> getCdValues() {
        HashMap<String, String> map = new HashMap<>();
        map.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), "manage locations");
        map.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "settings");
        if (getActivity() != null)
            map.put(GaiDimensionKey.CD20_CONTENT_VENDOR.getMapKey(), getActivity().getResources().getString(R.string.gai_siteId));
        return map;
    }

    @Override
    public String getPrimaryCategory() {
        return "information/settings/weather";
    }

    @Override
    public String pageName() {
        return "manage-locations";
    }
}
