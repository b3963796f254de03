/*
 * Shows the most recent wallpapers in a two-column grid, loaded as a JSON array from the
 * remote-config server address, with native ads passed to the adapter. onCreateView gets remote
 * config before initViews, which may start the first load, and then sets up pull-to-refresh. Each
 * successful non-empty response replaces images and builds a fresh layout manager and adapter.
 * Failures, empty results and lost connectivity show the no-network layout.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meltetra.anime.wallpaper.animewallpaper.AppController;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.ImageGridAdapter;
import com.meltetra.anime.wallpaper.animewallpaper.utils.NetworkHelper;

import org.json.JSONArray;

public class RecentFragment extends Fragment implements NativeAdsManager.Listener {

    private static final String TAG = "RecentFragment";
    RecyclerView recyclerView;
    /**
     * Last response; null until the first one arrives.
     */
    private JSONArray images;
    private LinearLayout noNetLayout;
    private FirebaseRemoteConfig remoteConfig;

    private SwipeRefreshLayout swipeRefreshLayout;
    private NativeAdsManager nativeAd;

    /**
     * No adapter is set here; recyclerView has none until showImages runs.
     */
    private void initViews(View rootView) {


        noNetLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_net);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.gridRecyclerView);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);

        // Requests 7 native ads for this screen's placement.
        nativeAd = new NativeAdsManager(getActivity(), "349686635788755_349686885788730", 7);
        nativeAd.loadAds();

        nativeAd.setListener(this);

        View layout = rootView.findViewById(R.id.root);
        // The helper is kept only locally, so connectivity is checked once, when the view is
        // created.
        NetworkHelper networkChecker = new NetworkHelper(getActivity(), layout);

        boolean connected = networkChecker.isNetworkAvailable();
        showEmptyState(!connected);

        if (connected)
            loadRecent();
        else
            networkChecker.showConnectionStatus(false);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


    }

    private void showEmptyState(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }

    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRecent();
            }
        });
    }

    /**
     * Appends the fixed path to server_ip, so that value needs its trailing slash.
     */
    private void loadRecent() {
        swipeRefreshLayout.setRefreshing(true);
        String url = new StringBuilder()
                .append(remoteConfig.getString("server_ip")).append("Cat/Getrecentimg/1")
                .toString();

        JsonArrayRequest recentReq = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        stopRefreshing();
                        // The response replaces any earlier list completely.
                        images = response;
                        updateEmptyState();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error keeps the old images value but hides the list.
                        stopRefreshing();
                        showEmptyState(true);
                    }
                }
        );
        AppController.getInstance().addToRequestQueue(recentReq);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * An empty response shows the no-network layout and leaves the previous adapter in place.
     */
    private void updateEmptyState() {
        boolean isEmpty = images.length() == 0;
        showEmptyState(isEmpty);

        if (!isEmpty)
            showImages();
    }

    @Override
    public void onAdsLoaded() {
        // Ads can arrive after the fragment has detached, so without an activity nothing is done.
        if (getActivity() == null)
            return;
        // If the adapter doesn't exist yet, showImages passes nativeAd to the new adapter's
        // constructor instead.
        if (recyclerView.getAdapter() != null)
            ((ImageGridAdapter) recyclerView.getAdapter()).setAdsManager(nativeAd);

    }

    @Override
    public void onAdError(AdError adError) {
    }

    /**
     * Rebuilds both the layout manager and the adapter on every successful load rather than
     * updating the old adapter.
     */
    void showImages() {
        if (images != null && images.length() > 0) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);

            // every seventh item spans both columns
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions 0 and 7 take a full row each, and positions 1 to 6 fill three rows
                    // of two.
                    return position % 7 == 0 ? 2 : 1;
                }
            });

            recyclerView.setLayoutManager(gridLayoutManager);
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(getActivity(), images,nativeAd);
            recyclerView.setAdapter(imageGridAdapter);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent, container, false);
        // Fetched before initViews, because loadRecent reads it.
        remoteConfig = FirebaseRemoteConfig.getInstance();
        initViews(rootView);
        // Runs after initViews, which assigns swipeRefreshLayout.
        setupRefresh();
        return rootView;
    }
}
