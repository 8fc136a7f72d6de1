package com.alvefen.news.ui.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Control bar laid over a header video, with a closed-caption ("CC") indicator.
 */
public class VideoPlayerUI extends LinearLayout {

    private TextView ccButton;

    public VideoPlayerUI(Context context) {
        this(context, null);
    }

    public VideoPlayerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Controls sit at the end edge, centred vertically.
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ccButton = new TextView(context);
        ccButton.setText("CC");
        ccButton.setTextColor(Color.WHITE);
        // Hidden until enableCC(true), so captions start out shown as off.
        ccButton.setVisibility(View.GONE);
        addView(ccButton);
    }

    /**
     * true hides the control bar, false shows it.
     */
    public void hideControlBar(boolean hide) {
        // GONE also gives up the bar's space in the layout, unlike INVISIBLE.
        setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the closed-caption indicator while captions are on.
     */
    public void enableCC(boolean enable) {
        ccButton.setVisibility(enable ? View.VISIBLE : View.GONE);
    }
}
