/*
 * Shows a splash image and, each time the screen resumes, checks for a network connection. With a
 * connection it loads the remote config defaults, fetches fresh values and then opens the next
 * screen. Without one it only shows the connection status and stays on the splash.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.utils.NetworkHelper;

public class SplashActivity extends AppCompatActivity {
    private FirebaseRemoteConfig remoteConfig;
    ImageView splashImageView;

    private void initRemoteConfig() {
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        this.remoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchRemoteConfig();
    }

    public void fetchRemoteConfig() {
        // Cache age in seconds: 3600 means values fetched within the last hour are reused instead
        // of asking the server again.
        long cacheExpiration = 3600;
        if (this.remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            // In developer mode the cache age is 0, so every fetch goes to the server.
            cacheExpiration = 0;
        }
        // Passing the activity scopes the listener to it, so the callback is dropped if the
        // activity stops before the fetch completes.
        this.remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // On fetch failure the app goes on with the values it has (the defaults at first).
                if (task.isSuccessful()) {
                    SplashActivity.this.remoteConfig.activateFetched();
                }
                Class<?> activityClass = IntroActivity.class;
                // A missing flag reads as false, so a first launch goes to IntroActivity and later
                // launches go straight to MainActivity.
                if (SplashActivity.this.getSharedPreferences("app_intro", MODE_PRIVATE).getBoolean("already_open", false)) {
                    activityClass = MainActivity.class;
                }
                Intent intent = new Intent(SplashActivity.this, activityClass);
                SplashActivity.this.startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back on the next
                // screen does not return here.
                SplashActivity.this.finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashImageView = (ImageView) findViewById(R.id.splashScreenImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetworkHelper networkHelper = new NetworkHelper(this, findViewById(R.id.root));
        // This check runs again whenever the activity returns to the foreground, so coming back
        // after the connection is restored starts the fetch.
        if (networkHelper.isNetworkAvailable()) {
            initRemoteConfig();
        } else {
            networkHelper.showConnectionStatus(false);
        }
    }
}
