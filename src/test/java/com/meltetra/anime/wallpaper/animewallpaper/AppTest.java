package com.meltetra.anime.wallpaper.animewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the app's tests: what the phone does before the app runs, and waiting for it to settle. */
public final class AppTest {

    private AppTest() {
    }

    /** The system creates the manifest's content providers when the app starts; Robolectric leaves it to the test. */
    public static void startFirebase() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.meltetra.anime.wallpaper.animewallpaper.firebaseinitprovider");
    }

    /** Runs the main looper until the condition holds, while background threads (network, image loads) work. */
    public static void await(BooleanSupplier condition) {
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
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Texts of the shown TextViews in all of the activity's windows, the snackbar's among them. */
    public static List<String> shownTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View root : windowRoots(activity)) {
            collectTexts(root, texts);
        }
        return texts;
    }

    static List<View> windowRoots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    private static void collectTexts(View view, List<String> texts) {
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
