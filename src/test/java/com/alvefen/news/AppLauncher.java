package com.alvefen.news;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;

import com.alvefen.news.ui.home.CarouselHoldingFragment;
import com.alvefen.news.ui.home.HomeActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;
import com.alvefen.news.ui.splash.SplashActivity;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part of starting the app. It starts the stand-in content
 * server, starts the providers a device starts, launches the launcher activity the way Android does,
 * follows it to the main activity, waits for the first screen, prints what it shows and saves a
 * picture of it to target/screen.png.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(8089, new File("stubs/contentserver/data"));
        try {
            HomeActivity home = launch();
            if ("OnBoardingPager".equals(describe(home))) {
                // A first run shows onboarding: skip it, as a person would; it starts the main
                // activity again, on the home feed.
                show(home, new File("target/screen-onboarding.png"));
                home.findViewById(R.id.tv_skip).performClick();
                home = follow(home);
            }
            show(home, new File("target/screen.png"));
        } finally {
            server.stop();
        }
    }

    /** The stand-in server on the app's port, waiting up to 5 minutes while another run on this machine holds it. */
    public static ContentServer serve(File data) throws Exception {
        long end = System.currentTimeMillis() + 300_000;
        while (true) {
            try {
                return ContentServer.start(8089, data);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** A copy of the stand-in's data, for a test that changes what is served. */
    public static Path copyOfData() throws Exception {
        Path from = new File("stubs/contentserver/data").toPath();
        Path data = Files.createTempDirectory("data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        return data;
    }

    static void show(HomeActivity home, File picture) throws Exception {
        System.out.println("Screen: " + describe(home));
        for (String line : listed(home.getWindow().getDecorView())) System.out.println("  " + line);
        save(home, picture);
    }

    /** Starts SplashActivity from the launcher and returns the HomeActivity it goes on to, on its first screen. */
    public static HomeActivity launch() {
        Robolectric.setupContentProvider(InitializationProvider.class);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    /** Starts the HomeActivity that the activity asked for, and waits for its first screen. */
    public static HomeActivity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        waitFor(() -> describe(home) != null);
        waitFor(() -> false, 3000);
        return home;
    }

    public static String describe(HomeActivity home) {
        androidx.fragment.app.Fragment x = home.getSupportFragmentManager().findFragmentById(R.id.full_screen_container);
        Fragment f = home.getFragmentManager().findFragmentById(R.id.full_screen_container);
        if (x != null) return x.getClass().getSimpleName();
        // The app's chrome holds the screen: the screen held is named.
        if (f instanceof CarouselHoldingFragment) f = ((CarouselHoldingFragment) f).getCurrentFragment();
        return f == null ? null : f.getClass().getSimpleName();
    }

    /** The shown view whose text is this one. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts the screen shows, list rows first. */
    public static List<String> listed(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }

    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 20000);
    }

    /** Runs the main looper, and its clock, until the condition holds or the time is up. */
    public static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
