/*
 * Wraps an activity and an anchor view to check connectivity and report it in a Snackbar that
 * offers a shortcut to the system settings.
 */
package com.meltetra.anime.wallpaper.animewallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.meltetra.anime.wallpaper.animewallpaper.R;

public class NetworkHelper {

    private final Activity activity;
    private final View anchorView;

    public NetworkHelper(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public void showConnectionStatus(boolean isEnabled) {
        // The Snackbar stays until it is dismissed or replaced. The Settings action is offered in
        // both states and opens the general settings screen.
        String message = isEnabled ? "Good! Connected to Internet" : activity.getResources().getString(R.string.turn_on_net);
        Snackbar snackbar = Snackbar.make(anchorView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
        snackbar.show();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // When there is no active network the result is null, which counts as offline; a network
        // that is still connecting counts as available.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
