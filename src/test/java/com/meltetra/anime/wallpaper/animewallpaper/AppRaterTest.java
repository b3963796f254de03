/*
 * Tests the rating flow that the app keeps in the "app_rate" preferences. On the main screen, a
 * back press shows a prompt: its negative button closes the screen, and its positive button leads
 * to the rating bar, which the about screen's rate row also opens directly. Setting a rating
 * closes the dialog and starts an intent: the market link from 3 stars up, a chooser wrapping the
 * feedback mail below that. After any rating the dont_show_again flag is set, and a later back
 * press finishes the main screen without a prompt.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.meltetra.anime.wallpaper.animewallpaper.activity.AboutActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rating prompt and the rating bar, from the main screen's back press and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Mode 0 is Context.MODE_PRIVATE. A missing key reads as false.
     */
    private static boolean dontShowAgain(Activity activity) {
        return activity.getSharedPreferences("app_rate", 0).getBoolean("dont_show_again", false);
    }

    /** Rates in the shown rating bar and returns the intent it starts. */
    private static Intent rate(Activity activity, float stars) {
        // Takes whichever dialog opened last, so it must run right after the rating bar is shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        // Setting the rating alone has to dismiss the dialog; no button is pressed.
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent rateFromAbout(AboutActivity about, float stars) {
        about.findViewById(R.id.ll_rate).performClick();
        return rate(about, stars);
    }

    /** Answers the prompt of a first back press with the given button. */
    private static void answerPrompt(MainActivity main, int button) {
        main.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(button).performClick();
        // Idling the main looper lets the work posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void promptRemindsLaterOrLeadsToRatingAndStore() {
        MainActivity main = MainActivityTest.start();
        // Negative answer: the activity finishes and the flag stays unset.
        answerPrompt(main, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.isFinishing());
        assertFalse(dontShowAgain(main));

        // A new MainActivity is needed because the first one is finishing.
        main = MainActivityTest.start();
        answerPrompt(main, DialogInterface.BUTTON_POSITIVE);
        // 4 stars is at least 3, so the market URI for this package is started.
        assertEquals("market://details?id=" + main.getPackageName(), rate(main, 4).getDataString());
        assertTrue(dontShowAgain(main));
    }

    @Test
    public void threeStarsOrMoreOpenStoreLessOpenFeedbackMail() {
        AboutActivity about = AboutActivityTest.start();
        // 3 is the lowest rating that still opens the store. 2.5 falls below it and gives a
        // chooser wrapping the feedback mail.
        assertEquals("market://details?id=" + about.getPackageName(), rateFromAbout(about, 3).getDataString());
        Intent mail = rateFromAbout(about, 2.5f).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(about.getString(R.string.app_name) + " Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // No store app: only a browser answers, so the web listing opens.
        String web = "https://play.google.com/store/apps/details?id=" + about.getPackageName();
        // A browser is registered as the only handler of the web listing URL. With
        // checkActivities(true), Robolectric throws when an intent resolves to nothing, so the
        // market URI fails and the web URL must be started instead.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(about.getApplication()).checkActivities(true);
        assertEquals(web, rateFromAbout(about, 5).getDataString());
    }

    @Test
    public void afterARatingBackOnlyLeaves() {
        AboutActivity about = AboutActivityTest.start();
        // A rating from the about screen, even 1 star, sets the flag that the main screen's back
        // press reads.
        rateFromAbout(about, 1);
        assertTrue(dontShowAgain(about));

        MainActivity main = MainActivityTest.start();
        // Comparing against the dialog that existed before the back press shows that no new prompt
        // was created.
        Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }
}
