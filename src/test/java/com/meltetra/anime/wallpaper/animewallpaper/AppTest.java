package com.meltetra.anime.wallpaper.animewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.WallpaperServer;

/** Shared steps of the app's tests: what the phone does before the app runs, and waiting for it to settle. */
public final class AppTest {

    private AppTest() {
    }

    /**
     * The system creates the manifest's content providers when the app starts; Robolectric leaves it to the test.
     * The remote config defaults are then set as SplashActivity sets them before any other screen opens.
     */
    public static void startFirebase() {
        Glide.tearDown(); // a new app process: no images cached by earlier tests
        // The authority is the application id plus ".firebaseinitprovider", matching the provider
        // declared in the merged manifest.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.meltetra.anime.wallpaper.animewallpaper.firebaseinitprovider");
        // Must follow the provider, which creates the default FirebaseApp that getInstance needs.
        FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config_defaults);
    }

    /**
     * A new temporary content folder holding copies of the sample folder's categories named in {@code categories}
     * (a name that is not in the sample gives an empty category).
     */
    public static File content(String... categories) throws IOException {
        File content = Files.createTempDirectory("content").toFile();
        for (String category : categories) {
            File folder = new File(content, category);
            folder.mkdirs();
            // Only .png files are copied. listFiles gives null when the sample has no such folder,
            // which leaves that category empty.
            File[] images = new File("stubs/sample", category).listFiles((dir, name) -> name.endsWith(".png"));
            for (File image : images == null ? new File[0] : images) {
                Files.copy(image.toPath(), new File(folder, image.getName()).toPath());
            }
        }
        return content;
    }

    /** Starts the web server stand-in at the app's default address (remote config's server_ip) on that folder. */
    public static WallpaperServer startServer(File content) throws IOException {
        // Port 8089 must match the server address in the remote config defaults, or the app
        // requests nothing from this server.
        WallpaperServer server = new WallpaperServer(8089, content);
        server.start();
        return server;
    }

    /** Deletes the files the app wrote to its media folder, which the device keeps across tests. */
    public static void emptyMediaFolder() {
        File[] files = new File(AppConfig.mediaDirectory).listFiles();
        // listFiles gives null when the folder does not exist yet. Only files directly inside are
        // deleted, and a failed delete is ignored.
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
    }

    /** Runs the main looper until the condition holds, while background threads (network, image loads) work. */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10000 ms. The condition is checked after each idle, so one that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short pause lets background threads post their results before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Texts of the shown TextViews of the activity's window, the snackbar's among them. */
    public static List<String> shownTexts(Activity activity) {
        return shownTexts(activity.getWindow().getDecorView());
    }

    /** Texts of the shown TextViews in the view and its children. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so its children are not visited.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
