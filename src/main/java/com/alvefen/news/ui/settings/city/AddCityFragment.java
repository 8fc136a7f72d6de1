/*
 * Lets the user search for a place and add it as a weather city. The search or done key on the
 * text field calls search, which runs the platform Geocoder on an RxJava io thread. toCities turns
 * the returned addresses into ZipCodeUIModels, and showResults receives them on the main thread.
 * results is the one list behind ResultsAdapter, refilled in place by showResults. Tapping a row
 * posts AddCityEvent with that model and pops the back stack.
 */
package com.alvefen.news.ui.settings.city;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.events.AddCityEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Search for a city by name or zip code. The places found with a zip code are listed; tapping one
 * posts AddCityEvent (ManageCitiesFragment adds and saves it) and goes back.
 */
public class AddCityFragment extends Fragment {
    /**
     * Caps the addresses requested from the Geocoder. Fewer rows can appear, because toCities
     * drops addresses without a zip code.
     */
    private static final int MAX_RESULTS = 10;

    /**
     * Filled only through showResults, on the main thread, and read by ResultsAdapter by position.
     */
    private final List<ZipCodeUIModel> results = new ArrayList<>();
    private ResultsAdapter resultsAdapter;

    public static AddCityFragment newInstance() {
        return new AddCityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_city, container, false);

        RecyclerView rvResults = view.findViewById(R.id.rv_city_results);
        rvResults.setLayoutManager(new LinearLayoutManager(view.getContext()));
        resultsAdapter = new ResultsAdapter();
        rvResults.setAdapter(resultsAdapter);

        final EditText etSearch = view.findViewById(R.id.et_city_search);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both keyboard actions start a search, and returning true marks the action as
                // handled. Other actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    // Trimming makes a query of only spaces count as empty.
                    search(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Looks the query up with the platform Geocoder off the main thread; an empty query or a
     * failed look-up shows no results.
     */
    private void search(final String query) {
        // Returns early when the query is empty or the fragment is detached, since Geocoder needs
        // a context. In both cases the list is emptied, so old results do not stay on screen.
        if (query.isEmpty() || getActivity() == null) {
            showResults(new ArrayList<ZipCodeUIModel>());
            return;
        }
        final Geocoder geocoder = new Geocoder(getActivity(), Locale.US);
        Observable.fromCallable(new Callable<List<ZipCodeUIModel>>() {
                    @Override
                    public List<ZipCodeUIModel> call() throws Exception {
                        // getFromLocationName blocks and can throw, so it runs on Schedulers.io().
                        // Any exception goes to the error action below.
                        return toCities(geocoder.getFromLocationName(query, MAX_RESULTS));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ZipCodeUIModel>>() {
                    @Override
                    public void call(List<ZipCodeUIModel> cities) {
                        showResults(cities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed look-up only empties the list, with no message to the user.
                        showResults(new ArrayList<ZipCodeUIModel>());
                    }
                });
    }

    /**
     * One city per address that has a zip code, named "City, ST".
     */
    private static List<ZipCodeUIModel> toCities(List<Address> addresses) {
        List<ZipCodeUIModel> cities = new ArrayList<>();
        // A null address list gives no cities.
        if (addresses == null) {
            return cities;
        }
        for (Address address : addresses) {
            String zipCode = address.getPostalCode();
            // Addresses without a postal code are skipped, because cities are matched by zip code
            // (see ZipCodeManager.listContains).
            if (zipCode == null || zipCode.isEmpty()) {
                continue;
            }
            // The locality is used when present, otherwise the feature name, and the admin area is
            // appended after a comma. Example: locality "Springfield" with admin area "Ohio" gives
            // "Springfield, Ohio"; without an admin area the name stays "Springfield".
            String name = address.getLocality() != null ? address.getLocality() : address.getFeatureName();
            if (address.getAdminArea() != null) {
                name = name + ", " + address.getAdminArea();
            }
            cities.add(new ZipCodeUIModel(new ZipCodeUIModel.WeatherCityModel(zipCode, name)));
        }
        return cities;
    }

    private void showResults(List<ZipCodeUIModel> cities) {
        results.clear();
        results.addAll(cities);
        // Guards against results arriving before onCreateView has created the adapter.
        if (resultsAdapter != null) {
            resultsAdapter.notifyDataSetChanged();
        }
    }

    private void onCitySelected(ZipCodeUIModel model) {
        // The event hands the chosen model to its subscriber, then popping the back stack leaves
        // this screen.
        EventBus.getDefault().post(new AddCityEvent(model));
        if (getActivity() != null) {
            getActivity().getFragmentManager().popBackStack();
        }
    }

    private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {

        @NonNull
        @Override
        public ResultViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_city_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ResultViewHolder holder, int position) {
            final ZipCodeUIModel model = results.get(position);
            // A row shows the name, a space and the zip code, e.g. "Springfield, Ohio 45501".
            holder.tvName.setText(model.getWeatherCityModel().getName() + " " + model.getWeatherCityModel().getZipCode());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCitySelected(model);
                }
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        class ResultViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;

            ResultViewHolder(View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_city_name);
            }
        }
    }
}
