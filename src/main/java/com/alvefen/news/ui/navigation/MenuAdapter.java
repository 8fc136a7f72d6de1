package com.alvefen.news.ui.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.events.CloseDrawerEvent;
import com.alvefen.news.events.NavigationModelEvent;
import com.alvefen.news.network.entity.config.NavigationModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer's menu: each section of the navigation model as a title row followed by
 * its items that are available on Android. A tap on an item navigates to it and closes the
 * drawer; the item last navigated to is highlighted.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    static final int TYPE_SECTION = 0;
    static final int TYPE_ITEM = 1;

    /** Caller id the drawer passes with its navigation events. */
    static final int DRAWER_CALLER = 1;

    /** Rows in display order: a section title (String) or a menu item. */
    private final List<Object> rows = new ArrayList<>();
    private NavigationModel.Item selectedItem;

    public void setNavigationModel(NavigationModel model) {
        // Rows are rebuilt as new objects. onBindViewHolder compares selectedItem by identity, so
        // no row is highlighted until setSelectedItem runs again.
        rows.clear();
        if (model != null && model.getSections() != null) {
            for (NavigationModel.Section section : model.getSections()) {
                // A section without a title gets no title row; its items follow the previous
                // section's items directly.
                if (section.getTitle() != null && !section.getTitle().isEmpty()) {
                    rows.add(section.getTitle());
                }
                // A section with no item list shows its title row alone.
                if (section.getItems() == null) continue;
                for (NavigationModel.Item item : section.getItems()) {
                    // Items not available on Android are left out of the menu entirely.
                    if (item.availableOnAndroid()) {
                        rows.add(item);
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Highlights the row of the item with the same data source; an item not in the menu clears the
     * highlight.
     */
    public void setSelectedItem(NavigationModel.Item item) {
        // Matched by data source id rather than identity, so an item taken from elsewhere
        // highlights the menu's own row object. If several rows share the id, the last one wins; a
        // null id clears the highlight.
        selectedItem = null;
        if (item != null && item.getDataSourceIdentifier() != null) {
            for (Object row : rows) {
                if (row instanceof NavigationModel.Item
                        && item.getDataSourceIdentifier().equals(((NavigationModel.Item) row).getDataSourceIdentifier())) {
                    selectedItem = (NavigationModel.Item) row;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not an item is a section title String.
        return rows.get(position) instanceof NavigationModel.Item ? TYPE_ITEM : TYPE_SECTION;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ITEM ? R.layout.menu_item : R.layout.menu_section;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof NavigationModel.Item) {
            final NavigationModel.Item item = (NavigationModel.Item) row;
            holder.title.setText(item.getTitle());
            // An identity check, which holds because setSelectedItem stores only objects taken
            // from rows.
            holder.itemView.setSelected(item == selectedItem);
            // The highlight is set first, then navigation is posted, then the drawer is closed.
            holder.itemView.setOnClickListener(v -> {
                setSelectedItem(item);
                // DRAWER_CALLER tells receivers that the navigation came from the drawer.
                EventBus.getDefault().post(new NavigationModelEvent(item, DRAWER_CALLER));
                EventBus.getDefault().post(new CloseDrawerEvent());
            });
        } else {
            holder.title.setText((String) row);
            // Tapping a section title row does nothing.
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.menu_title);
        }
    }
}
