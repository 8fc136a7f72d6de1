package com.alvefen.news.ui.base;

import android.app.Fragment;

/**
 * Common base of the app's platform fragments.
 */
public abstract class BaseFragment extends Fragment {
}
