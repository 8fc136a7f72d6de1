/*
 * Hosts the drawer menu and keeps it current. onCreateView builds a MenuAdapter and fills it from
 * ConfigurationManager's navigation model, and EventBus events later refill it (REFRESH_MENU) or
 * move its highlight (HighlightNavDrawerSelectionEvent). The activity must call setUp after this
 * fragment is attached, because setUp reads the toolbar through getActivity() and binds the
 * DrawerLayout whose toggle it returns. The subscription starts in onStart and lasts until
 * onDestroy, so the menu keeps following events while the fragment is stopped.
 */
package com.alvefen.news.ui.navigation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.entities.core.Events;
import com.alvefen.news.events.HighlightNavDrawerSelectionEvent;
import com.alvefen.news.network.service.ConfigurationManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The navigation drawer: the configured menu. setUp ties it to the activity's DrawerLayout and
 * returns the toggle that shows the hamburger (or the back arrow) in the toolbar.
 */
public class NavigationDrawerFragment extends Fragment {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private MenuAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        RecyclerView menuList = view.findViewById(R.id.menu_list);
        menuList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        refreshMenu();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nothing unregisters in onStop, so onStart can run again while the fragment is still
        // registered. The check keeps EventBus from throwing on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Binds the drawer: the toggle follows the drawer's state in the activity's toolbar, a tap on
     * the logo opens or closes the drawer, and the back arrow shown while the drawer indicator is
     * off goes back.
     */
    public ActionBarDrawerToggle setUp(int fragmentId, DrawerLayout drawerLayout, ImageView logoImage) {
        mDrawerLayout = drawerLayout;

        Toolbar toolbar = getActivity().findViewById(R.id.my_awesome_toolbar);
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerToggle.setToolbarNavigationClickListener(v -> getActivity().onBackPressed());
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the drawer has settled its open or closed state,
        // letting the toolbar icon match it.
        mDrawerLayout.post(() -> mDrawerToggle.syncState());

        if (logoImage != null) {
            logoImage.setOnClickListener(v -> {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.LEFT);
                }
            });
        }

        // Turning off the action bar's own up arrow leaves the drawer toggle as the only
        // navigation icon in the toolbar.
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        return mDrawerToggle;
    }

    private void refreshMenu() {
        // menuAdapter is set only in onCreateView; before that there is no list to fill, and the
        // call is skipped.
        if (menuAdapter != null) {
            menuAdapter.setNavigationModel(ConfigurationManager.getInstance().getNavigationModel());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Events event) {
        // Every other Events value is ignored by this fragment.
        if (event == Events.REFRESH_MENU) {
            refreshMenu();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HighlightNavDrawerSelectionEvent event) {
        if (menuAdapter != null) {
            // The adapter matches rows by data source identifier, so the event's item does not
            // have to be the same object as a menu row.
            menuAdapter.setSelectedItem(event.getNavigationItem());
        }
    }
}
