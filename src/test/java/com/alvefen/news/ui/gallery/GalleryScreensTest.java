/*
 * Robolectric tests that start a local content server on the stubs data, launch the app and drive
 * the gallery screens through taps, a deep link and EventBus posts. AppLauncher.waitFor polls
 * until a condition holds, and AppLauncher.listed collects the text shown under a view, which the
 * assertions search. Each UI test stops its server in a finally block, so a failed assertion still
 * releases it. The last test needs no server: it checks how GalleryPagerAdapter and
 * GalleryImageAdapter map photo indexes to pager pages around ad pages.
 */
package com.alvefen.news.ui.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.AppLauncher;
import com.alvefen.news.R;
import com.alvefen.news.entities.core.GallerySelection;
import com.alvefen.news.events.GalleryLandingEvent;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.entity.newsfeed.core.CoreImage;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;
import com.alvefen.news.network.service.MappingManager;
import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeActivity;
import com.alvefen.news.ui.splash.SplashActivity;

import contentserver.ContentServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery screens, opened in the running app on the stand-in server's data: the gallery pager
 * (Photos tab) and its zoom, the gallery landing page and its gallery module, the image screen
 * (five-day forecast deep link) and the zoom of one photo.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    @Test
    public void photosTabOpensGalleryAndTapZoomsIt() throws Exception {
        // The server is started before launch so the app's requests reach it from the start.
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = launch();
            // The match may be an inner text view, so the loop climbs to the first clickable
            // ancestor, the tab itself.
            View tab = AppLauncher.find(home.getWindow().getDecorView(), "Photos");
            while (!tab.isClickable()) tab = (View) tab.getParent();
            tab.performClick();

            // "1 of 2" is the pager's count for the first of the gallery's two photos.
            AppLauncher.waitFor(() -> shows(top(home, R.id.container), "1 of 2"));
            Fragment gallery = top(home, R.id.container);
            assertTrue(gallery instanceof CarouselHoldingFragment);
            List<String> texts = AppLauncher.listed(gallery.getView());
            assertTrue(texts.toString(), texts.contains("Spring fair in pictures"));
            assertTrue(texts.toString(), texts.contains("Published on May 01, 2024"));
            assertTrue(texts.toString(), texts.contains("The ferris wheel at dusk."));

            // A tap on the photo opens the whole gallery zoomed, full screen, at that photo.
            gallery.getView().findViewById(R.id.gallery_image).performClick();
            // The zoom screen opens in the full-screen container, on top of the pager.
            AppLauncher.waitFor(() -> "GalleryZoomFragment".equals(AppLauncher.describe(home)));
            texts = AppLauncher.listed(top(home, R.id.full_screen_container).getView());
            assertTrue(texts.toString(), texts.contains("Spring fair in pictures"));
            assertTrue(texts.toString(), texts.contains("1 of 2"));
            assertTrue(texts.toString(), texts.contains("The ferris wheel at dusk."));
        } finally {
            server.stop();
        }
    }

    @Test
    public void landingListsPhotosAndThumbOpensModule() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = launch();
            // toBlocking().first() waits for the first emitted value, so the data source is ready
            // before events are posted.
            DataSourceModel.DataSource photos = MappingManager.getInstance().getDataSource("photos").toBlocking().first();

            // A gallery the server does not have: the landing page shows it with no photos.
            CoreItem missing = MappingManager.getInstance().getCoreItems(photos).toBlocking().first().get(0);
            // Changing the guid makes the landing page fetch a gallery the server lacks; the test
            // waits for that request, then pauses so the empty result is handled before the grid
            // is checked.
            missing.setGuid("9999");
            EventBus.getDefault().post(new GalleryLandingEvent(missing, photos, photos.getAdTag()));
            AppLauncher.waitFor(() -> server.requests().contains("/gallery/9999/"));
            AppLauncher.waitFor(() -> false, 1000);
            View page = top(home, R.id.container).getView();
            assertTrue(AppLauncher.listed(page).contains("Spring fair in pictures"));
            // The title still comes from the item itself, while the grid has no photos.
            assertEquals(0, ((RecyclerView) page.findViewById(R.id.landing_grid)).getAdapter().getItemCount());

            // A fresh item from the same source keeps its real guid, so this fetch returns the two
            // photos.
            CoreItem item = MappingManager.getInstance().getCoreItems(photos).toBlocking().first().get(0);
            EventBus.getDefault().post(new GalleryLandingEvent(item, photos, photos.getAdTag()));
            AppLauncher.waitFor(() -> shows(top(home, R.id.container), "2 photos"));
            RecyclerView grid = (RecyclerView) top(home, R.id.container).getView().findViewById(R.id.landing_grid);
            assertTrue(AppLauncher.listed(top(home, R.id.container).getView()).contains("Spring fair in pictures"));

            // A tap on the second photo opens the gallery module there.
            AppLauncher.waitFor(() -> grid.getChildCount() == 2);
            grid.getChildAt(1).performClick();
            AppLauncher.waitFor(() -> "GalleryModuleFragment".equals(AppLauncher.describe(home)));
            List<String> texts = AppLauncher.listed(top(home, R.id.full_screen_container).getView());
            assertTrue(texts.toString(), texts.contains("Spring fair in pictures"));
            assertTrue(texts.toString(), texts.contains("2 of 2"));
            assertTrue(texts.toString(), texts.contains("A prize-winning pie."));

            // Recreated by the system, through its empty constructor, the landing page opens empty.
            Fragment restored = Fragment.instantiate(home, GalleryLandingFragment.class.getName());
            home.getFragmentManager().beginTransaction().add(R.id.container, restored).commitNow();
            assertTrue(AppLauncher.listed(restored.getView()).contains("0 photos"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void forecastLinkShowsImageAndPhotoZooms() throws Exception {
        ContentServer server = AppLauncher.serve(new File("stubs/contentserver/data"));
        try {
            HomeActivity home = launch();
            // The deep link is handled with the home activity as context; the wait below needs the
            // pager's current page to be an ImageFragment.
            SplashActivity.doDeepLinkFromIntent(home, new Intent(Intent.ACTION_VIEW, Uri.parse("newsapp://deeplink/weather_five_day")));
            AppLauncher.waitFor(() -> top(home, R.id.container) instanceof CarouselHoldingFragment
                    && ((CarouselHoldingFragment) top(home, R.id.container)).getCurrentFragment() instanceof ImageFragment);
            ImageView image = (ImageView) top(home, R.id.container).getView().findViewById(R.id.image_fragment_image);
            // The wait covers both the image request and the decoded drawable, whose intrinsic
            // width of 64 confirms the served picture was shown.
            AppLauncher.waitFor(() -> server.requests().contains("/weather/five_day.png")
                    && image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 64);
            assertEquals(64, image.getDrawable().getIntrinsicWidth());

            // One photo zoomed: its caption, no count.
            CoreImage photo = new CoreImage();
            photo.setUrl(server.baseUrl() + "/weather/five_day.png");
            EventBus.getDefault().post(GallerySelection.newInstance(photo, "Five days ahead.", "weather_five_day", false, 1,
                    null, null, null, "weather_five_day", "Forecast", 0));
            AppLauncher.waitFor(() -> "GalleryZoomFragment".equals(AppLauncher.describe(home)));
            List<String> texts = AppLauncher.listed(top(home, R.id.full_screen_container).getView());
            assertTrue(texts.toString(), texts.contains("Forecast"));
            assertTrue(texts.toString(), texts.contains("Five days ahead."));
            assertFalse(texts.toString(), texts.contains("1 of 1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void adPagesSitBetweenPhotosAndMapBackToThem() {
        List<CoreImage> images = new ArrayList<>();
        // Ten photos with distinct URLs, so each page can be matched to its photo by equality.
        for (int i = 0; i < 10; i++) {
            CoreImage image = new CoreImage();
            image.setUrl("http://127.0.0.1/p" + i + ".png");
            images.add(image);
        }
        // An ad page after every 4 photos, never after the last: 10 photos give 12 pages.
        ArrayList<CoreImage> pages = GalleryPagerAdapter.withAdPages(images, 4);
        assertEquals(12, pages.size());
        for (int page = 0; page < pages.size(); page++) {
            assertEquals("page " + page, page == 4 || page == 9, GalleryPagerAdapter.isAdPage(pages.get(page)));
            if (!GalleryPagerAdapter.isAdPage(pages.get(page))) {
                int index = GalleryPagerAdapter.imageIndex(page, 4);
                assertEquals(images.get(index), pages.get(page));
                assertEquals(page, GalleryImageAdapter.pagerPosition(index, 4));
            }
        }
        // Dropping the ad pages must give back the original photos in their order.
        assertEquals(images, GalleryPagerAdapter.withoutAdPages(pages));
        // Exactly 8 photos: no ad page at the end.
        assertEquals(9, GalleryPagerAdapter.withAdPages(images.subList(0, 8), 4).size());
    }

    private static HomeActivity launch() {
        // The preference is written before launch so the app reads it when it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("onboarding_seen", true).commit();
        return AppLauncher.launch();
    }

    /** The screen last added to a container of the activity. */
    private static Fragment top(HomeActivity home, int container) {
        return home.getFragmentManager().findFragmentById(container);
    }

    /**
     * Checks for null first, so it can be polled before the fragment or its view exists.
     */
    private static boolean shows(Fragment fragment, String text) {
        return fragment != null && fragment.getView() != null && AppLauncher.listed(fragment.getView()).contains(text);
    }

}
