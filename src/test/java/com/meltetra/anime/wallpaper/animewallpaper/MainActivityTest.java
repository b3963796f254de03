/*
 * Starts MainActivity, taps each navigation drawer row by view id and reads the started intent
 * from the shadow; one route is also checked through onNavigationItemSelected with a RoboMenuItem.
 * The second test drives back through its states: an open drawer only closes, the next press shows
 * a dialog, and after the 3 s window has passed one press again only arms the exit and the
 * following press finishes.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;

import com.meltetra.anime.wallpaper.animewallpaper.activity.AboutActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.AutoWallpaperChangerActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.CatWiseImagesActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The drawer rows and menu ids route to their screens; back closes the drawer, then leaves on a double press. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Firebase is started first; creating main records the all topic in the firebase_messaging
     * preferences, checked below.
     */
    static MainActivity start() {
        AppTest.startFirebase();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the intent the row started, or null when it started none.
     */
    private static Intent tap(MainActivity main, int row) {
        main.findViewById(row).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerRowsAndMenuOpenTheirScreens() {
        MainActivity main = start();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());
        assertTrue(main.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null).contains("all"));

        Intent fav = tap(main, R.id.nav_favourite);
        assertEquals(CatWiseImagesActivity.class.getName(), fav.getComponent().getClassName());
        // Favourites open CatWiseImagesActivity with WHICH_ACTION 0; the -1 default would show the
        // extra is missing.
        assertEquals(0, fav.getIntExtra("WHICH_ACTION", -1));
        assertEquals(AutoWallpaperChangerActivity.class.getName(), tap(main, R.id.nav_auto_wall).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), tap(main, R.id.nav_about_us).getComponent().getClassName());
        // Share starts a chooser; its wrapped intent's text ends with the store link for this
        // package.
        Intent share = tap(main, R.id.nav_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("store/apps/details?id=" + main.getPackageName()));
        Intent more = tap(main, R.id.nav_more);
        // More targets the Play Store app by package with a search URI.
        assertEquals("com.android.vending", more.getPackage());
        assertTrue(more.getData().toString().startsWith("https://play.google.com/store/search?q="));
        assertNull(tap(main, R.id.nav_setting));
        // Rate starts no activity but shows a dialog holding ratingBar.
        assertNull(tap(main, R.id.nav_rate));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar).isShown());
        tap(main, R.id.nav_category);
        // Category keeps the two-page pager in place.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.container)).getAdapter().getCount());

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_about_us));
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenPromptsThenLeavesWithin3s() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Robolectric draws no frames; the drawer slides shut as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps cover about 960 ms; each idles the looper then draws, letting the
        // closing slide advance.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        main.onBackPressed();
        // With the drawer shut, back shows the prompt dialog instead of leaving.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // 3100 ms passes the 3 s window, so the next press starts over instead of leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // The second press inside the window finishes the activity.
        assertTrue(main.isFinishing());
    }
}
