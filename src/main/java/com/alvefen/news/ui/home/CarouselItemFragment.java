/*
 * Shows one carousel entry. The item arrives as a Gson JSON string in the arguments, is parsed
 * back in onCreate, and its title and thumbnail are bound in onCreateView. Tapping the entry posts
 * a video selection and a close event on the default EventBus. The play icon can be replaced by a
 * nested VideoThumbnailFragment, at most once per instance. That happens when the host activity's
 * breaking-news video item mentions this item's canonical URL in its full text and the sticky
 * player is in use. The fragment stays on the EventBus from onCreate until onDestroy or a
 * ShutCarouselEvent, and reacts to dark mode, zip code, resume and positioning events.
 */
package com.alvefen.news.ui.home;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.alvefen.news.R;
import com.alvefen.news.analytics.AnalyticsHelper;
import com.alvefen.news.analytics.AnalyticsManager;
import com.alvefen.news.analytics.Event.NewsEvent;
import com.alvefen.news.analytics.enums.GaiDimensionKey;
import com.alvefen.news.network.entity.core.CoreType;
import com.alvefen.news.events.AddCarouselItemEvent;
import com.alvefen.news.events.CloseCarouselEvent;
import com.alvefen.news.events.CurrentZipCodeEvent;
import com.alvefen.news.events.DarkModeChange;
import com.alvefen.news.events.ResumeStickyPlayerFromBackgroundEvent;
import com.alvefen.news.events.SetCarouselPositionEvent;
import com.alvefen.news.events.SetStickyPlayerInViewEvent;
import com.alvefen.news.events.ShutCarouselEvent;
import com.alvefen.news.events.VideoListSelection;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.ui.video.VideoThumbnailFragment;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Displays each item for the carousel interface.
 */
public class CarouselItemFragment extends Fragment {

   private static final String ARG_PARAM1 = "item";
   private static final String TAG = CarouselFragment.class.getSimpleName();
   private CoreItem mData;
   private RelativeLayout rootLayout;
   private TextView textView;
   private ImageView thumb;
   private ImageView playImage;
   private VideoThumbnailFragment thumbnailFragment;
   /**
    * Makes setVideoThumbnail create and commit the nested fragment only once, whether onCreateView
    * or an AddCarouselItemEvent triggers it first.
    */
   private boolean thumbnailAlreadyAdded = false;
   /**
    * Holds the last zip code from CurrentZipCodeEvent. It stays null until one arrives and then
    * fills the content-version dimension in the analytics map.
    */
   private String currentZipCode;

