/*
 * Shows an about screen with three tappable rows that send a feedback email, share a store link to
 * the app, or open rating, plus a banner ad at the bottom. onCreate inflates the layout, looks up
 * the views, wires the listeners and then loads the ad, in that order because the listeners and
 * the ad container need the views found first. onDestroy releases the ad before the activity goes
 * away.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppRater;

public class AboutActivity extends AppCompatActivity {

    private LinearLayout mailLayout;
    private LinearLayout rateLayout;
    private LinearLayout shareLayout;
    
    private RelativeLayout bannerContainer;
    private AdView adView;

    /**
     * Mail and rate taps hand this activity to AppRater as the context; the share tap is handled
     * locally by shareApp.
     */
    private void setClickListeners() {
        mailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRater.sendFeedbackEmail(AboutActivity.this);
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppRater.rateAppNow(AboutActivity.this);
            }
        });
    }

    private void findViews() {
        mailLayout = (LinearLayout) findViewById(R.id.ll_mail);
        rateLayout = (LinearLayout) findViewById(R.id.ll_rate);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        bannerContainer = (RelativeLayout) findViewById(R.id.bannerAdContainer);
    }

    /**
     * Any previous banner is destroyed and dropped before a fresh smart-size banner is requested
     * and attached to bannerContainer, so findViews must have run before this.
     */
    private void loadAd() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.loadAd(new AdRequest.Builder().build());

        bannerContainer.addView(adView);
    }

    /**
     * Tolerates being called when no banner exists, and clearing the field lets a later loadAd
     * start fresh.
     */
    private void destroyAd() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // Text is the share_text string, a line break, then the store URL built from this package
        // name, so a package name of a.b gives ...details?id=a.b.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " \n " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(shareIntent, "Share App"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_us);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViews();
        setClickListeners();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        // The ad is released before super.onDestroy, while the activity is still alive.
        destroyAd();
        super.onDestroy();
    }

    /**
     * The up arrow behaves like the back button; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
