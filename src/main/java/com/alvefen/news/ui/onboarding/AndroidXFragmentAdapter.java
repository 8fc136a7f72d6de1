package com.alvefen.news.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * An androidx page that hosts a platform (android.app) fragment, so a platform fragment can be a
 * page of a ViewPager2. The platform fragment goes into this page's container through the
 * activity's platform FragmentManager once the page's view is in the window.
 */
public class AndroidXFragmentAdapter extends Fragment {

    /**
     * Kept only in this field, not in the arguments, so a page recreated by the system has null
     * here.
     */
    private android.app.Fragment fragment;
    private int containerId;

    public static Fragment newInstance(android.app.Fragment fragment) {
        AndroidXFragmentAdapter adapter = new AndroidXFragmentAdapter();
        adapter.fragment = fragment;
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Each page gets its own id. The platform FragmentManager looks the id up in the whole
        // activity, so two pages sharing an id could put a fragment into the wrong container.
        containerId = View.generateViewId();
        frame.setId(containerId);
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A page recreated by the system has no platform fragment to show.
        if (fragment == null) {
            return;
        }
        // The platform FragmentManager finds the container through the activity, so the
        // transaction waits until the page is attached.
        view.post(() -> {
            // The page may have been removed before this runs, and the same fragment instance must
            // not be added twice.
            if (isAdded() && !fragment.isAdded()) {
                requireActivity().getFragmentManager().beginTransaction()
                        .replace(containerId, fragment)
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The platform fragment is removed together with this page's view, so it does not stay
        // behind without its container. This is skipped once the activity is destroyed.
        if (fragment != null && fragment.isAdded() && !requireActivity().isDestroyed()) {
            requireActivity().getFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        super.onDestroyView();
    }
}
