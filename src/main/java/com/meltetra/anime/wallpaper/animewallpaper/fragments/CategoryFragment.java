/*
 * Shows a single-column, searchable list of categories, fetched as a JSON array from the server
 * address held in remote config. Native ads are handed to the list adapter once they arrive.
 * onCreateView gets remote config, builds the views and loads if online, then wires refresh and
 * search in that order, because each step uses fields set by the one before. Failures, empty
 * results and lost connectivity all swap the list for the same no-network layout. The search
 * toolbar lives in the host activity and filters the adapter on each query.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.meltetra.anime.wallpaper.animewallpaper.AppController;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.CategoryAdapter;
import com.meltetra.anime.wallpaper.animewallpaper.utils.NetworkHelper;

import java.lang.reflect.Field;

import org.json.JSONArray;

/**
 * Implementing the ads listener makes nativeAd call back onAdsLoaded or onAdError.
 */
public class CategoryFragment extends Fragment implements NativeAdsManager.Listener {

    public static final String TAG = "CategoryFragment";
    /**
     * Search action of the search toolbar; it stays null unless setupSearchToolbar found the
     * toolbar.
     */
    MenuItem searchMenuItem;
    /**
     * Menu of the search toolbar, not the options menu passed to onCreateOptionsMenu.
     */
    Menu menu;
    private RecyclerView recyclerView;
    private LinearLayout noNetLayout;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Kept as a field so onResume can recheck connectivity.
     */
    private NetworkHelper networkChecker;
    private View rootView;
    private Toolbar searchToolbar;
    /**
     * Same object that is set on recyclerView. loadCategories fills it and the search listener
     * filters through it.
     */
    private CategoryAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NativeAdsManager nativeAd;

