/*
 * Reads the schedule JSON string from ConfigurationManager, turns it into title and time pairs
 * with parseSchedule, and inflates one schedule_item per pair into a plain LinearLayout. The
 * empty-state text shows only when no pairs come back. parseSchedule is static and takes the time
 * format as a parameter, so it can run without the fragment.
 */
package com.alvefen.news.ui.sublist;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.network.service.ConfigurationManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The station's programme schedule from the configuration's schedule file
 * ({"schedule": [{"title", "start", "end"}]}, times in UTC ISO-8601), one row per show with its
 * local start and end time.
 */
public class ScheduleListFragment extends Fragment {

    public static ScheduleListFragment newInstance() {
        return new ScheduleListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        LinearLayout list = view.findViewById(R.id.schedule_list);
        TextView empty = view.findViewById(R.id.schedule_empty);

        // The device's short time style, in the default locale, formats each start and end time.
        List<String[]> rows = parseSchedule(ConfigurationManager.getInstance().getScheduleJson(),
                DateFormat.getTimeInstance(DateFormat.SHORT));
        // Every row is inflated at once; a LinearLayout does not recycle views.
        for (String[] row : rows) {
            View item = inflater.inflate(R.layout.schedule_item, list, false);
            ((TextView) item.findViewById(R.id.schedule_title)).setText(row[0]);
            ((TextView) item.findViewById(R.id.schedule_time)).setText(row[1]);
            list.addView(item);
        }
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        return view;
    }

    /**
     * Title and "start – end" (in timeFormat) of each show. A missing or unreadable file gives no
     * rows; a show whose times cannot be read keeps its title with an empty time.
     */
    static List<String[]> parseSchedule(String json, DateFormat timeFormat) {
        // Each entry is a two-element array: [0] the title, [1] the time text.
        List<String[]> rows = new ArrayList<>();
        if (json == null) {
            return rows;
        }
        JsonArray shows;
        // Malformed text makes JsonParser throw a JsonSyntaxException, and a root that is not an
        // object makes getAsJsonObject throw an IllegalStateException; both are RuntimeExceptions,
        // so either gives no rows.
        try {
            JsonElement schedule = JsonParser.parseString(json).getAsJsonObject().get("schedule");
            if (schedule == null || !schedule.isJsonArray()) {
                return rows;
            }
            shows = schedule.getAsJsonArray();
        } catch (RuntimeException e) {
            return rows;
        }

        // The pattern expects a literal Z, so a time with an offset or with fractional seconds
        // fails to parse. The zone is set to UTC because the literal Z is not read as a zone.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JsonElement element : shows) {
            // Entries that are not objects are skipped and produce no row.
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject show = element.getAsJsonObject();
            // A missing or JSON null title becomes an empty string.
            String title = show.has("title") && !show.get("title").isJsonNull()
                    ? show.get("title").getAsString() : "";
            String time;
            // A missing start or end makes get return null, and the NullPointerException is caught
            // with parse failures. If either time fails, both are dropped and the time stays
            // empty.
            try {
                time = timeFormat.format(iso.parse(show.get("start").getAsString())) + " – "
                        + timeFormat.format(iso.parse(show.get("end").getAsString()));
            } catch (ParseException | RuntimeException e) {
                time = "";
            }
            // A row is added for every object entry, even when both title and time are empty.
            rows.add(new String[]{title, time});
        }
        return rows;
    }
}
