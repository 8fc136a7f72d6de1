/*
 * Shows the configured notification segments as header rows, each followed by its item rows, under
 * a select-all row. When any checkbox is clicked, it keeps three things in step: the drawable, a
 * boolean in SharedPreferences and the tag set on the UAirship channel. setupSegments builds every
 * row once from onCreateView and records each row's view, tag and header flag in parallel flat
 * lists, which the select and deselect helpers walk by position. The preferences and editor fields
 * start null and must be set before onCreateView, because every row reads preferences while it is
 * built.
 */
package com.alvefen.news.ui.notifications;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvefen.news.R;
import com.alvefen.news.manager.DarkModeManager;
import com.alvefen.news.network.entity.config.SegmentsModel;
import com.alvefen.news.network.service.ConfigurationManager;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

public class SuperNotificationsControlsFragment extends Fragment {

  protected LinearLayout segmentsListLayout;
  protected TextView allText;
  /**
   * Its state is read from ALL_CHECKBOX_PREF, not from the view.
   */
  protected View allCheckBox;
  public RelativeLayout selectAllRoot;

  protected SegmentsModel segmentsModel;
  protected List<SegmentsModel.Segment> segmentList;
  /**
   * Every inflated row in display order, a header and then its items, segment after segment. For
   * segment A with two items and B with one, indexes 0 to 4 hold A, A1, A2, B, B1.
   */
  protected List<RelativeLayout> segmentItemsUI;
  /**
   * Tags added by checking and removed by unchecking; setSegmentsUA sends these to the channel.
   */
  protected ArrayList<String> segmentTags;
  /**
   * Tag of each row at the same index as segmentItemsUI; a header row holds its segment tag, whose
   * preference key adds "_head".
   */
  protected ArrayList<String> allTagsList;
  protected ArrayList<Boolean> isHeader;

  /**
   * Shared scratch tag; every use assigns it just before reading, since loops and listeners
   * overwrite it.
   */
  protected String tag;
  protected SharedPreferences preferences = null;
  protected SharedPreferences.Editor editor = null;

  /**
   * Passed as the enabled flag to every changeBackgroundOnCheckbox call; it is not assigned in
   * this class, so it reads false unless a subclass sets it.
   */
  protected boolean allowNotificationsOn;

  /**
   * Loop counter kept as a field; listeners use the final copy segmentIndex, since segIndex has
   * moved on by click time.
   */
  protected int segIndex;

  protected Drawable checkboxOn;
  protected Drawable checkboxOff;
  protected Drawable checkboxOnDisabled;
  protected Drawable checkboxOffDisabled;

