package com.alvefen.news.ui.settings.city;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's weather cities in the shared preferences, in the order shown, together with
 * the position of the last city added and whether the weather pager has shown it yet.
 */
public class ZipCodeManager {
    /**
     * All four keys live in one private preferences file, so the list, the last-add index and the
     * seen flag are read and written together.
     */
    private static final String PREFS_NAME = "zip_codes";
    private static final String ZIP_CODE_LIST_KEY = "zip_code_list";
    private static final String HAS_SEEN_LAST_ADD_KEY = "has_seen_last_add";
    private static final String LAST_ADD_INDEX_KEY = "last_add_index";

    private static final Gson gson = new Gson();

    private ZipCodeManager() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved cities, in order; an empty list when none were saved. The list is a new copy the
     * caller may change and save back.
     */
    public static List<ZipCodeUIModel> getZipCodeList(Context context) {
        // getString gives null when no list was ever saved. Gson gives null for a stored "null",
        // which is what a null list saves as. Both cases end in an empty list below.
        String json = prefs(context).getString(ZIP_CODE_LIST_KEY, null);
        List<ZipCodeUIModel> list = null;
        if (json != null) {
            list = gson.fromJson(json, new TypeToken<ArrayList<ZipCodeUIModel>>() {}.getType());
        }
        return list != null ? list : new ArrayList<ZipCodeUIModel>();
    }

    /**
     * apply() writes to disk in the background, but the in-memory preferences change at once, so a
     * read right after sees the new list.
     */
    public static void saveZipCodeList(Context context, List<ZipCodeUIModel> list) {
        prefs(context).edit().putString(ZIP_CODE_LIST_KEY, gson.toJson(list)).apply();
    }

    /**
     * Cities are the same when their zip codes are.
     */
    public static boolean listContains(ZipCodeUIModel model, List<ZipCodeUIModel> list) {
        String zipCode = model.getWeatherCityModel() != null ? model.getWeatherCityModel().getZipCode() : null;
        for (ZipCodeUIModel item : list) {
            String itemZipCode = item.getWeatherCityModel() != null ? item.getWeatherCityModel().getZipCode() : null;
            if (zipCode != null && zipCode.equals(itemZipCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Defaults to true, so before any city is added nothing counts as unseen.
     */
    public static boolean hasSeenLastAdd(Context context) {
        return prefs(context).getBoolean(HAS_SEEN_LAST_ADD_KEY, true);
    }

    public static void setHasSeenLastAdd(Context context, boolean hasSeen) {
        prefs(context).edit().putBoolean(HAS_SEEN_LAST_ADD_KEY, hasSeen).apply();
    }

    /**
     * -1 when no added city was ever recorded.
     */
    public static int getLastAddIndex(Context context) {
        return prefs(context).getInt(LAST_ADD_INDEX_KEY, -1);
    }

    public static void setLastAddIndex(Context context, int index) {
        prefs(context).edit().putInt(LAST_ADD_INDEX_KEY, index).apply();
    }
}
