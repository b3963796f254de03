/*
 * Tests ImageViewActivity, which shows one image at a time in fullImageView with next and prv
 * buttons and a FAB menu for set as, save, share and favourite. start builds the activity from the
 * served list and blocks until the shown bitmap's corner pixel matches the requested image;
 * awaitShown is reused after each page tap because the image appears only once loaded. Saves are
 * found by diffing the media folder's file names before and after a tap.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.ImageViewActivity;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The image viewer's paging, FAB menu, set as, save, share and favourite. */
@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest extends ServedImages {
    /**
     * The activity under test, set by start and used by every helper below.
     */
    ImageViewActivity a;

    void start(int index) throws Exception {
        a = Robolectric.buildActivity(ImageViewActivity.class, list(ImageViewActivity.class, index)).setup().get();
        awaitShown(index);
    }

    /**
     * Polls until the corner pixel equals image i's; shown gives 0 while no bitmap is set, so the
     * wait keeps going during loading.
     */
    void awaitShown(int i) {
        AppTest.await(() -> shown(a.findViewById(R.id.fullImageView)) == color(i));
    }

    void tap(int id) {
        a.findViewById(id).performClick();
    }

    /** Names of the files in the media folder. */
    static Set<String> saved() {
        // list() returns null when the folder does not exist yet, which counts as no files.
        String[] names = new File(AppConfig.mediaDirectory).list();
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    /** After the tap that saves, exactly one new <millis>.png is in the media folder; returns its name. */
    static String assertOneNewPng(Set<String> before) {
        // saved() builds a fresh set, so removeAll leaves the caller's before set untouched.
        Set<String> added = saved();
        added.removeAll(before);
        assertEquals(1, added.size());
        // Thirteen digits is the length of a current millisecond count, which the name must
        // consist of.
        assertTrue(added.iterator().next().matches("\\d{13}\\.png"));
        return added.iterator().next();
    }

    @Test
    public void pagesAndRunsTheFabMenu() throws Exception {
        // Granted up front so set as, save and share run without a permission request.
        shadowOf(app).grantPermissions(WRITE);
        start(0);
        // From 0, next shows image 1 and prv returns to image 0.
        tap(R.id.next);
        awaitShown(1);
        tap(R.id.prv);
        awaitShown(0);

        // Each fab tap toggles the menu: after one tap the save row is not clickable, after the
        // next it is again.
        tap(R.id.fab);
        assertFalse(a.findViewById(R.id.ll_save).isClickable());
        tap(R.id.fab);
        assertTrue(a.findViewById(R.id.ll_save).isClickable());

        Intent setAs = chosen(a, R.id.fab_set_as);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());

        // Snapshot of the folder so the save's single new file can be told apart.
        Set<String> before = saved();
        tap(R.id.fab_save);
        assertOneNewPng(before);

        // Share writes shared_image.png to the external cache and passes a file URI to it; a
        // non-zero length shows the bitmap was written before the chooser started.
        Intent share = chosen(a, R.id.fab_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        File shared = new File(a.getExternalCacheDir(), "shared_image.png");
        assertEquals(Uri.fromFile(shared), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(shared.length() > 0);

        // Image 0 has id 1001; two taps add then remove its favourite row.
        ImageView star = a.findViewById(R.id.fab_favourite);
        tap(R.id.fab_favourite);
        assertTrue(isFavourite("1001"));
        assertTrue(shows(star, R.drawable.ic_favorite_selected_24dp));
        tap(R.id.fab_favourite);
        assertFalse(isFavourite("1001"));
        assertTrue(shows(star, R.drawable.ic_favorite_black_24dp));
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        // With three images, prv at 0 wraps to 2 and next at 2 wraps back to 0.
        start(0);
        tap(R.id.prv);
        awaitShown(2);
        tap(R.id.next);
        awaitShown(0);
    }

    @Test
    public void saveAsksForPermissionThenSaves() throws Exception {
        start(1);
        Set<String> before = saved();
        tap(R.id.fab_save);
        // Without permission the save asks with request code 0 and writes nothing.
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(before, saved());
        shadowOf(app).grantPermissions(WRITE);
        // The granted result resumes the pending save.
        a.onRequestPermissionsResult(0, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertOneNewPng(before);
    }

    @Test
    public void setAsAsksForPermissionThenSetsAndReportsARefusedImage() throws Exception {
        start(1);
        tap(R.id.fab_set_as);
        assertEquals(0, shadowOf(a).getLastRequestedPermission().requestCode);
        // Cleared so the next started activity read below can only come from the granted result.
        shadowOf(a).clearNextStartedActivities();
        Set<String> before = saved();
        shadowOf(app).grantPermissions(WRITE);
        a.onRequestPermissionsResult(0, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // No chooser helper here since no tap starts it; the wrapped intent is read by hand.
        assertEquals(Intent.ACTION_ATTACH_DATA, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Set as leaves no file in the media folder.
        assertEquals(before, saved());

        // The media store takes four images here (ServedImages); it refuses the fifth.
        for (int i = 0; i < 4; i++) {
            // Counting the set as from the granted result, the fourth tap here is the fifth
            // insert, the one refused.
            tap(R.id.fab_set_as);
        }
        assertEquals(app.getString(R.string.gallery_refused), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWhileTheNextImageLoadsLeavesThePreviousOneOut() throws Exception {
        // Tapping next and saving at once saves before image 1 has loaded.
        shadowOf(app).grantPermissions(WRITE);
        start(0);
        Set<String> before = saved();
        tap(R.id.next);
        tap(R.id.fab_save);
        // The corner pixel of the one new png must not be image 0's: a blue difference above 16
        // rules out a copy of it.
        int pixel = BitmapFactory.decodeFile(AppConfig.mediaDirectory + assertOneNewPng(before)).getPixel(0, 0);
        assertTrue(Math.abs(Color.blue(pixel) - Color.blue(color(0))) > 16);
    }
}
