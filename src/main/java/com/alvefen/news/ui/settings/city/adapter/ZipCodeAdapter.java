package com.alvefen.news.ui.settings.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.events.CitySelectionChangedEvent;
import com.alvefen.news.ui.settings.city.ZipCodeManager;
import com.alvefen.news.ui.settings.city.ZipCodeUIModel;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * The manage-cities rows: each city's name with a check box for deletion. The station's city has
 * no check box, so it cannot be deleted. Rows are moved by SimpleItemTouchHelperCallback.
 */
public class ZipCodeAdapter extends RecyclerView.Adapter<ZipCodeAdapter.ViewHolder> {
    private List<ZipCodeUIModel> items;

    /**
     * Starts from the saved list of cities.
     */
    public ZipCodeAdapter(Context context) {
        // getZipCodeList returns a new list, so moves and check marks made here are not stored
        // until that list is passed to saveZipCodeList.
        this(context, ZipCodeManager.getZipCodeList(context));
    }

    public ZipCodeAdapter(Context context, List<ZipCodeUIModel> items) {
        // The list is kept, not copied, so moves and check marks change the caller's list.
        this.items = items;
    }

    public List<ZipCodeUIModel> getItems() {
        return items;
    }

    public void setItems(List<ZipCodeUIModel> items) {
        this.items = items;
    }

    /**
     * Moves the city at fromPosition to toPosition while it is dragged.
     */
    public void onItemMove(int fromPosition, int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_zip_code, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ZipCodeUIModel model = items.get(position);
        holder.tvCityName.setText(model.getWeatherCityModel() != null ? model.getWeatherCityModel().getName() : null);
        // The listener is cleared before the state is set, so binding a recycled row does not
        // count as a user's tap.
        holder.cbSelected.setOnCheckedChangeListener(null);
        holder.cbSelected.setChecked(model.isChecked);
        // INVISIBLE keeps the box's space, so the station city's name lines up with the others.
        holder.cbSelected.setVisibility(model.isStationCity ? View.INVISIBLE : View.VISIBLE);
        holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                model.isChecked = isChecked;
                // The event carries nothing. Listeners read the isChecked flags from the items.
                EventBus.getDefault().post(new CitySelectionChangedEvent());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty one.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvCityName;
        final CheckBox cbSelected;

        ViewHolder(View itemView) {
            super(itemView);
            tvCityName = itemView.findViewById(R.id.tv_city_name);
            cbSelected = itemView.findViewById(R.id.cb_city_selected);
        }
    }
}
