package com.alvefen.news.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.text.HtmlCompat;

import com.alvefen.news.R;
import com.alvefen.news.application.CMGApplication;
import com.alvefen.news.events.DarkModeChange;
import com.alvefen.news.events.PauseStickyPlayerEvent;
import com.alvefen.news.events.RemoveStickyPlayerEvent;
import com.alvefen.news.events.ShutCarouselEvent;
import com.alvefen.news.manager.video.VideoManager;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.ConfigurationManager;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.base.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Displays the paged video carousel.
 */
public class CarouselFragment extends BaseFragment {

   /**
    * Static flags are shared by every carousel instance and by CarouselItemFragment, and they
    * outlive the fragment.
    */
   public static boolean isStickyPlayerMuted = true;
   /**
    * Set false when no item matches the current story or on RemoveStickyPlayerEvent;
    * CarouselItemFragment sets it back to true when it adds a video thumbnail.
    */
   public static boolean usesStickyPlayer = true; // Used to turn off when the sticky player is not used for a session.
   public static long lastFiredAnalyticsTime = -1L; // The time of the last fired Analytics Hit.
   public static boolean isShowing = false; // True from onCreateView until onDestroy.
   private List<CoreItem> coreItems = new ArrayList<>();
   private RelativeLayout rlMain;
   private View gradientView;
   private CoreItem coreItem;

   public static CarouselFragment newInstance(final CoreItem coreItem) {
      CarouselFragment datePicker = new CarouselFragment();
      datePicker.coreItem = coreItem;
      return datePicker;
   }

   /**
    * On Create.
    *
    * @param savedInstanceState The saved instance state Bundle
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Guarded so a repeated onCreate does not register twice, which would make EventBus throw.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   /**
    * Gets the view interface to be used by the fragment.
    *
    * @param inflater           The main Inflater.
    * @param container          The main ViewGroup (container).
    * @param savedInstanceState The Instance state.
    * @return View interface to be used for this Fragment.
    */
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);

      View view = inflater.inflate(R.layout.carousel_layout, container, false);
      isShowing = true;

      ImageView closeSticky = (ImageView) view.findViewById(R.id.iv_close_sticky);
      closeSticky.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Shut first, then pause, so listeners see the carousel closing before the player is
            // paused.
            EventBus.getDefault().post(new ShutCarouselEvent());
            EventBus.getDefault().post(new PauseStickyPlayerEvent());
         }
      });

      rlMain = (RelativeLayout) view.findViewById(R.id.carousel);

      gradientView = view.findViewById(R.id.carousel_gradient);

      try {
         // Without a data source model nothing is requested and the carousel stays empty.
         if (ConfigurationManager.getInstance().getDataSourceModel() != null) {
            coreItems.clear();
            // Requests up to "10" items of "live_streams" off the main thread; results arrive on
            // the main thread, so views and fragments can be touched there.
            MappingManager.getInstance()
                    .getCoreItems("live_streams", "10")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new rx.Subscriber<List<CoreItem>>() {
                       @Override
                       public void onCompleted() {
                          // The activity may have finished or been destroyed while the request
                          // ran; committing a fragment transaction then would fail.
                          if (coreItems != null && !coreItems.isEmpty() && getActivity() != null
                                  && !getActivity().isFinishing()) {
                             if (!getActivity().isDestroyed()) {
                                int itemsAdded = 0;      // Whether a fragment was added or not.
                                // coreItem comes from newInstance and is not saved in a Bundle, so
                                // it is null after the fragment is recreated by the system.
                                String currentFullText = coreItem != null ? coreItem.getFull_text() : null;
                                String decodedText = "";
                                try {
                                   // The full text is first stripped of HTML, then URL-decoded, so
                                   // a link stored as "%2F..." inside markup can still be matched
                                   // as "/...".
                                   decodedText = currentFullText == null ? "" : URLDecoder.decode(HtmlCompat.fromHtml(currentFullText, 0).toString(), "UTF-8");
                                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                   // Nothing to do, give up trying to decode the text.
                                }

                                // An item is added once for each way its URL may appear in the
                                // story: raw, without parameters, or URL-encoded.
                                for (CoreItem item : coreItems) {
                                   if (currentFullText != null && item != null && getActivity() != null) { // check if this is the current story or not.
                                      String currentUrl = item.getCanonical_url();
                                      String encodedCurrentUrl = "";
                                      String currentUrlWithoutParams = "";
                                      try {
                                         currentUrlWithoutParams = VideoManager.getInstance(CMGApplication.getAppContext()).getUrlWithoutParameters(currentUrl);
                                         // If stripping parameters or encoding throws, both
                                         // strings stay empty, and contains("") is always true, so
                                         // such an item is added.
                                         encodedCurrentUrl = URLEncoder.encode(currentUrlWithoutParams);
                                      } catch (Exception e) {
                                         e.printStackTrace();
                                      }

                                      if ((currentFullText.contains(currentUrl)
                                              || decodedText.contains(currentUrl)
                                              || currentFullText.contains(encodedCurrentUrl)
                                              || decodedText.contains(currentUrlWithoutParams))
                                              && getChildFragmentManager() != null) {

                                         CarouselItemFragment fragment = CarouselItemFragment.newInstance(item);
                                         getChildFragmentManager().beginTransaction()
                                                 .add(R.id.carousel_item_fragment, fragment)
                                                 .commit();
                                         // Acts as a flag: it stays 1 however many items are
                                         // added.
                                         itemsAdded = 1;
                                      }
                                   }
                                }

                                // When no item matched the story, the sticky player is turned off
                                // for the session.
                                if (itemsAdded == 0) {
                                   usesStickyPlayer = false;
                                }
                             }
                          } // End if coreItems Not null, also check if the activity is alive or not.

                       }

                       @Override
                       public void onError(Throwable e) {
                          // Nothing to do
                       }

                       @Override
                       public void onNext(final List<CoreItem> coreItems) {

                          // Results accumulate across onNext calls and are only shown in
                          // onCompleted; an error drops them silently.
                          CarouselFragment.this.coreItems.addAll(coreItems);
                       }
                    });
         } // End if the data source model is not null.
      } catch (Exception e) {
         // Nothing to do here.
      }
      return view;
   }

   /**
    * On Remove Sticky Player Event (Implied Subscribe).
    *
    * @param event The RemoveStickyPlayerEvent
    */
   @SuppressWarnings("unused")
   @Subscribe
   public void onEvent(final RemoveStickyPlayerEvent event) {
      usesStickyPlayer = false;
   }

   /**
    * On Resume.
    */
   @Override
   public void onResume() {
      super.onResume();
      setColors();
   }

   /**
    * Set the colors for the background and gradient of the view.
    */
   private void setColors() {
      // The fragment may not be attached when a DarkModeChange arrives.
      if (getResources() == null) {
         return;
      }

      if (rlMain != null) {
         rlMain.setBackgroundColor(getResources().getColor(R.color.main_background));
      }
      if (gradientView != null) {
         gradientView.setBackgroundDrawable(getResources().getDrawable(R.drawable.carousel_gradient_right));
      }
   }

   /**
    * On Destroy.
    */
   @Override
   public void onDestroy() {
      super.onDestroy();
      isShowing = false;
      // Paired with the registration in onCreate; it keeps EventBus from holding the fragment
      // after destroy.
      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
   }

   /**
    * On Dark Mode Change Event (Implied Subscribe).
    *
    * @param event The DarkModeChange event
    */
   @SuppressWarnings("unused")
   @Subscribe
   public void onEvent(DarkModeChange event) {
      setColors();
   }

}