  /**
   * Both preference keys read as true when absent.
   */
  protected final String ALL_CHECKBOX_PREF = "all_checkbox_pref";
  protected final String ALLOW_NOTIFICATIONS_PREF = "allow_notifications_pref";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Loaded here so the drawables exist before onCreateView draws any checkbox.
    initCheckboxViews();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
      Bundle savedInstanceState) {
    View rootView =
        inflater.inflate(R.layout.fragment_onboarding_settings_layout, container, false);
    segmentsListLayout = (LinearLayout) rootView.findViewById(R.id.segments_list);
    allText = (TextView) rootView.findViewById(R.id.all_text);

    selectAllRoot = (RelativeLayout) rootView.findViewById(R.id.rl_select_all);
    allCheckBox = (View) rootView.findViewById(R.id.all_checkbox);

    // Both row layouts must contain segment_title and segment_checkbox views, which are looked up
    // by those ids.
    setupSegments(inflater, R.layout.onboarding_alerts_notification_segment,
        R.layout.onboarding_alerts_subsegment);
    return rootView;
  }

  protected void setupSegments(final LayoutInflater inflater, int segmentLayout,
      int subSegmentLayout) {
    segmentsModel = ConfigurationManager.getInstance().getSegmentsModel();

    // With no model or no segments, the lists stay null and only the select-all listener is
    // installed.
    if (segmentsModel != null && segmentsModel.getSegments().size() > 0) {
      segmentItemsUI = new ArrayList<RelativeLayout>();
      segmentTags = new ArrayList<String>();
      allTagsList = new ArrayList<String>();
      isHeader = new ArrayList<>();
      segmentList = segmentsModel.getSegments();

      for (segIndex = 0; segIndex < segmentList.size(); segIndex++) {
        RelativeLayout rootSegment = (RelativeLayout) inflater.inflate(segmentLayout, null);
        String segmentName = segmentList.get(segIndex).getTitle();

        ((TextView) rootSegment.findViewById(R.id.segment_title)).setText(segmentName);
        segmentItemsUI.add(rootSegment);

        isHeader.add(true);
        final View checkBox = (View) rootSegment.findViewById(R.id.segment_checkbox);
        // Header keys end in "_head" so they stay apart from item keys; a missing key counts as
        // checked.
        boolean checked = preferences.getBoolean(segmentList.get(segIndex).getTag() + "_head",
            true);
        changeBackgroundOnCheckbox(checkBox, checked, allowNotificationsOn);
        // Final copies for the listener, which runs after the loop has advanced.
        final int segmentIndex = segIndex;
        final String headTag = segmentList.get(segmentIndex).getTag();
        allTagsList.add(headTag);
        checkBox.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // While the stored allow flag is false, clicks change nothing.
            if (preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true)) {
              boolean checked = preferences.getBoolean(headTag + "_head", true);
              changeBackgroundOnCheckbox(checkBox, !checked, allowNotificationsOn);
              editor.putBoolean(headTag + "_head", !checked)
                  .commit();

              // checked is the old state, so !checked means the header is being turned on: all its
              // items turn on, and select-all follows if every header is now on.
              if (!checked) {
                if (!segmentTags.contains(headTag)) {
                  segmentTags.add(headTag);
                }
                addTagUA(headTag);

                selectAllSubTags(segmentIndex, segmentList.get(segmentIndex).getItems().size());

                if (areAllChecked(true, segmentList)) {
                  changeBackgroundOnCheckbox(allCheckBox, true, allowNotificationsOn);
                  setAllChecked(true);
                }
              } else {
                // Turning a header off switches off all its items and always clears select-all.
                if (segmentTags.contains(headTag)) {
                  segmentTags.remove(headTag);
                }
                removeTagUA(headTag);
                UAirship.shared().getChannel().getTags();

                deSelectAllSubTags(segmentIndex, segmentList.get(segmentIndex).getItems().size());
                setAllChecked(false);
                changeBackgroundOnCheckbox(allCheckBox, false, allowNotificationsOn);
              }
            }
          }
        });

        segmentsListLayout.addView(rootSegment);

        // Item rows go right after their header in the layout and in the flat lists, which
        // selectAllSubTags relies on.
        int subSegCount = segmentList.get(segIndex).getItems().size();
        for (int j = 0; j < subSegCount; j++) {
          RelativeLayout rootSegmentItem = (RelativeLayout) inflater.inflate(subSegmentLayout,
              null);
          String segmentItemName = segmentList.get(segIndex).getItems().get(j).
              getTitle();
          ((TextView) rootSegmentItem
              .findViewById(R.id.segment_title)).setText(segmentItemName);
          segmentItemsUI.add(rootSegmentItem);
          isHeader.add(false);
          final View segmentItemCheckbox = (View) rootSegmentItem
              .findViewById(R.id.segment_checkbox);

          boolean checkedItem = preferences
              .getBoolean(segmentList.get(segIndex).getItems().get(j).getTag(),
                  true);
          changeBackgroundOnCheckbox(segmentItemCheckbox, checkedItem, allowNotificationsOn);

          final int segmentItemIndex = j;
          tag = segmentList.get(segmentIndex).getItems().get(j).getTag();
          allTagsList.add(tag);
          segmentItemCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              if (preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true)) {
                // Re-read this row's tag, since the shared field holds whatever was set last.
                tag = segmentList.get(segmentIndex).getItems().get(segmentItemIndex)
                    .getTag();

                boolean aCheckedItem = preferences.getBoolean(tag, true);
                changeBackgroundOnCheckbox(segmentItemCheckbox, !aCheckedItem, allowNotificationsOn);
                editor.putBoolean(tag, !aCheckedItem).commit();

                if (!aCheckedItem) {
                  if (!segmentTags.contains(tag)) {
                    segmentTags.add(tag);
                  }
                  addTagUA(tag);

                  // Checking the last unchecked item of a segment also turns its header on,
                  // changing only the preference and drawable, not the channel tags.
                  if (areAllChecked(false, segmentList.get(segmentIndex).getItems())) {
                    changeBackgroundOnCheckbox(checkBox, true, allowNotificationsOn);
                    editor.putBoolean(headTag + "_head", true).commit();
                  }

                  if (areAllChecked(true, segmentList)) {
                    changeBackgroundOnCheckbox(allCheckBox, true, allowNotificationsOn);
                    setAllChecked(true);
                  }
                } else { // unChecked
                  if (segmentTags.contains(tag)) {
                    segmentTags.remove(tag);
                  }
                  // Unchecking any item turns off both its header and select-all.
                  removeTagUA(tag);
                  setAllChecked(false);
                  changeBackgroundOnCheckbox(allCheckBox, false, allowNotificationsOn);
                  changeBackgroundOnCheckbox(checkBox, false, allowNotificationsOn);
                  editor.putBoolean(segmentList.get(segmentIndex).getTag() + "_head", false)
                      .commit();
                }
              }
            }
          });

          segmentsListLayout.addView(rootSegmentItem);
        }
      }
      UAirship.shared().getChannel().getTags();
    }

    // Installed even when there are no segments; setSegmentsAllCheckboxes then skips its loops.
    selectAllRoot.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (preferences.getBoolean(ALLOW_NOTIFICATIONS_PREF, true)) {
          // The toggle starts from the stored state, not the view: stored true turns every row
          // off.
          boolean isCheckBoxChecked = preferences.getBoolean(ALL_CHECKBOX_PREF, true);

          changeBackgroundOnCheckbox(allCheckBox, !isCheckBoxChecked, allowNotificationsOn);
          changeTextColor(allText, allowNotificationsOn);
          setAllChecked(!isCheckBoxChecked);
          setSegmentsAllCheckboxes(!isCheckBoxChecked);
        }
      }
    });
  }

  private void setSegmentsAllCheckboxes(boolean isChecked) {
    // For every row, header or item, both tag and tag + "_head" are written, so each row's own key
    // is set whichever kind it is.
    if (segmentsModel != null && segmentItemsUI != null && segmentList != null && isChecked) {
      for (int i = 0; i < segmentItemsUI.size(); i++) {
        changeBackgroundOnCheckbox(segmentItemsUI.get(i)
            .findViewById(R.id.segment_checkbox), true, allowNotificationsOn);
        tag = allTagsList.get(i);
        addTagUA(tag);
        editor.putBoolean(tag, true).commit();
        editor.putBoolean(tag + "_head", true).commit();
      }
    } else if (segmentsModel != null && segmentItemsUI != null && segmentList != null &&
          !isChecked) {
      for (int i = 0; i < segmentItemsUI.size(); i++) {
        changeBackgroundOnCheckbox(segmentItemsUI.get(i)
            .findViewById(R.id.segment_checkbox), false, allowNotificationsOn);
        tag = allTagsList.get(i);
        removeTagUA(tag);
        editor.putBoolean(tag, false).commit();
        editor.putBoolean(tag + "_head", false).commit();
      }
    }
    // Ends by sending segmentTags to the channel.
    setSegmentsUA();
  }

  protected void changeTextColor(TextView tv, Boolean bool) {
    // Text colour is left unchanged when the newspaper_presentation resource is true.
    if (!getResources().getBoolean(R.bool.newspaper_presentation)) {
      if (bool) {
        tv.setTextColor(getResources().getColor(R.color.text_color));
      } else {
        tv.setTextColor(getResources().getColor(R.color.text_not_selected));
      }
    }
  }

  public void initCheckboxViews() {
    checkboxOn = getResources().getDrawable(
        R.drawable.checkbox_checked);
    checkboxOff = getResources().getDrawable(
        R.drawable.checkbox_unchecked);
    checkboxOnDisabled = getResources().getDrawable(
        R.drawable.checkbox_checked_disabled);
    checkboxOffDisabled = getResources().getDrawable(
        R.drawable.checkbox_unchecked_disabled);
  }

  /**
   * Picks one of four drawables from checked and enabled. In dark mode it tints the drawable with
   * SRC_IN, using text_color for enabled and checked and text_not_selected in every other case.
   * Outside dark mode the tint is cleared. The four drawables are single instances shared by all
   * checkboxes, so a tint set here shows on every view using that drawable.
   */
  public void changeBackgroundOnCheckbox(View v, Boolean checked, Boolean checkboxesEnabled) {
    boolean isDarkMode = DarkModeManager.INSTANCE.isDarkMode(v.getContext());

    Drawable mDrawable = null;
    if (checked) {
      mDrawable = checkboxOn;
    } else {
      mDrawable = checkboxOff;
    }
    if (!checkboxesEnabled) {
      if (checked) {
        mDrawable = checkboxOnDisabled;
      } else {
        mDrawable = checkboxOffDisabled;
      }
      if (isDarkMode) {
        mDrawable.setColorFilter(getResources().getColor(R.color.text_not_selected),
            PorterDuff.Mode.SRC_IN);
      }
    } else if (isDarkMode) {
      if (checked) {
        mDrawable.setColorFilter(getResources().getColor(R.color.text_color), PorterDuff.Mode.SRC_IN);
      } else {
        mDrawable.setColorFilter(getResources().getColor(R.color.text_not_selected), PorterDuff.Mode.SRC_IN);
      }
    }
    if (!isDarkMode) {
      mDrawable.clearColorFilter();
    }

    v.setBackground(mDrawable);
  }


  /**
   * Adds each segmentTags entry in its own applied tag edit.
   */
  private void setSegmentsUA() {
    UAirship.shared().getChannel().editTags().clear();
    if (segmentTags != null) {
      for (int i = 0; i < segmentTags.size(); i++) {
        UAirship.shared().getChannel().editTags().addTag(segmentTags.get(i)).apply();
      }
    }
  }

  /**
   * Each call applies a one-tag edit at once.
   */
  public static void removeTagUA(String tag) {
    UAirship.shared().getChannel().editTags().removeTag(tag).apply();
  }

  public static void addTagUA(String tag) {
    UAirship.shared().getChannel().editTags().addTag(tag).apply();
  }

  /**
   * Finds the header's row by the first matching tag in allTagsList, then updates the tagCount
   * rows after it. For header B at index 3 with one item, j visits only 4 while k selects item 0.
   */
  private void selectAllSubTags(int headerTagIndex, int tagCount) {
    int counter = 0;
    for (int i = 0; i < allTagsList.size(); i++) {
      if (allTagsList.get(i).equals(segmentList.get(headerTagIndex).getTag())) {
        counter = i;
        break;
      }
    }
    int k = 0;
    for (int j = counter + 1; j <= counter + tagCount; j++) {
      View segmentItemCheckbox = segmentItemsUI.get(j).findViewById(R.id.segment_checkbox);
      tag = segmentList.get(headerTagIndex).getItems().get(k).getTag();

      changeBackgroundOnCheckbox(segmentItemCheckbox, true, allowNotificationsOn);
      addTagUA(tag);
      editor.putBoolean(tag, true).commit();
      k++;
    }
  }

  /**
   * Same walk as selectAllSubTags, switching those rows off and removing their channel tags.
   */
  private void deSelectAllSubTags(int headerTagIndex, int tagCount) {
    int counter = 0;
    for (int i = 0; i < allTagsList.size(); i++) {
      if (allTagsList.get(i).equals(segmentList.get(headerTagIndex).getTag())) {
        counter = i;
        break;
      }
    }
    int k = 0;
    for (int j = counter + 1; j <= counter + tagCount; j++) {
      View segmentItemCheckbox = segmentItemsUI.get(j).findViewById(R.id.segment_checkbox);
      tag = segmentList.get(headerTagIndex).getItems().get(k).getTag();

      changeBackgroundOnCheckbox(segmentItemCheckbox, false, allowNotificationsOn);
      removeTagUA(tag);
      editor.putBoolean(tag, false).commit();
      k++;
    }
  }

  /**
   * The label shows the deselect text when all are on and the select text otherwise; the
   * preference write is skipped while editor is null.
   */
  private void setAllChecked(boolean isChecked) {
    if (isChecked) {
      allText.setText(getResources().getString(R.string.notification_deselect));
    } else {
      allText.setText(getResources().getString(R.string.notification_select));
    }
    if (editor != null) {
      editor.putBoolean(ALL_CHECKBOX_PREF, isChecked).commit();
    }
  }

  /**
   * With isHead true it checks the segments' "_head" keys; with false it checks the items' plain
   * keys. It stops at the first false, returns true for an empty list and counts missing keys as
   * checked.
   */
  private boolean areAllChecked(boolean isHead, List<SegmentsModel.Segment> segmentList) {
    String tagPart = "";
    if (isHead) {
      tagPart = "_head";
    }
    boolean isAllChecked = true;
    for (int i = 0; i < segmentList.size(); i++) {
      String tag = segmentList.get(i).getTag();
      isAllChecked = preferences.getBoolean(tag + tagPart, true);
      if (!isAllChecked) {
        return isAllChecked;
      }
    }
    return isAllChecked;
  }
}
