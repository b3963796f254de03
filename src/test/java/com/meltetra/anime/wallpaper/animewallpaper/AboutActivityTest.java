/*
 * Drives the about screen under Robolectric, after the same Firebase setup the other tests use,
 * and clicks its mail, share and rate rows in turn. The helper chosen clicks a row, takes the next
 * intent the activity started, checks that it is a chooser and unwraps the intent inside it. The
 * rate row starts no activity; it opens a dialog, which is found as the latest ShadowDialog and
 * checked for its rating bar.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.meltetra.anime.wallpaper.animewallpaper.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The feedback, share and rate rows of the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Each call consumes the next started intent, so rows must be clicked in the order their
     * intents are expected. A row that starts nothing leaves null here, and the test then fails on
     * getAction.
     */
    private static Intent chosen(AboutActivity about, int row) {
        about.findViewById(row).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Package-private so AppRaterTest can reuse it. Firebase is set up first because setup() runs
     * the activity through create, start and resume at once.
     */
    static AboutActivity start() {
        AppTest.startFirebase();
        return Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void rowsOpenMailShareAndRating() {
        AboutActivity about = start();
        assertTrue(((ViewGroup) about.findViewById(R.id.bannerAdContainer)).getChildAt(0) instanceof AdView);

        Intent mail = chosen(about, R.id.ll_mail);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{about.getString(R.string.app_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(about.getString(R.string.app_name) + " Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent share = chosen(about, R.id.ll_share);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(about.getString(R.string.share_text)));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + about.getPackageName()));

        about.findViewById(R.id.ll_rate).performClick();
        // The rate row shows a dialog, not a chooser, so it is checked through ShadowDialog
        // instead of chosen.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.ratingBar).isShown());
    }
}
