/*
 * Counts taps on a view and, on the tenth, flips the boolean "pref_sync" in default shared
 * preferences, with true shown as Production and false as Development, then toasts the change.
 * Each later tap only shows a toast saying the mode was already switched.
 */
package com.alvefen.news.services;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

/**
 * A click listener to set off the Mapping test mode.
 */
public class MappingTestModeClickListener implements View.OnClickListener {

   private final Activity activity;
   /**
    * Counts down from 10 and is never reset, so the switch happens once per listener instance.
    */
   private int clickCount = 10;

   public MappingTestModeClickListener(final Activity activity) {
      this.activity = activity;
   }


   @Override
   public void onClick(final View v) {
      clickCount--;

      if (clickCount == 0) {
         SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
         // A missing key reads as true, so the first switch goes from Production to Development.
         boolean isProduction = prefs.getBoolean("pref_sync", true);

         String original = "Development";
         String update = "Production";

         if (isProduction) {
            original = "Production";
            update = "Development";
         }

         SharedPreferences.Editor editor = prefs.edit();
         editor.putBoolean("pref_sync", !isProduction);
         editor.commit();

         Toast.makeText(activity, "Mode switched from " + original + " to " + update + ".", Toast.LENGTH_SHORT).show();
      } else if (clickCount < 0) {
         Toast.makeText(activity, "Mode already switched, \"Resistance is futile\"", Toast.LENGTH_SHORT).show();
      }

   }
}