    /**
     * true hides the list and shows the no-network layout; false does the reverse.
     */
    private void showEmptyState(boolean show) {
        if (show) {
            recyclerView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each pull re-runs loadCategories, whose response or error callback stops the spinner.
     */
    private void setupRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories();
            }
        });
    }

    /**
     * The URL is the remote-config server_ip string with the fixed path appended, so server_ip
     * needs its trailing slash. For example, a value ending in /api/ gives /api/Cat/Getcat/1.
     */
    private void loadCategories() {
        swipeRefreshLayout.setRefreshing(true);
        String url = new StringBuilder()
                .append(remoteConfig.getString("server_ip")).append("Cat/Getcat/1")
                .toString();
        JsonArrayRequest catReq = new JsonArrayRequest(
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // An empty array is shown like a failure, and the adapter keeps its
                        // previous categories.
                        boolean isEmpty = response.length() == 0;
                        showEmptyState(isEmpty);
                        stopRefreshing();

                        if (!isEmpty)
                            ((CategoryAdapter) recyclerView.getAdapter()).setCategories(response);
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any request failure shows the no-network layout and leaves the list
                        // contents as they were.
                        showEmptyState(true);
                        stopRefreshing();
                    }
                }
        );
        // Volley delivers both callbacks on the main thread, which is why they can change views
        // directly.
        AppController.getInstance().addToRequestQueue(catReq);
    }

    private void stopRefreshing() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onAdsLoaded() {
        // Ads can arrive after the fragment has detached, so without an activity nothing is done.
        if (getActivity() == null)
            return;
        // The adapter already received nativeAd in its constructor; it is passed again now that
        // the ads have loaded.
        if (recyclerView.getAdapter() != null)
            ((CategoryAdapter) recyclerView.getAdapter()).setAdsManager(nativeAd);
    }

    /**
     * Ad failures are ignored and the list stays as it is.
     */
    @Override
    public void onAdError(AdError adError) {
    }

    /**
     * Plays a circular reveal or hide of the view with id resID. The centre x is the view width
     * minus itemCount action-button widths plus half a button, and also minus the overflow width
     * when overflow is true; the same x serves as the full radius. Example with width 1000, button
     * 100, overflow 80 and itemCount 1: 1000 - (100 - 50) = 950, then 950 - 80 = 870. The circle
     * then grows from 0 to 870 around x 870 at half the height. ViewAnimationUtils needs API 21,
     * which every caller checks first.
     */
    public void animateToolbarReveal(int resID, int itemCount, boolean overflow, final boolean show) {
        final View view = getActivity().findViewById(resID);
        int widthSpec2 = view.getWidth();

        if (itemCount > 0) {
            widthSpec2 -= (itemCount * getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material))
                    - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_material) / 2;
        }

        if (overflow)
            widthSpec2 = widthSpec2 - getResources().getDimensionPixelSize(R.dimen.abc_action_button_min_width_overflow_material);

        final int posY = view.getHeight() / 2;

        Animator animator;

        if (show)
            animator = ViewAnimationUtils.createCircularReveal(view, widthSpec2, posY, 0, widthSpec2);
        else
            animator = ViewAnimationUtils.createCircularReveal(view, widthSpec2, posY, widthSpec2, 0);

        // Both reveal and hide last 220 ms.
        animator.setDuration(220);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a hide needs work at the end. The view is made invisible after the circle
                // has closed, because hiding it earlier would cut the animation off.
                if (!show) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                }
            }
        });

        // A reveal must make the view visible before it starts, or the growing circle would draw
        // nothing.
        if (show)
            view.setVisibility(View.VISIBLE);

        animator.start();
    }

    /**
     * Finds the views, sets up the grid, starts loading ads, installs an empty adapter, then
     * either loads categories or shows the offline state. remoteConfig must already be set,
     * because loadCategories reads it.
     */
    protected void initViews(View v) {

        noNetLayout = (LinearLayout) v.findViewById(R.id.ll_no_net);
        recyclerView = (RecyclerView) v.findViewById(R.id.categoryRecyclerView);
        recyclerView.setHasFixedSize(true);

        // One span makes the grid a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);

        // Requests 7 native ads for this screen's placement.
        nativeAd = new NativeAdsManager(getActivity(), "349686635788755_372586023498816", 7);
        nativeAd.loadAds();
        nativeAd.setListener(this);

        // Starting with an empty array lets the list and the filter work before the first response
        // arrives.
        adapter = new CategoryAdapter(getActivity(), new JSONArray(),nativeAd);
        recyclerView.setAdapter(adapter);

        networkChecker = new NetworkHelper(getActivity(), v);

        // When offline, no request is made; the list is hidden and the helper shows its connection
        // status.
        boolean connected = networkChecker.isNetworkAvailable();
        showEmptyState(!connected);

        if (connected)
            loadCategories();
        else
            networkChecker.showConnectionStatus(connected);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Looks up the search toolbar in the host activity rather than in rootView, and does nothing
     * if the activity lacks it. Both the navigation button and collapsing the search action hide
     * the toolbar, with the reveal animation on API 21 and above and an immediate GONE below.
     */
    public void setupSearchToolbar() {
        searchToolbar = (Toolbar) getActivity().findViewById(R.id.searchtoolbar);
        if (searchToolbar != null) {

            searchToolbar.inflateMenu(R.menu.menu_search);
            menu = searchToolbar.getMenu();
            searchToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        animateToolbarReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }
                }
            });

            searchMenuItem = menu.findItem(R.id.action_filter_search);
            MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem menuItem) {
                    // Returning true lets the search action view expand.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem menuItem) {


                    if (Build.VERSION.SDK_INT >= 21) {
                        animateToolbarReveal(R.id.searchtoolbar, 1, true, false);
                    } else {
                        searchToolbar.setVisibility(View.GONE);
                    }

                    return true;
                }
            });

            setupSearchView();
        }
    }

    /**
     * Styles the toolbar's SearchView and sends both typing and submit to the adapter's filter, so
     * the list narrows on each keystroke.
     */
    public void setupSearchView() {
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_filter_search).getActionView();
        searchView.setSubmitButtonEnabled(false);

        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_close_black_24dp);

        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint("Search...");
        searchEditText.setHintTextColor(Color.DKGRAY);
        searchEditText.setTextColor(getResources().getColor(R.color.colorPrimary));

        // This is the same search_src_text view as searchEditText, cast to the type whose cursor
        // field is set below.
        AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);
        try {
            // tint the search cursor through TextView's private cursor drawable field
            Class<?> c = TextView.class;
            Field tf = c.getDeclaredField("mCursorDrawableRes");
            tf.setAccessible(true);
            tf.set(searchTextView, R.drawable.search_cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filter(s);
                // On submit, focus also leaves the search field.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filter(s);
                return true;
            }

            // The null check covers a query arriving before initViews has created the adapter.
            public void filter(String query) {
                if (adapter != null)
                    adapter.getFilter().filter(query);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        // The home menu's action_search item opens the search toolbar.
        inflater.inflate(R.menu.menu_home, m);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category, container, false);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Must come after remoteConfig is set and before setupRefresh, which uses
        // swipeRefreshLayout.
        initViews(rootView);
        setupRefresh();
        setupSearchToolbar();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the search toolbar and expands its search action so typing can start at once.
        // searchToolbar and searchMenuItem are set only when setupSearchToolbar found the toolbar.
        if (item.getItemId() == R.id.action_search) {

            if (Build.VERSION.SDK_INT >= 21) {
                animateToolbarReveal(R.id.searchtoolbar, 1, true, true);
            } else {
                searchToolbar.setVisibility(View.VISIBLE);
            }
            searchMenuItem.expandActionView();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks connectivity each time the fragment resumes. It only switches visibility and
        // does not reload; reloading is left to pull-to-refresh.
        boolean connected = networkChecker.isNetworkAvailable();
        showEmptyState(!connected);
        if (!connected)
            networkChecker.showConnectionStatus(connected);
    }

}