   /**
    * Takes Object but casts it to CoreItem, so any other type throws ClassCastException. The item
    * is stored as a JSON String under the "item" key, which onCreate reads back with getString.
    */
   public static CarouselItemFragment newInstance(Object coreItem) {
      CarouselItemFragment fragment = new CarouselItemFragment();
      Bundle args = new Bundle();
      args.putSerializable(ARG_PARAM1, new Gson().toJson((CoreItem) coreItem));
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      if (getArguments() != null) {
         // onCreateView dereferences mData without a check, so the fragment must be created
         // through newInstance with a non-null item.
         mData = getArguments().getString(ARG_PARAM1) != null ? new Gson().fromJson(getArguments().getString(ARG_PARAM1), CoreItem.class) : null;
      }
      // The check comes first because EventBus throws when an already registered subscriber
      // registers again.
      if (!EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().register(this);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View parent = inflater.inflate(R.layout.carousel_item, container, false);


      final CoreItem data = mData;
      // Html.fromHtml strips markup and decodes entities, so a title like "Storm &amp;
      // <b>flood</b>" shows as "Storm & flood".
      final Spanned title = Html.fromHtml(data.getTitle());

      rootLayout = (RelativeLayout) parent.findViewById(R.id.root_view);

      textView = (TextView) parent.findViewById(R.id.carousel_text);
      textView.setText(title.toString());

      thumb = (ImageView) parent.findViewById(R.id.carousel_thumbnail);

      playImage = (ImageView) parent.findViewById(R.id.play_image);

      // When clicked, set it to play video.
      parent.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The selection carries the item's ad tag and canonical URL with autoplay forced on;
            // the close event follows on the same bus.
            VideoListSelection ev = VideoListSelection.newInstance(false,
                    mData.getAd_tag());
            ev.setVideoUrl(mData.getCanonical_url());
            ev.setForceAutoPlay(true);
            EventBus.getDefault().post(ev);
            EventBus.getDefault().post(new CloseCarouselEvent());

            // Record Google Analytics Event
            String carouselTitle = title.toString().toLowerCase();
            // The lowercased title feeds both the action text here and the hyphenated interaction
            // dimension built in sendGA360Event.
            sendGA360Event(
                    data,
                    carouselTitle,
                    "video carousel: " + carouselTitle
            );
         }
      });


      if (playImage != null) {
         if ((data.getVideos() != null && data.getVideos().size() > 0 || data.getShouldGetVideos())
                 && !(data.getItem_class().equals(CoreType.photo_gallery.toString())
                 || (data.getItem_class().equals(CoreType.gallery.toString())))) {
            playImage.setVisibility(View.VISIBLE);
         } else {
            playImage.setVisibility(View.VISIBLE);
         }
      }

      // The first item image is used when its URL is non-empty; otherwise the first video's image
      // is used. If neither exists, imageToLoad stays null and Picasso shows only the placeholder.
      String imageToLoad = null;
      if (data.getImages() != null
              && data.getImages().size() > 0
              && data.getImages().get(0).getUrl().length() > 0) {

         String thumbnailUrl = data.getImages().get(0).getUrl();
         // A URL containing "/img" is cut to start at that segment and placed after the fixed
         // thumbnail cache prefix, so ".../site/img/a.jpg" becomes the prefix plus "/img/a.jpg".
         if (thumbnailUrl.contains("/img")) {
            thumbnailUrl = thumbnailUrl.substring(thumbnailUrl.indexOf("/img"));
            imageToLoad = "http://media.alvefen.com/shared/lt/lt_cache/thumbnail/400" + thumbnailUrl;
         } else {
            imageToLoad = data.getImages().get(0).getUrl();
         }
      } else if (data.getVideos() != null
              && data.getVideos().size() > 0
              && data.getVideos().get(0).getImage() != null
              && data.getVideos().get(0).getImage().getUrl() != null
              && data.getVideos().get(0).getImage().getUrl().length() > 0) {
         imageToLoad = data.getVideos().get(0).getImage().getUrl();
      }
      // fit() with centerInside() scales the bitmap into the ImageView bounds without cropping,
      // and fit() delays the load until the view has been measured.
      Picasso.get().load(imageToLoad)
              .placeholder(R.drawable.image_placeholder)
              .fit()
              .centerInside()
              .into(thumb, new com.squareup.picasso.Callback() {

                 @Override
                 public void onSuccess() {
                 }

                 /**
                  * Callback indicating the image could not be successfully loaded.
                  */
                 @Override
                 public void onError(Exception e) {
                    // Puts the placeholder drawable back when the load fails.
                    thumb.setImageResource(R.drawable.image_placeholder);
                 }
              });


      // Set the video thumbnail view if video.
      // If playing a video, switch out the image for the actual video

      CoreItem videoBreakingNewsItem = null;
      // Only a HomeActivity host supplies a breaking-news item; with any other host, no nested
      // video is added.
      if (getActivity() instanceof HomeActivity) {
         videoBreakingNewsItem = ((HomeActivity) getActivity()).getVideoBreakingNewsItem();
      }

      if (videoBreakingNewsItem != null) {
         String summary = videoBreakingNewsItem.getFull_text();
         String decodedSummary = "";
         try {
            // The summary is HTML-unescaped and then URL-decoded, so a link written with %3A and
            // %2F still matches the plain canonical URL. A malformed percent sequence throws
            // IllegalArgumentException and leaves decodedSummary empty.
            decodedSummary = summary != null ? URLDecoder.decode(HtmlCompat.fromHtml(summary, 0).toString(), "UTF-8") : "";
         } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
         }
         boolean summaryContainsUrl = (summary != null && (summary.contains(mData.getCanonical_url()) || decodedSummary.contains(mData.getCanonical_url())));

         // The static usesStickyPlayer flag, which CarouselFragment also writes, can keep the
         // nested player off for the session.
         if (summaryContainsUrl && CarouselFragment.usesStickyPlayer) {
            setVideoThumbnail();
         }
      }


      return parent;
   }

   /**
    * On Set Sticky Player In View Event (Implied Subscribe).
    *
    * @param event The SetStickyPlayerInViewEvent
    */
   @SuppressWarnings("unused")
   @Subscribe
   public void onEvent(SetStickyPlayerInViewEvent event) {
      // Only the raw summary is searched here, not a decoded form. A match posts carousel position
      // 0.
      CoreItem videoBreakingNewsItem = ((HomeActivity) getActivity()).getVideoBreakingNewsItem();
      if (videoBreakingNewsItem != null) {
         String summary = videoBreakingNewsItem.getFull_text();
         boolean summaryContainsUrl = (summary != null && summary.contains(mData.getCanonical_url()));
         if (summaryContainsUrl && CarouselFragment.usesStickyPlayer) {
            SetCarouselPositionEvent pos = new SetCarouselPositionEvent();
            pos.setPosition(0);
            EventBus.getDefault().post(pos);
         }
      }
   }

   @Subscribe
   public void onEvent(ResumeStickyPlayerFromBackgroundEvent event) {
      // Restarts the nested video on return from the background. Nothing happens if no thumbnail
      // was added or it was already released.
      if (thumbnailFragment != null) {
         thumbnailFragment.startVideo();
      }
   }

   /**
    * Display the video thumbnail fragment if it is a breaking news story.
    */
   public void setVideoThumbnail() {

      if (thumbnailAlreadyAdded) {
         return;
      }
      thumbnailAlreadyAdded = true;
      // The play icon is hidden because the nested video takes its place.
      playImage.setVisibility(View.GONE);
      final String mappingUrl = this.mData != null ? mData.getCanonical_url() : null;

      FragmentManager fragManager = CarouselItemFragment.this.getChildFragmentManager();

      thumbnailFragment = VideoThumbnailFragment.newInstance(mappingUrl, this.mData);
      // Sets the sticky player back to in use, overriding any earlier false from CarouselFragment
      // or RemoveStickyPlayerEvent.
      CarouselFragment.usesStickyPlayer = true;
      // replace() would swap in a new fragment on a second call, which thumbnailAlreadyAdded
      // prevents.
      fragManager.beginTransaction().replace(R.id.thumbnail_video_container, thumbnailFragment).commit();
   }

   @Subscribe
   public void onEvent(AddCarouselItemEvent event) {

      // Only the raw full text of the event's item is searched. The thumbnailAlreadyAdded check
      // below also stops repeat additions.
      if (event.getCoreItem() == null) {
         return;
      }
      String summary = event.getCoreItem().getFull_text();
      if (summary != null && mData != null && summary.contains(mData.getCanonical_url()) && !thumbnailAlreadyAdded) {
         // show the video itself.
         setVideoThumbnail();
      }
   }

   @Override
   public void onDestroy() {
      // Unregistering first keeps bus handlers from running during teardown. Pending Picasso loads
      // into thumb are then cancelled, and the nested video is released with killSelf.
      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
      if (thumb != null) {
         Picasso.get().cancelRequest(thumb);
      }
      if (thumbnailFragment != null) {
         thumbnailFragment.killSelf();
         thumbnailFragment = null;
      }
      super.onDestroy();
   }

   /**
    * Analytics for the carousel items.
    *
    * @param mItem       Data for the item.
    * @param itemTitle   Title of the item to be in the analytics event.
    * @param mLabelEvent action (ea) for the event.
    */
   private void sendGA360Event(final CoreItem mItem, final String itemTitle, final String mLabelEvent) {
      //  Record Google Analytics Event
      new NewsEvent() {
         // Builds the custom-dimension map. It starts with category values from AnalyticsManager,
         // then adds fixed page, vendor and format values, the optional zip code, and the event
         // category, action and label keys.
         @Override
         public HashMap<String, String> getCdValues() {
            Context context = getActivity();
            HashMap<String, String> rv = new HashMap<String, String>();

            // setCategories returns the map to use, so rv is reassigned instead of being relied on
            // to change in place.
            rv = AnalyticsManager.getInstance(context)
                    .setCategories(mItem.getCategoriesString(), rv);

            rv.put("&cm9", "1");

            rv.put(GaiDimensionKey.CD14_PAGE_CONTENT_TYPE.getMapKey(), "homepage");

            if (currentZipCode != null && !currentZipCode.isEmpty()) {
               rv.put(GaiDimensionKey.CD21_CONTENT_VERSION.getMapKey(), currentZipCode);
            }

            // Any exception in these three puts is printed and skipped, so the interaction
            // dimension and event keys below are still added.
            try {
               rv.put(GaiDimensionKey.CD9_PAGE_TITLE.getMapKey(), AnalyticsHelper.toLowerCase(mItem.getTitle()));
               rv.put(GaiDimensionKey.CD55_APP_VENDOR.getMapKey(), "cmg");
               rv.put(GaiDimensionKey.CD58_SITE_FORMAT_2.getMapKey(), context.getResources().getString(R.string.gai_siteFormat));

            } catch (Exception e) {
               e.printStackTrace();
            }

            // Custom dimension for top of homepage.
            rv.put(GaiDimensionKey.CD56_APP_INTERACTION.getMapKey(),
                    "app_live-stream-carousel_" + itemTitle.toString().toLowerCase().replace(" ", "-"));

            // The interaction value above hyphenates the title, so "live storm" becomes
            // "app_live-stream-carousel_live-storm". These keys add the event action, label and
            // category.
            rv.put("&ea", mLabelEvent);
            rv.put("&el", "app: video carousel: live stream");
            rv.put("&ec", "app: interaction");


            return rv;
         }
      };
   }

   /**
    * On change to the light/dark mode argument.
    *
    * @param event The DarkModeChange Event
    */
   @SuppressWarnings("unused")
   @Subscribe
   public void onEvent(final DarkModeChange event) {
      // Reloads the theme-dependent colors so the entry follows a light/dark switch without being
      // recreated.
      rootLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.main_background));
      textView.setTextColor(getActivity().getResources().getColor(R.color.font_color));
   }

   /**
    * On change in zipcode event.
    *
    * @param event The CurrentZipCodeEvent Event
    */
   @SuppressWarnings("unused")
   @Subscribe
   public void onEvent(final CurrentZipCodeEvent event) {
      // Only stores the value; it is read when the analytics map is built.
      currentZipCode = event.getZipcode();
   }

   /**
    * On shutting carousel.
    *
    * @param event The ShutCarouselEvent Event
    */

   @Subscribe
   public void onEvent(final ShutCarouselEvent event) {

      // Runs the same teardown as onDestroy while the fragment may still be attached. After a
      // shut, the fragment receives no more bus events, including DarkModeChange, until it is
      // recreated.
      if (EventBus.getDefault().isRegistered(this)) {
         EventBus.getDefault().unregister(this);
      }
      if (thumb != null) {
         Picasso.get().cancelRequest(thumb);
      }
      if (thumbnailFragment != null) {
         thumbnailFragment.killSelf();
         thumbnailFragment = null;
      }
   }

}
