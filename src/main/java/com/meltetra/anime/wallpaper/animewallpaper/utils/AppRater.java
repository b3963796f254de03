/*
 * Runs a rating flow: a prompt dialog, then a star-rating dialog whose result sends the user
 * either to the store listing or to a feedback email. Both entry points fill the static
 * packageName, appName and message fields first, because the dialogs and the store link read them
 * later; every caller shares these fields. A "dont_show_again" flag in the "app_rate" preferences
 * is set once any rating is chosen, and it stops the launch prompt from coming back.
 */
package com.meltetra.anime.wallpaper.animewallpaper.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;
import android.widget.Toast;

import com.meltetra.anime.wallpaper.animewallpaper.R;

public class AppRater {

    private static String appName;
    private static String message;
    private static String packageName;
    private static String listingQuery = "pub:Acme Apps";

    /**
     * If the flag is already set, the activity finishes at once; otherwise the prompt is shown.
     */
    public static void rateAppOnLaunch(Activity activity) {

        packageName = activity.getPackageName();
        appName = getAppLabel(activity);
        message = appName + " is here for you with cool wallpapers, If you enjoy using our app please take a moment to rate and comment. We will definitely come up with best app for you. Thanks for your support :)";

        SharedPreferences preferences = activity.getSharedPreferences("app_rate", Context.MODE_PRIVATE);
        boolean showAgain = preferences.getBoolean("dont_show_again", false);
        if (showAgain) activity.finish();
        else showRatePrompt(activity, preferences.edit());
    }

    /**
     * Skips the dont_show_again check and opens the rating dialog directly, so it still works
     * after the user has rated.
     */
    public static void rateAppNow(Activity activity) {

        packageName = activity.getPackageName();
        appName = getAppLabel(activity);
        message = appName + " is here for you with cool wallpapers, If you enjoy using our app please take a moment to rate and comment. We will definitely come up with best app for you. Thanks for your support :)";

        SharedPreferences preferences = activity.getSharedPreferences("app_rate", Context.MODE_PRIVATE);
        showRatingBarDialog(activity, preferences.edit());

    }

    private static void showRatePrompt(final Activity activity, final SharedPreferences.Editor editor) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate " + appName);
        builder.setMessage(message);
        // Dismisses and finishes without writing the flag, so the prompt comes back on the next
        // launch.
        builder.setNegativeButton("REMIND ME LATER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        builder.setPositiveButton("RATE US", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showRatingBarDialog(activity, editor);
            }
        });
        builder.create().show();
    }



    /**
     * Opens a store search for listingQuery; setPackage limits the intent to the Play Store app.
     */
    public static void openPlayStoreSearch(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/search")
                .buildUpon()
                .appendQueryParameter("q", listingQuery).build());
        intent.setPackage("com.android.vending");
        activity.startActivity(intent);
    }

    private static void showRatingBarDialog(final Activity activity, final SharedPreferences.Editor editor) {
        final Dialog ratingDialog = new Dialog(activity);
        // The layout must contain a RatingBar with the id ratingBar; otherwise findViewById yields
        // null and setting the listener fails.
        ratingDialog.setContentView(R.layout.dialog_rate_app);

        RatingBar ratingBar = (RatingBar) ratingDialog.findViewById(R.id.ratingBar);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any rating change closes the dialog and saves the flag. A rating of 3 or more
                // goes to the listing, so 3.0 opens the store and 2.5 opens the email.
                ratingDialog.dismiss();
                editor.putBoolean("dont_show_again", true).commit();
                if (rating >= 3) openPlayStoreListing(activity);
                else sendFeedbackEmail(activity);
            }
        });
        ratingDialog.show();
    }

    /**
     * Tries the market: scheme first and falls back to the web listing URL when no app handles it.
     */
    private static void openPlayStoreListing(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }



    /**
     * Shows a chooser of apps that accept plain-text sends, addressed to the app_mail string; a
     * toast covers the case where there are none.
     */
    public static void sendFeedbackEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setData(Uri.parse("mailto:"));
        String[] to = {activity.getString(R.string.app_mail)};
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " Feedback");
        try {
            activity.startActivity(Intent.createChooser(intent, "Send your query..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(activity, "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getAppLabel(Activity activity) {
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the manifest label is a literal string, which is held in
        // nonLocalizedLabel.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : activity.getString(stringId);
    }

}
