/*
 * Pages through weather alerts in a banner, one page per entry of three parallel lists: message
 * text, icon resource and type. getView fills a new or recycled row from the entries at its
 * position and picks the background colour through colorFor.
 */
package com.alvefen.news.ui.weather;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.ui.pager.InfinitePagerAdapter;

import java.util.ArrayList;

/**
 * The weather pager's alert banner: one page per alert with its icon and title, coloured by its
 * type (warning, watch, advisory, statement or other).
 */
public class WeatherAlertsAdapter extends InfinitePagerAdapter {
    private final Activity activity;
    /**
     * The three lists share one index; getItemCount uses messages, so iconRes and types need at
     * least as many entries.
     */
    private final ArrayList<String> messages;
    private final ArrayList<Integer> iconRes;
    private final ArrayList<String> types;

    public WeatherAlertsAdapter(Activity activity, ArrayList<String> messages, ArrayList<Integer> iconRes,
                                ArrayList<String> types) {
        this.activity = activity;
        this.messages = messages;
        this.iconRes = iconRes;
        this.types = types;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is refilled, so icon, text and colour are all set on every call.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.weather_alert_banner_item, parent, false);
        }
        ImageView ivIcon = view.findViewById(R.id.iv_alert_icon);
        TextView tvMessage = view.findViewById(R.id.tv_alert_message);
        ivIcon.setImageResource(iconRes.get(position));
        tvMessage.setText(messages.get(position));
        view.setBackgroundColor(activity.getResources().getColor(colorFor(types.get(position))));
        return view;
    }

    /**
     * Only "warning", "watch" and "advisory" have their own colour; "statement" and any other
     * value get the other colour. The type must not be null, since a Java switch on a null string
     * throws.
     */
    private static int colorFor(String type) {
        switch (type) {
            case "warning":
                return R.color.weather_alert_warning;
            case "watch":
                return R.color.weather_alert_watch;
            case "advisory":
                return R.color.weather_alert_advisory;
            default:
                return R.color.weather_alert_other;
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
