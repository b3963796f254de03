/*
 * Shows a swipeable full-screen pager of images described by a JSON array passed in the launching
 * intent, and lets the user set the visible image as wallpaper, share it, save it to a file, mark
 * it as a favourite or open it zoomed. Every action works on the entry at currentIndex, which the
 * page listener keeps in step with the pager. The save, share and wallpaper paths first take a
 * bitmap from the current page's fragment and need the write-storage permission. When that
 * permission is missing, the chosen button is remembered in permissionAction and its action runs
 * from onRequestPermissionsResult. Three counters (clicks, page changes, resumes) share one
 * interstitial ad, and a banner ad is rebuilt whenever it is not on screen.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.FullImagePagerAdapter;
import com.meltetra.anime.wallpaper.animewallpaper.database.FavoriteStore;
import com.meltetra.anime.wallpaper.animewallpaper.fragments.FullImageFragment;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;
import com.meltetra.anime.wallpaper.animewallpaper.utils.HackyViewPager;
import com.meltetra.anime.wallpaper.animewallpaper.utils.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class FullImageViewActivity extends AppCompatActivity {

    private String TAG = FullImageViewActivity.class.getSimpleName();
    @BindView(R.id.fullViewPager)
    HackyViewPager fullViewPager;
    @BindView(R.id.ivSetWallpaper)
    ImageView ivSetWallpaper;
    @BindView(R.id.ivDownload)
    ImageView ivDownload;
    @BindView(R.id.ivShare)
    ImageView ivShare;
    @BindView(R.id.ivZoom)
    ImageView ivZoom;
    @BindView(R.id.ivFavourite)
    ImageView ivFavourite;
    @BindView(R.id.root)
    RelativeLayout root;
    @BindView(R.id.btnFabBack)
    ImageButton btnFabBack;
    private boolean firstLoad = true;
    /**
     * Position in imageArray of the page on screen. It starts from the IMAGE_INDEX extra, is
     * updated by onPageSelected, and is read by every button.
     */
    private int currentIndex = 0;
    /**
     * Entries parsed from the "path" extra; each is an object read for its id, path, name and desc
     * keys. It stays empty if the extra does not parse.
     */
    private JSONArray imageArray = new JSONArray();
    /**
     * Counts favourite and download clicks toward an interstitial; it is reset only when an ad is
     * actually shown.
     */
    private int favouriteClicks = 0;
    /**
     * Opened in onCreate and closed in onDestroy, so it can be used only between the two.
     */
    private FavoriteStore favoriteStore;
    /**
     * Cached result of the last favourite lookup for the current page; the favourite button uses
     * it to choose between remove and add.
     */
    private boolean isFavourite = false;
    private PermissionHelper permissionHelper;
    /**
     * Set by the wallpaper, share and zoom buttons so that only the next onResume after such a
     * click counts toward the resume ad.
     */
    private boolean pendingAdCheck = false;
    private int pageChanges = 0;
    private int resumeCount = 0;
    private FullImagePagerAdapter adapter;
    private AdView bannerAdView;
    private InterstitialAd interstitialAd;
    @BindView(R.id.bannerAdContainer)
    RelativeLayout bannerAdContainer;
    private Dialog loadingDialog;
    /**
     * Bitmap taken by captureCurrentBitmap and read right after by setWallpaper and downloadImage.
     */
    private Bitmap capturedBitmap;
    /**
     * Id of the button whose action waits for the storage permission: set wallpaper, share or
     * download.
     */
    private int permissionAction;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        ButterKnife.bind(this);

        // The banner is created here so bannerAdView is non-null when onResume first checks it.
        // The store must be open before initViewPager, whose showPage queries it.
        loadBannerAd();
        initInterstitialAd();
        favoriteStore = new FavoriteStore(this);
        favoriteStore.open();


        // Restores the pager lock flag saved by onSaveInstanceState under "isLocked"; it is false
        // on a first start.
        if (savedInstanceState != null) {
            fullViewPager.setLocked(savedInstanceState.getBoolean("isLocked", false));
        }

        initViewPager();

        permissionHelper = new PermissionHelper(this, root);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and the store closed before the superclass teardown.
        destroyBannerAd();
        favoriteStore.close();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Once the storage permission is granted, run the action that asked for it
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Any permissionAction other than wallpaper or share, including its initial 0, falls
            // to the download branch.
            if (permissionAction == R.id.ivSetWallpaper) {
                setWallpaper();
            } else if (permissionAction == R.id.ivShare) {
                shareImage();
            } else {
                downloadImage();
            }
        }
    }

    @Override
    protected void onResume() {

        // The flag is cleared before counting, so a later resume without a new flagged click is
        // not counted.
        if (pendingAdCheck) {
            pendingAdCheck = false;
            maybeShowResumeAd();
        }

        // A banner that is not on screen is torn down and a new one requested; loadBannerAd puts a
        // fresh view in the container in place of the old one each time it runs.
        if (!bannerAdView.isShown())
            loadBannerAd();

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the pager lock flag that onCreate reads back.
        if (fullViewPager != null)
            outState.putBoolean("isLocked", fullViewPager.isLocked());
        super.onSaveInstanceState(outState);
    }

    private void showPage(int index) {
        // The icon is refreshed here as well as in onPageSelected, because setting the pager to
        // the page it already shows, such as index 0 on first load, does not fire onPageSelected.
        updateFavouriteIcon();
        fullViewPager.setCurrentItem(index);
    }

    private void initViewPager() {
        // The "path" extra holds the text of a JSON array, not a single path; IMAGE_INDEX defaults
        // to 0.
        String imagePath = getIntent().getStringExtra("path");
        currentIndex = getIntent().getIntExtra("IMAGE_INDEX", 0);
        try {
            imageArray = new JSONArray(imagePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new FullImagePagerAdapter(getSupportFragmentManager(), imageArray);
        fullViewPager.setAdapter(adapter);
        fullViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with the pager before the icon lookup, which reads
                // it.
                currentIndex = position;
                updateFavouriteIcon();
                maybeShowPageAd();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        showPage(currentIndex);
        setClickListeners();
    }

    private void setClickListeners() {

        ivSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flagged before the permission check, so the click counts toward the resume ad
                // whether or not the action runs now.
                pendingAdCheck = true;

                if (permissionHelper.hasWriteStoragePermission()) {
                    setWallpaper();
                } else {
                    permissionAction = R.id.ivSetWallpaper;
                    permissionHelper.requestWriteStoragePermission();
                }
            }
        });

        ivFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every favourite click counts toward the ad, whether it adds or removes.
                maybeShowFavouriteAd();

                // isFavourite comes from the last updateFavouriteIcon call, so the toggle follows
                // the icon shown.
                if (isFavourite) {
                    try {
                        String id = imageArray.getJSONObject(currentIndex).getString("id");

                        favoriteStore.remove(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String id = imageArray.getJSONObject(currentIndex).getString("id");

                        String path = imageArray.getJSONObject(currentIndex).getString("path");
                        String fileName = imageArray.getJSONObject(currentIndex).getString("name");
                        String title = imageArray.getJSONObject(currentIndex).getString("desc");

                        // The store takes the id as an int here, while remove and exists take the
                        // string form.
                        favoriteStore.add(Integer.valueOf(id), path, fileName, title);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Re-reads the store so the icon and isFavourite reflect the change.
                updateFavouriteIcon();
            }
        });

        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAdCheck = true;
                if (permissionHelper.hasWriteStoragePermission()) {
                    shareImage();
                } else {
                    permissionAction = R.id.ivShare;
                    permissionHelper.requestWriteStoragePermission();
                }

            }
        });

        ivDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Downloads share favouriteClicks with the favourite button, so the fourth click
                // of either kind, in any mix, reaches the ad check.
                maybeShowFavouriteAd();
                if (permissionHelper.hasWriteStoragePermission()) {
                    downloadImage();
                } else {
                    permissionAction = R.id.ivDownload;
                    permissionHelper.requestWriteStoragePermission();
                }

            }
        });


        ivZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flagged so that returning from the zoom screen counts toward the resume ad.
                pendingAdCheck = true;
                try {
                    Intent intent = new Intent(FullImageViewActivity.this, ZoomImageActivity.class);
                    // Only the entry's path is passed to the zoom screen.
                    intent.putExtra("path", imageArray.getJSONObject(currentIndex).getString("path"));
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        btnFabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void setWallpaper() {
        // The bitmap comes from the current page's fragment. It is then written to the gallery to
        // get a content Uri that the attach-data chooser can hand to another app.
        captureCurrentBitmap();
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        Uri uri = getImageUri(getApplicationContext(), capturedBitmap);
        if (uri == null) {
            Toast.makeText(this, R.string.gallery_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setDataAndType(uri, "image/*");
        startActivity(Intent.createChooser(intent, "Set as:"));
    }

    private void maybeShowFavouriteAd() {
        // Pre-increment means clicks 1 to 3 return early and the 4th reaches the check. If no ad
        // is loaded, a load is requested and the counter stays at 4 or above, so each later click
        // retries until an ad is shown.
        if (++favouriteClicks < 4)
            return;

        if (interstitialAd.isLoaded()) {
            favouriteClicks = 0;
            showInterstitialAd();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Check if we need to display fullscreen ad.
     */

    private void maybeShowResumeAd() {

        // Same scheme as maybeShowFavouriteAd, with a threshold of 10 counted resumes.
        if (++resumeCount < 10)
            return;

        if (interstitialAd.isLoaded()) {
            resumeCount = 0;
            showInterstitialAd();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void maybeShowPageAd() {
        // Same scheme, with a threshold of 13 page selections.
        if (++pageChanges < 13)
            return;

        if (interstitialAd.isLoaded()) {
            pageChanges = 0;
            showInterstitialAd();
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void updateFavouriteIcon() {
        try {
            // If the entry or its id is missing, the exception is printed and isFavourite keeps
            // its previous value.
            String id = imageArray.getJSONObject(currentIndex).getString("id");
            isFavourite = favoriteStore.exists(id);

            if (isFavourite) {
                ivFavourite.setImageResource(R.drawable.ic_favorite_selected_24dp);
            } else {
                ivFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void captureCurrentBitmap() {
        capturedBitmap = getCurrentBitmap();
    }

    private Bitmap getCurrentBitmap() {
        // Casts the adapter's fragment at the pager's current item to FullImageFragment and
        // returns its snapshot() result; this uses the pager position, not currentIndex.
        return ((FullImageFragment) adapter.getFragment(fullViewPager.getCurrentItem())).snapshot();
    }

    private void downloadImage() {
        captureCurrentBitmap();

        try {
            // The file name is the entry's name followed by its id: name "sky" and id "12" give
            // sky12.jpg in AppConfig.mediaDirectory.
            String imagePath = imageArray.getJSONObject(currentIndex).getString("name") + imageArray.getJSONObject(currentIndex).getString("id");
            File file = new File(AppConfig.mediaDirectory + imagePath + ".jpg");
            Toast toast;
            // An existing file is never overwritten; the user only gets the already-downloaded
            // message.
            if (!file.exists()) {
                // Missing directories are created first, and try-with-resources closes the stream
                // even if compress throws.
                file.getParentFile().mkdirs();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.flush();
                }

                toast = Toast.makeText(this, "Saved in " + AppConfig.mediaDirectory, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(this, getString(R.string.already_download), Toast.LENGTH_SHORT);
            }

            toast.show();
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void loadBannerAd() {
        // Load the banner ad
        if (bannerAdView != null) {
            // Any earlier banner is removed from the container and destroyed first, so the
            // container holds at most one banner.
            bannerAdContainer.removeView(bannerAdView);
            bannerAdView.destroy();
            bannerAdView = null;
        }

        bannerAdView = new AdView(this);
        bannerAdView.setAdSize(AdSize.SMART_BANNER);
        bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        bannerAdView.loadAd(new AdRequest.Builder().build());
        bannerAdContainer.addView(bannerAdView);
    }

    private void initInterstitialAd() {
        String unitId = AppConfig.interstitialAdUnitId();

        // The SDK is initialized with the same id as the ad unit, both taken from AppConfig.
        MobileAds.initialize(this, unitId);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(unitId);
        // Request a fresh ad whenever loading fails or the shown ad is closed
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The first request is made here so an ad may be ready by the time a counter reaches its
        // threshold.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitialAd() {
        if (interstitialAd.isLoaded()) {
            // A non-cancelable loading dialog stays up for one second before the ad, timed by a
            // Handler on the thread that calls this, which is the main thread for every shown
            // caller.
            showLoadingDialog();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    interstitialAd.show();
                }
            }, 1000);
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    private void destroyBannerAd() {
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    private void showLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.setContentView(R.layout.dialog_ad_loading);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Guards against a call before any dialog was shown or after it was closed.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // The bitmap is added to the device gallery, so every wallpaper or share action adds one
        // more gallery entry; the byte stream above is not used afterwards. Null when the gallery
        // refuses the image.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    public void shareImage() {
        // Unlike setWallpaper, the bitmap is kept in a local and capturedBitmap is left unchanged.
        Bitmap bitmap = getCurrentBitmap();
        try {
            Uri uri = getImageUri(getApplicationContext(), bitmap);
            if (uri == null) {
                Toast.makeText(this, R.string.gallery_refused, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_TEXT, "Try out best HD wallpaper app with lots of cool anime backgrounds \n https://play.google.com/store/apps/details?id=" + getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, uri);
            // The gallery stores the image as JPEG.
            share.setType("image/jpeg");
            startActivity(Intent.createChooser(share, "Share image via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
