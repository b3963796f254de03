/*
 * Drives the full viewer with the list the test server hands out, using the ServedImages helpers:
 * each test builds the intent, waits for the page to show the chosen image, then taps the viewer's
 * views and checks disk, toasts, chooser intents, the favourite store and the star icon. Downloads
 * go to GREEN, so permission decides whether the file appears, and ServedImages empties the folder
 * after each test.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.FullImageViewActivity;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The full viewer's download, set wallpaper, share, favourite and back (paging and zoom: BrowseTest). */
@RunWith(RobolectricTestRunner.class)
public class FullImageViewActivityTest extends ServedImages {
    /** The green image's download: its name and id. */
    static final File GREEN = new File(AppConfig.mediaDirectory + "green1002.jpg");

    @Test
    public void downloadsSetsSharesAndLeaves() throws Exception {
        // Granted before the tap, so the download writes at once instead of asking first.
        shadowOf(app).grantPermissions(WRITE);
        // Index 1 is green in NAMES; list and viewer take the same index so the wait compares
        // against that image's colour.
        FullImageViewActivity a = viewer(list(FullImageViewActivity.class, 1), 1);
        a.findViewById(R.id.ivDownload).performClick();
        // Decoding the written file and checking its height shows a real image was saved, not just
        // an empty file.
        assertEquals(480, BitmapFactory.decodeFile(GREEN.getPath()).getHeight());
        assertEquals("Saved in " + AppConfig.mediaDirectory, ShadowToast.getTextOfLatestToast());

        // chosen asserts a chooser was started and unwraps the offered intent; a content scheme
        // means the image goes out through a content URI.
        Intent wallpaper = chosen(a, R.id.ivSetWallpaper);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertEquals("content", wallpaper.getData().getScheme());
        Intent share = chosen(a, R.id.ivShare);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        a.findViewById(R.id.btnFabBack).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void favouriteTogglesRowAndIcon() throws Exception {
        // Index 2 is sand, whose id is 1003 since the list's ids run 1001..1003 in order.
        FullImageViewActivity a = viewer(list(FullImageViewActivity.class, 2), 2);
        ImageView star = a.findViewById(R.id.ivFavourite);
        star.performClick();
        assertTrue(isFavourite("1003"));
        assertTrue(shows(star, R.drawable.ic_favorite_selected_24dp));
        // A second tap removes the row and restores the plain icon, so the toggle round-trips.
        star.performClick();
        assertFalse(isFavourite("1003"));
        assertTrue(shows(star, R.drawable.ic_favorite_black_24dp));
    }

    @Test
    public void downloadAsksForPermissionThenWritesOnce() throws Exception {
        // No grant here, so the tap requests permission with request code 0 instead of writing.
        FullImageViewActivity a = viewer(list(FullImageViewActivity.class, 1), 1);
        a.findViewById(R.id.ivDownload).performClick();
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        // The callback is called directly; a denied result writes nothing.
        a.onRequestPermissionsResult(0, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(GREEN.exists());

        // Granting in the shadow first keeps the activity's own permission check in step with the
        // granted result delivered next.
        shadowOf(app).grantPermissions(WRITE);
        a.onRequestPermissionsResult(0, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(GREEN.exists());
        // With the file already there, a further tap only reports already_download.
        a.findViewById(R.id.ivDownload).performClick();
        assertEquals(app.getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
    }
}
