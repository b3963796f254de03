package com.meltetra.anime.wallpaper.animewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.WallpaperServer;

/**
 * Starts the app as a phone would (README's start command; not a test, so the normal test run skips it): the web
 * server stand-in serves stubs/sample, the launcher intent starts the launcher activity, each activity the app starts
 * is started in turn until the app settles (a first-run user skips the intro), then the screen reached is saved to
 * target/screen.png and its activity and texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 8089 is the one ServedImages reads the list from.
        WallpaperServer server = new WallpaperServer(8089, new File("stubs/sample"));
        server.start();
        try {
            AppTest.startFirebase();
            Context app = RuntimeEnvironment.getApplication();
            // The manifest's launcher activity.
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            // Stops once an activity starts nothing more.
            while (next != null) {
                // The started intent itself is passed on, so its extras reach the next activity.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
                System.out.println("Started " + activity.getClass().getSimpleName() + ": " + AppTest.shownTexts(activity));
                next = shadowOf(activity).getNextStartedActivity();
                View skip = activity.findViewById(android.R.id.button2);
                // Skip is tapped only when nothing else was started and the button is on screen.
                if (next == null && skip != null && skip.isShown()) {
                    System.out.println("Tapping SKIP");
                    skip.performClick();
                    next = shadowOf(activity).getNextStartedActivity();
                }
            }
            View screen = activity.getWindow().getDecorView();
            // createBitmap throws on a width or height of 0, so the screen must have been laid
            // out.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // FileOutputStream throws if the target folder doesn't exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                // PNG is lossless, so the quality of 100 is ignored.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Settled on " + activity.getClass().getName() + ", screen saved to target/screen.png");
            System.out.println("Texts shown: " + AppTest.shownTexts(activity));
        } finally {
            // Always stopped, so the port is freed even when a step throws.
            server.stop();
        }
    }

    /** Lets the main looper and the app's network and image threads run for a while, then its animations end. */
    private static void settle() {
        // Real time passes for the background threads, which the looper's clock does not drive.
        long end = System.currentTimeMillis() + 3000;
        AppTest.await(() -> System.currentTimeMillis() > end);
        // Then 3 s of looper time lets posted work and animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }
}
