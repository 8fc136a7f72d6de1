/*
 * Builds one onboarding page from the model stored in its arguments. onCreateView inflates the
 * layout and, when there is no model, returns it unfilled. The image comes from the URL through
 * Picasso when one is set, otherwise from the drawable resource. Each of the three texts is shown
 * or hidden through setText.
 */
package com.alvefen.news.ui.onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alvefen.news.R;
import com.squareup.picasso.Picasso;

/**
 * One onboarding page: image, title, subtitle and text of its OnBoardingUIModel. The model is
 * kept in the arguments, so the page survives being recreated with the no-argument constructor.
 */
public class OnBoardingFragment extends Fragment {

    private static final String MODEL = "model";

    public OnBoardingFragment() {
    }

    public OnBoardingFragment(OnBoardingUIModel model) {
        Bundle args = new Bundle();
        args.putSerializable(MODEL, model);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        OnBoardingUIModel model = getArguments() == null ? null
                : (OnBoardingUIModel) getArguments().getSerializable(MODEL);
        if (model == null) {
            return view;
        }

        ImageView image = view.findViewById(R.id.iv_onboarding_image);
        // The URL takes precedence over the drawable. A resource id of 0 counts as none and leaves
        // the layout's own image in place.
        if (model.getImageUrl() != null) {
            Picasso.get().load(model.getImageUrl()).into(image);
        } else if (model.getDrawableRes() != 0) {
            image.setImageResource(model.getDrawableRes());
        }
        setText(view.findViewById(R.id.tv_onboarding_title), model.getTitle());
        setText(view.findViewById(R.id.tv_onboarding_subtitle), model.getSubtitle());
        setText(view.findViewById(R.id.tv_onboarding_text), model.getDescription());
        return view;
    }

    /** A missing text hides its view. */
    private void setText(TextView textView, String text) {
        // Only null hides the view. An empty string is still set, leaving the view visible but
        // blank.
        if (text == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }
}
