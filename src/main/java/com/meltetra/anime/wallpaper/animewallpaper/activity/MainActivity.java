package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.MainPagerAdapter;
import com.meltetra.anime.wallpaper.animewallpaper.fragments.SettingFragment;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppRater;

/**
 * Main screen. Drawer rows and navigation menu items both route through handleMenuSelection, so
 * both must use the same R.id values.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    private InterstitialAd interstitialAd;
    private boolean backPressedOnce = false;
    private String logTag = MainActivity.class.getSimpleName();
    /**
     * Number of countAdClick calls since the interstitial was last shown; reset only when an ad is
     * actually shown.
     */
    private int adClickCount = 0;

    /**
     * Description: Called when an item of the drawer menu layout is clicked.
     */
    @Override
    public void onClick(View view) {
        handleMenuSelection(view.getId());
    }

    /**
     * Description: Opens the screen for the chosen menu item and closes the drawer.
     */
    private void handleMenuSelection(int itemId) {
        // Ids with no case fall through to the drawer close below, so an unknown id only closes
        // the drawer.
        switch (itemId) {

            case R.id.nav_category:

                // A new adapter and new listeners are attached on every selection of this item; the
                // listeners of an earlier selection are removed first.
                MainPagerAdapter mSectionsPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
                // Set up the ViewPager with the sections adapter.
                ViewPager mViewPager = (ViewPager) findViewById(R.id.container);
                mViewPager.setAdapter(mSectionsPagerAdapter);

                TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
                mViewPager.clearOnPageChangeListeners();
                tabLayout.clearOnTabSelectedListeners();
                mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
                break;

            case R.id.nav_favourite:
                openFavourites();
                break;

            case R.id.nav_setting:
                // The fragment is constructed but never added to a fragment manager, so nothing is
                // displayed for this item.
                new SettingFragment();
                break;

            case R.id.nav_share:
                shareApp();
                break;

            case R.id.nav_rate:
                AppRater.rateAppNow(this);

                break;

            case R.id.nav_auto_wall:
                openAutoWallpaper();
                break;
            case R.id.nav_about_us:
                openAbout();
                break;

            case R.id.nav_more:
                AppRater.openPlayStoreSearch(this);
                break;
        }

        // Close drawer
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for every id, including ones that started another activity, so the drawer is closed
        // on return.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Description: Opens the auto wallpaper changer screen.
     */
    private void openAutoWallpaper() {
        Intent intent = new Intent(this, AutoWallpaperChangerActivity.class);
        startActivity(intent);
    }

    private void openAbout() {
        Intent openAbout = new Intent(this, AboutActivity.class);
        startActivity(openAbout);
    }

    /**
     * Description: Shares a link to the app on Google Play.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // The link is built from the running package name, so it follows the application id
        // without a code change.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " \n https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(sharingIntent, "Share App"));
    }

    /**
     * Description: Opens the image list screen for the favourites.
     */
    private void openFavourites() {
        Intent i = new Intent(this, CatWiseImagesActivity.class);
        // CatWiseImagesActivity reads this extra; 0 selects the favourites listing.
        i.putExtra("WHICH_ACTION", 0);
        startActivity(i);
    }

    /**
     * Description: Subscribes to the "all" messaging topic.
     */
    private void subscribeToAllTopic() {
        // The completion result is read but not acted on, so a failed subscription is silent.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        task.isSuccessful();
                    }
                });
    }

    /**
     * Description: Sets up the toolbar, the navigation drawer and its menu items,
     * then shows the categories.
     */
    private void setupDrawer() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle must be registered as a drawer listener and synced, or the toolbar icon does
        // not track the drawer state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        LinearLayout llMenuCategory = (LinearLayout) findViewById(R.id.nav_category);

        LinearLayout llMenuFavourite = (LinearLayout) findViewById(R.id.nav_favourite);

        LinearLayout llMenuSetting = (LinearLayout) findViewById(R.id.nav_setting);

        LinearLayout llMenuShare = (LinearLayout) findViewById(R.id.nav_share);

        LinearLayout llMenuRate = (LinearLayout) findViewById(R.id.nav_rate);
        LinearLayout llMenuAbout = (LinearLayout) findViewById(R.id.nav_about_us);


        LinearLayout llMenuAutoWall = (LinearLayout) findViewById(R.id.nav_auto_wall);

        LinearLayout llMenuMore = (LinearLayout) findViewById(R.id.nav_more);
        // Every row shares this activity as listener; onClick dispatches on the view id, so each
        // row's id must match a case in handleMenuSelection.
        llMenuCategory.setOnClickListener(this);
        llMenuFavourite.setOnClickListener(this);
        llMenuSetting.setOnClickListener(this);
        llMenuShare.setOnClickListener(this);
        llMenuRate.setOnClickListener(this);
        llMenuMore.setOnClickListener(this);
        llMenuAbout.setOnClickListener(this);
        llMenuAutoWall.setOnClickListener(this);

        // Shows the categories tabs on start, as if that row were tapped.
        handleMenuSelection(R.id.nav_category);
    }

    /**
     * Description: Closes the drawer if it is open, otherwise handles the back press.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only then counts toward leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            handleBackPress();
        }
    }

    /**
     * Description: Leaves only when back is pressed again within three seconds.
     */
    private void handleBackPress() {
        // Second press within the window leaves; finish() is called as well as the default back
        // handling.
        if (backPressedOnce) {
            super.onBackPressed();
            finish();
            return;
        }
        this.backPressedOnce = true;
        // The rating prompt is tried on each first back press.
        AppRater.rateAppOnLaunch(this);
        // After 3000 ms the flag clears, so a later press starts the two-press sequence again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupDrawer();
        // The ad is requested at startup so it is likely loaded by the time countAdClick reaches
        // its threshold.
        loadInterstitialAd();
        subscribeToAllTopic();
    }

    /**
     * Description: This method will help to load advertise(Ads)
     * it will load ad on the base of ad unit id.
     */
    private void loadInterstitialAd() {
        String adUnitId = AppConfig.interstitialAdUnitId();
        MobileAds.initialize(this, adUnitId);
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId(adUnitId);
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                // Reloads after the ad is dismissed, so a fresh ad is ready for the next showing.
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        this.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Description: This will show the ad
     */
    public void showInterstitialAd() {
        // Does nothing when no ad is loaded; the 100 ms delay defers showing past the current
        // call.
        if (interstitialAd.isLoaded()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    interstitialAd.show();
                }
            }, 100);

        }
    }

    /**
     * Description: Called when an item of the navigation view is selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        handleMenuSelection(item.getItemId());
        return true;
    }

    /**
     * Description: Counts calls and shows the interstitial ad from the fifth one on
     * once it is loaded, otherwise loads it again.
     */
    public void countAdClick() {
        adClickCount++;
        // Example: calls 1 to 4 do nothing; from the fifth call on, an ad is shown if loaded,
        // otherwise a reload is requested and the count keeps rising, so the next call tries
        // again.
        if (adClickCount >= 5) {
            if (interstitialAd.isLoaded()) {
                adClickCount = 0;
                showInterstitialAd();
            } else {
                this.interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }

}
