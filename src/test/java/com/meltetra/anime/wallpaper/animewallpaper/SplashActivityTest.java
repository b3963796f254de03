/*
 * Builds SplashActivity, idles the main looper so its posted work runs, and reads the next started
 * activity. A first run opens the intro, a set already_open flag opens main, no network starts
 * nothing and shows turn_on_net, and a failing remote config fetch still moves on to the intro.
 * ShadowFailingFetch replaces FirebaseRemoteConfig.fetch through Robolectric's shadow mechanism.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meltetra.anime.wallpaper.animewallpaper.activity.IntroActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/** The launcher activity moves on to the intro, then to the main screen, and stays offline. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity start() {
        AppTest.startFirebase();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs the tasks the splash posted, including any delayed ones, so its next activity has
        // been started.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void firstRunOpensIntroThenMain() {
        SplashActivity splash = start();
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash finishes after launching the intro.
        assertTrue(splash.isFinishing());

        // Sets the flag as the intro would; the next splash in this test then goes to main.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_intro", 0).edit().putBoolean("already_open", true).commit();
        splash = start();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineShowsSnackbarAndStays() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = start();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The message is found among the texts shown on screen, as a snackbar shows it.
        assertTrue(AppTest.shownTexts(splash).contains(app.getString(R.string.turn_on_net)));
    }

    /** Remote config whose fetch fails, as it does when its server can't be reached. */
    @Implements(FirebaseRemoteConfig.class)
    public static class ShadowFailingFetch {
        /**
         * Tasks.forException returns an already failed task, so listeners see the failure at once.
         */
        @Implementation
        protected Task<Void> fetch(long cacheExpirationSeconds) {
            return Tasks.forException(new IOException("no connection"));
        }
    }

    /**
     * instrumentedPackages has Robolectric instrument the remote config classes so the shadow can
     * replace fetch.
     */
    @Test
    @Config(shadows = ShadowFailingFetch.class, instrumentedPackages = "com.google.firebase.remoteconfig")
    public void failedFetchGoesOnWithTheDefaults() {
        // Without fetched values the first-run path still leads to the intro.
        SplashActivity splash = start();
        assertEquals(IntroActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
