/*
 * Shows a two-column grid of images, either from one server category or from the locally stored
 * favourites, chosen by the WHICH_ACTION intent extra. Both paths end by storing a JSONArray in
 * images and calling onImagesReceived, which shows the grid through ImageGridAdapter or, when the
 * list is empty, the no-network panel. Native ads load in parallel and are handed to the adapter
 * if the grid already exists, and an interstitial ad is shown after repeated image taps.
 * Pull-to-refresh reruns the same load.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meltetra.anime.wallpaper.animewallpaper.AppController;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.ImageGridAdapter;
import com.meltetra.anime.wallpaper.animewallpaper.database.FavoriteStore;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;
import com.meltetra.anime.wallpaper.animewallpaper.utils.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatWiseImagesActivity extends AppCompatActivity implements NativeAdsManager.Listener {


    private static final String TAG = "CatWiseImagesActivity";
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout noNetLayout;
    RecyclerView recyclerView;
    private NativeAdsManager nativeAd;

    /**
     * Latest result from the server or the favourites table, replaced on each load.
     */
    private JSONArray images;
    private FirebaseRemoteConfig remoteConfig;
    
    private InterstitialAd interstitialAd;
    
    /**
     * Image taps counted since the last interstitial was shown.
     */
    private int adCounter = 0;
    
    /**
     * Showing the panel also stops the spinner; hiding it leaves the spinner to the caller.
     */
    private void setNoNetVisible(boolean noNetVisible) {
        if (noNetVisible) {
            stopRefreshing();
            recyclerView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }
    
    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadContent();
            }
        });
    }
    
    /**
     * After an ad is closed the next one is requested at once, so one can be ready when the tap
     * threshold is reached again.
     */
    private void setupInterstitialAd() {
        String adId = AppConfig.interstitialAdUnitId();
        MobileAds.initialize(this, adId);
        
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adId);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }

        });

        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Does nothing if no ad is loaded; otherwise it shows the ad after a 100 ms delay on the main
     * thread.
     */
    private void showInterstitialAd() {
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
     * An offline start shows the panel and a status message and does not load anything;
     * swipeRefresh must already be set because setNoNetVisible and loadContent use it.
     */
    private void initViews() {
        noNetLayout = (LinearLayout) findViewById(R.id.ll_no_net);
        recyclerView = (RecyclerView) findViewById(R.id.gridRecyclerView);
        View rootView = findViewById(R.id.root);

        NetworkHelper networkHelper = new NetworkHelper(this, rootView);
        boolean onlineStatus = networkHelper.isNetworkAvailable();

        setNoNetVisible(!onlineStatus);

        if (onlineStatus) {
            loadContent();
        } else {
            networkHelper.showConnectionStatus(false);
        }
    }

    private void loadContent() {
        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing, so an intent without it loads a category.
        int whichAction = intent.getIntExtra("WHICH_ACTION", 1);
        String toolbarTitle;

        swipeRefresh.setRefreshing(true);

        // action 1 loads a category from the server, anything else shows the favourites
        if (whichAction == 1) {
            toolbarTitle = intent.getStringExtra("name");
            loadFromServer();
        } else {
            toolbarTitle = getString(R.string.favourite);
            loadFavourites();
        }

        getSupportActionBar().setTitle(toolbarTitle);
    }

    private void loadFavourites() {
        FavouritesLoadTask loadTask = new FavouritesLoadTask();
        loadTask.execute();
    }

    private void loadFromServer() {
        // URL is the server_ip remote config value followed by Cat/Getimg/ and the category id, so
        // a prefix ending in a slash and id 12 gives prefixCat/Getimg/12; the id defaults to 0.
        String serverIp = remoteConfig.getString("server_ip");
        final int catId = getIntent().getIntExtra("id", 0);

        String url = serverIp + "Cat/Getimg/" + catId;

        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                images = response;
                onImagesReceived();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, not only a connectivity one, shows the no-network panel.
                stopRefreshing();
                setNoNetVisible(true);
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

    private void stopRefreshing() {
        swipeRefresh.setRefreshing(false);
    }

    /**
     * An empty array shows the no-network panel; otherwise the grid is rebuilt.
     */
    private void onImagesReceived() {
        boolean hasNoImages = images.length() == 0;
        setNoNetVisible(hasNoImages);
        
        if (! hasNoImages) setupGrid();
    }
    
    private void setupUi() {
        // Asks for 7 native ads; onAdsLoaded passes them to the adapter if the grid is already
        // built, and otherwise setupGrid gives this manager to the new adapter.
        nativeAd = new NativeAdsManager(this, "YOUR_PLACEMENT_ID", 7);
        nativeAd.loadAds();
        nativeAd.setListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // initViews may start a load that uses swipeRefresh, so it must be found before this call.
        initViews();

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void onAdsLoaded() {
        if (getApplicationContext() == null) return;

        // The adapter exists only after setupGrid has run.
        if (recyclerView.getAdapter() != null) {
            ((ImageGridAdapter)recyclerView.getAdapter()).setAdsManager(nativeAd);
        }
    }

    @Override
    public void onAdError(AdError adError) {

    }
    
    void setupGrid() {
        if (images != null && images.length() > 0) {
            stopRefreshing();

            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // every seventh cell spans both columns
                @Override
                public int getSpanSize(int position) {
                    // Counting starts at position 0, so positions 0, 7, 14 return 2 while position
                    // 8 returns 1.
                    return position % 7 == 0 ? 2 : 1;
                    
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);

            // A new adapter is created on each load, so a refresh replaces the whole grid.
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(this, images, nativeAd);
            recyclerView.setAdapter(imageGridAdapter);
        }
    }
    
    /**
     * From the fifth tap on, a loaded interstitial is shown and the counter reset; otherwise
     * another ad is requested and counting continues, so the next tap tries again.
     */
    public void onImageTapped() {
        ++adCounter;
        
        if (adCounter >= 5) {
            
            if (interstitialAd.isLoaded()) {
                adCounter = 0;
                showInterstitialAd();
            } else {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cat_wise_image);

        // Must be set before setupUi, which may start a server load that reads server_ip.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        setupUi();
        setupRefresh();
        setupInterstitialAd();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads every favourites row off the main thread, then delivers the array on the main thread
     * through the same onImagesReceived path that a server load uses.
     */
    public class FavouritesLoadTask extends AsyncTask<String, String, JSONArray> {

        @Override
        protected JSONArray doInBackground(String... strings) {
            return loadFavouritesFromDb(strings);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            deliverImages(jsonArray);
        }

        @Override
        protected void onPreExecute() {

        }

        /**
         * Opens the store, converts every row and closes the store; the cursor itself is closed
         * inside cursorToJsonArray.
         */
        protected JSONArray loadFavouritesFromDb(String... strings) {
            FavoriteStore favoriteStore = new FavoriteStore(getApplicationContext());
            favoriteStore.open();
            Cursor cursor = favoriteStore.queryAll();

            JSONArray favourites = cursorToJsonArray(cursor);
            favoriteStore.close();
            return favourites;
        }

        protected void deliverImages(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            images = jsonArray;
            onImagesReceived();
        }

        /**
         * Each row becomes a JSON object mapping column name to value; an empty cursor yields an
         * empty array because isAfterLast is already true after moveToFirst.
         */
        private JSONArray cursorToJsonArray(Cursor cursor) {
            JSONArray resultSet = new JSONArray();

            cursor.moveToFirst();
            
            while (! cursor.isAfterLast()) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();

                for (int i=0; i<totalColumn; ++i) {
                    if (cursor.getColumnName(i) != null) {
                        try {
                            // Values are read with getString, so numbers arrive as strings; a
                            // column whose put throws is left out of that row.
                            rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                        } catch (Exception e) {
                            
                        }
                    }
                }

                resultSet.put(rowObject);
                cursor.moveToNext();
            }

            cursor.close();

            return resultSet;
        }
    }
}
