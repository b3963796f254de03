/*
 * Shows one image at a time from a JSON array passed in the launching intent, lets the user step
 * through it with wraparound, and offers set-as, save, share and favourite actions from a floating
 * button menu. onCreate prepares the ads and opens the favourites store before bindViews parses
 * the list and loads the starting entry, so later handlers can rely on imageList, currentIndex and
 * favourites. loadImage is the one path for showing an entry: it refreshes the favourite icon and
 * starts a Glide bitmap load whose result fills currentBitmap. Save and set-as share one storage
 * permission request, and setAsAfterGrant decides which of them runs when
 * onRequestPermissionsResult reports a grant. Every click handler also advances a counter that
 * shows an interstitial once four or more clicks have passed and an ad is ready.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.database.FavoriteStore;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;
import com.meltetra.anime.wallpaper.animewallpaper.utils.PermissionHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class ImageViewActivity extends AppCompatActivity {

    /**
     * Shown by maybeShowInterstitial and reloaded each time it is closed.
     */
    private InterstitialAd nextInterstitial;
    /**
     * Shown from onBackPressed; its listener reloads it after a close or after a failed load.
     */
    private InterstitialAd backInterstitial;
    /**
     * Replaced on every loadImage; the Glide callback updates whichever attacher is current when
     * the bitmap arrives.
     */
    private PhotoViewAttacher photoViewAttacher;
    /**
     * Position in imageList; showNext and showPrevious wrap it so it stays within 0 to length
     * minus one for a non-empty list.
     */
    private int currentIndex = 0;
    /**
     * Each entry is an object read by the keys id, path, name and desc; it starts empty, so a
     * failed parse leaves a list of length 0.
     */
    private JSONArray imageList = new JSONArray();
    /**
     * Clicks counted since the last interstitial was shown from maybeShowInterstitial.
     */
    private int adCounter = 0;
    private PermissionHelper permissionHelper;
    /**
     * Cached by updateFavouriteIcon; the favourite click uses it to choose between remove and add.
     */
    private boolean isFavourite = false;
    /**
     * Holds the file most recently written by saveImage.
     */
    private File savedFile = null;
    /**
     * Opened in onCreate before any lookup and closed in onDestroy.
     */
    private FavoriteStore favourites;
    /**
     * Bitmap delivered by Glide for the current image; it stays null until its load completes,
     * and set-as and save fall back to capturing the view in that case.
     */
    private Bitmap currentBitmap;
    /**
     * The pending Glide target, kept so the next loadImage can clear it before starting a new
     * request.
     */
    private SimpleTarget<Bitmap> imageTarget;
    /**
     * Whether the pending storage permission request came from set-as rather than from save.
     */
    private boolean setAsAfterGrant = false;

    @BindView(R.id.fullImageView)
    ImageView fullImageView;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.fab_set_as)
    FloatingActionButton fab_set_as;
    @BindView(R.id.fab_save)
    FloatingActionButton fab_save;
    @BindView(R.id.fab_share)
    FloatingActionButton fab_share;
    @BindView(R.id.fab_favourite)
    FloatingActionButton fab_favourite;
    @BindView(R.id.ll_set_as)
    LinearLayout ll_set_as;
    @BindView(R.id.ll_save)
    LinearLayout ll_save;
    @BindView(R.id.ll_share)
    LinearLayout ll_share;
    @BindView(R.id.ll_favourite)
    LinearLayout ll_favourite;
    @BindView(R.id.root)
    RelativeLayout root;
    @BindView(R.id.next)
    ImageButton btn_next;
    @BindView(R.id.prv)
    ImageButton btn_prv;
    @BindView(R.id.btnFabBack)
    ImageButton btnFabBack;

    private String logTag = ImageViewActivity.class.getSimpleName();


    /**
     * Flipped by every toggleFabMenu call: while true, the next call plays the hide animations,
     * makes the rows unclickable and sets it to false; the call after that reverses all three.
     */
    private boolean fabMenuCollapsed = true;

    /**
     * Issues one banner request; the view is made visible only in onAdLoaded, and a failed load
     * changes nothing.
     */
    private void setupBannerAd() {
        AdView adView = (AdView) findViewById(R.id.main_banner_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }

    /**
     * currentIndex must already point at the entry being shown, because updateFavouriteIcon reads
     * the id from it before the image arrives.
     */
    private void loadImage(String path) {
        updateFavouriteIcon();
        photoViewAttacher = new PhotoViewAttacher(fullImageView);
        // The previous image's request is cancelled and its bitmap dropped, so neither a late
        // result nor the previous picture is shown, saved or set while this one loads.
        currentBitmap = null;
        fullImageView.setImageDrawable(null);
        Glide.with(this).clear(imageTarget);
        // into returns the target it was given, so imageTarget is the same anonymous target that
        // receives this image.
        imageTarget = Glide.with(this)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        currentBitmap = resource;
                        fullImageView.setImageBitmap(resource);
                        // Scale type and update run only after the bitmap is set, so the attacher
                        // recomputes its zoom matrix for the new image's size.
                        photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        photoViewAttacher.update();
                    }
                });
    }

    /**
     * Assigns the view fields with findViewById, then reads the JSON text from the "path" extra
     * and the start position from "IMAGE_INDEX", which defaults to 0.
     */
    private void bindViews() {
        root = (RelativeLayout) findViewById(R.id.root);
        fullImageView = (ImageView) findViewById(R.id.fullImageView);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab_save = (FloatingActionButton) findViewById(R.id.fab_save);
        fab_set_as = (FloatingActionButton) findViewById(R.id.fab_set_as);
        fab_share = (FloatingActionButton) findViewById(R.id.fab_share);
        fab_favourite = (FloatingActionButton) findViewById(R.id.fab_favourite);
        ll_save = (LinearLayout) findViewById(R.id.ll_save);
        ll_set_as = (LinearLayout) findViewById(R.id.ll_set_as);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_favourite = (LinearLayout) findViewById(R.id.ll_favourite);

        String path = getIntent().getStringExtra("path");
        currentIndex = getIntent().getIntExtra("IMAGE_INDEX", 0);

        String imagePath = null;
        // imageList is assigned before the entry lookup, so an index outside the list still leaves
        // the list filled; on any JSONException imagePath stays null and that null is passed to
        // loadImage.
        try {
            imageList = new JSONArray(path);
            imagePath = imageList.getJSONObject(currentIndex).getString("path");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        loadImage(imagePath);
        // The handlers use permissionHelper, which onCreate assigns right after bindViews returns.
        setupClickListeners();
    }

    /**
     * Every handler calls maybeShowInterstitial first, so each click counts toward the next ad;
     * next, previous and back are looked up again by id here.
     */
    private void setupClickListeners() {
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        ImageButton previousButton = (ImageButton) findViewById(R.id.prv);
        ImageButton backButton = (ImageButton) findViewById(R.id.btnFabBack);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                showNext();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                showPrevious();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                toggleFabMenu();
            }
        });

        fab_set_as.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                toggleFabMenu();

                // If Glide has not delivered the bitmap yet, the view is captured as it currently
                // looks.
                if (currentBitmap == null) {
                    refreshBitmap();
                }

                // Like save, set-as needs the storage permission to add the image to the media
                // store; onRequestPermissionsResult sets it once the grant arrives.
                if (permissionHelper.hasWriteStoragePermission()) {
                    setAsWallpaper();
                } else {
                    // onRequestPermissionsResult reads this flag to run set-as instead of save
                    // once the permission is granted.
                    setAsAfterGrant = true;
                    permissionHelper.requestWriteStoragePermission();
                }
            }
        });

        fab_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();

                // isFavourite matches the current entry because updateFavouriteIcon runs on every
                // loadImage and after every toggle.
                if (isFavourite) {
                    try {
                        String id = imageList.getJSONObject(currentIndex).getString("id");
                        favourites.remove(id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        String id = imageList.getJSONObject(currentIndex).getString("id");
                        String path = imageList.getJSONObject(currentIndex).getString("path");
                        String name = imageList.getJSONObject(currentIndex).getString("name");
                        String desc = imageList.getJSONObject(currentIndex).getString("desc");
                        // The id is stored as an int here, so it must be a decimal string, while
                        // remove and exists receive it as a string.
                        favourites.add(Integer.valueOf(id), path, name, desc);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Re-reads the store so the icon and isFavourite follow what was actually stored.
                updateFavouriteIcon();
            }
        });

        fab_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                toggleFabMenu();
                // Sharing captures the view itself, so it sends the image as currently zoomed and
                // cropped, not currentBitmap.
                shareImage();
            }
        });

        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                toggleFabMenu();
                if (permissionHelper.hasWriteStoragePermission()) {
                    saveImage();
                } else {
                    // Cleared so that a grant from this request routes to saveImage.
                    setAsAfterGrant = false;
                    permissionHelper.requestWriteStoragePermission();
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maybeShowInterstitial();
                onBackPressed();
            }
        });
    }

    /**
     * ACTION_ATTACH_DATA with the media store URI lets the user pick an app through the chooser;
     * currentBitmap must be non-null here, which the set-as click ensures before either calling
     * this or requesting the permission.
     */
    private void setAsWallpaper() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        Uri uri = insertImageUri(getApplicationContext(), currentBitmap);
        if (uri == null) {
            Toast.makeText(this, R.string.gallery_refused, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setDataAndType(uri, "image/*");
        startActivity(Intent.createChooser(intent, "Set as:"));
    }

    /**
     * Clicks one to three only count. On the fourth, the ad is shown and the counter reset if one
     * is loaded; otherwise the counter keeps rising and the first later click that finds a loaded
     * ad shows it.
     */
    private void maybeShowInterstitial() {
        adCounter++;
        if (adCounter >= 4) {
            if (nextInterstitial.isLoaded()) {
                adCounter = 0;
                nextInterstitial.show();
            }
        }
    }

    /**
     * Wraps from the first entry to the last: with 5 entries, index 0 becomes 4, and any other
     * index just drops by one.
     */
    private void showPrevious() {
        try {
            if (currentIndex - 1 == -1) {
                currentIndex = imageList.length() - 1;
            } else {
                currentIndex--;
            }

            loadImage(imageList.getJSONObject(currentIndex).getString("path"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the entry up in favourites by its string id and swaps the button icon to match.
     */
    private void updateFavouriteIcon() {
        try {
            String id = imageList.getJSONObject(currentIndex).getString("id");
            isFavourite = favourites.exists(id);
            if (isFavourite) {
                fab_favourite.setImageResource(R.drawable.ic_favorite_selected_24dp);
            } else {
                fab_favourite.setImageResource(R.drawable.ic_favorite_black_24dp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshBitmap() {
        currentBitmap = captureImageView();
    }

    /**
     * Creates a bitmap the size of the view and fills it with the view's background, or with white
     * when there is none, before drawing the view on top, so transparent areas come out opaque.
     * The view must already be laid out, since Bitmap.createBitmap rejects a width or height of 0.
     */
    private Bitmap captureImageView() {
        Bitmap returnedBitmap = Bitmap.createBitmap(fullImageView.getWidth(), fullImageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(returnedBitmap);
        Drawable bgDrawable = fullImageView.getBackground();
        if (bgDrawable != null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        fullImageView.draw(c);
        return returnedBitmap;
    }

    /**
     * The file name is mediaDirectory concatenated directly with the current time in milliseconds,
     * so mediaDirectory must end with a path separator for the file to land inside it.
     */
    private void saveImage() {

        if (currentBitmap == null) {
            refreshBitmap();
        }

        try {
            savedFile = new File(AppConfig.mediaDirectory + System.currentTimeMillis() + ".png");
            // Creates the folder on the first save; the result is not checked, so a failure
            // surfaces as an IOException from FileOutputStream.
            savedFile.getParentFile().mkdirs();

            // The whole image is encoded in memory and then written in one call; an IOException
            // only prints its stack trace and shows no toast.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            currentBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            bytes.close();
            // Write the encoded image to the target file
            try (FileOutputStream fileOut = new FileOutputStream(savedFile)) {
                fileOut.write(bytes.toByteArray());
            }
            Toast.makeText(this, "Saved in " + AppConfig.mediaDirectory, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * All four animations are loaded fresh on every call; only the branch chosen by
     * fabMenuCollapsed uses them.
     */
    private void toggleFabMenu() {


        Animation showFabAnim = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        Animation hideFabAnim = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        Animation rotateForwardAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forward);
        Animation rotateBackwardAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_backward);

        if (fabMenuCollapsed) {
            fab.startAnimation(rotateBackwardAnim);

            ll_set_as.startAnimation(hideFabAnim);
            ll_favourite.startAnimation(hideFabAnim);
            ll_share.startAnimation(hideFabAnim);
            ll_save.startAnimation(hideFabAnim);

            ll_set_as.setClickable(false);
            ll_favourite.setClickable(false);
            ll_share.setClickable(false);
            ll_save.setClickable(false);

            fabMenuCollapsed = false;
        } else {
            fab.startAnimation(rotateForwardAnim);
            ll_set_as.startAnimation(showFabAnim);
            ll_favourite.startAnimation(showFabAnim);
            ll_share.startAnimation(showFabAnim);
            ll_save.startAnimation(showFabAnim);

            ll_set_as.setClickable(true);
            ll_favourite.setClickable(true);
            ll_share.setClickable(true);
            ll_save.setClickable(true);

            fabMenuCollapsed = true;
        }
    }

    /**
     * Creates the back interstitial and requests its first ad; the listener starts a new request
     * both after a failed load and after a close.
     */
    private void setupBackAd() {
        String gmsAdUnitId = AppConfig.interstitialAdUnitId();
        MobileAds.initialize(this, gmsAdUnitId);
        backInterstitial = new InterstitialAd(this);
        backInterstitial.setAdUnitId(gmsAdUnitId);
        backInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                backInterstitial.loadAd(new AdRequest.Builder().build());
            }

            @Override
            public void onAdClosed() {
                backInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        backInterstitial.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Creates the click-count interstitial; a new ad is requested only after one is closed.
     */
    private void setupNextAd() {
        String gmsAdUnitId = AppConfig.interstitialAdUnitId();
        MobileAds.initialize(this, gmsAdUnitId);
        nextInterstitial = new InterstitialAd(this);
        nextInterstitial.setAdUnitId(gmsAdUnitId);
        nextInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                nextInterstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        nextInterstitial.loadAd(new AdRequest.Builder().build());

    }

    /**
     * The compressed bytes are never used; insertImage stores the bitmap itself. Each call adds
     * another entry to the media store; null when the media store refuses the image.
     */
    public Uri insertImageUri(Context context, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns the new entry's content URI as a string, which Uri.parse turns back
        // into a Uri.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), inImage, "Title", null);
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Wraps from the last entry to the first: with 5 entries, index 4 becomes 0, and any other
     * index rises by one.
     */
    public void showNext() {
        try {
            if (imageList.length() == currentIndex + 1) {
                currentIndex = 0;
            } else {
                currentIndex++;
            }
            loadImage(imageList.getJSONObject(currentIndex).getString("path"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the captured view as a PNG to one fixed file name in the external cache directory, so
     * each share overwrites the previous file. The file is made readable by all apps before its
     * file URI is sent with the promotional text; any exception only prints its stack trace.
     */
    public void shareImage() {


        Bitmap bitmap = captureImageView();

        try {
            File file = new File(getExternalCacheDir(), "shared_image.png");
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();
            file.setReadable(true, false);
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Try out best HD wallpaper app with lots of cool superhero images \n https://play.google.com/store/apps/details?id="
                            + getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent, "Share image via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super.onBackPressed runs whether or not an ad was shown.
     */
    @Override
    public void onBackPressed() {
        if (backInterstitial.isLoaded()) {
            backInterstitial.show();
        }
        super.onBackPressed();
    }

    /**
     * Ads are set up first; favourites is opened before bindViews because loadImage queries it,
     * and permissionHelper is created last so it receives the bound root layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        setupBackAd();
        setupNextAd();
        setupBannerAd();
        favourites = new FavoriteStore(this);
        favourites.open();
        bindViews();
        permissionHelper = new PermissionHelper(this, root);
    }

    /**
     * Closes the store that onCreate opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        favourites.close();
    }

    /**
     * Only request code 0 is handled. A grant of the first permission runs whichever action last
     * set setAsAfterGrant, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (setAsAfterGrant) {
                    setAsWallpaper();
                } else {
                    saveImage();
                }
            }
        }
    }

}
