/*
 * Runs the browsing screens against a local WallpaperServer that serves a temporary copy of sample
 * categories, so the app's network calls get real responses. Each test starts Firebase and builds
 * its content and server through AppTest. It drives activities under Robolectric and polls with
 * AppTest.await while lists and images load on other threads; tearDown stops the server. Rows are
 * found by scrolling the RecyclerView one position at a time and matching shown texts, because
 * off-screen rows have no view holder. Opening an image passes the image list as JSON in "path"
 * and the start position in "IMAGE_INDEX", and the full viewer's pager opens at that position.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.CatWiseImagesActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.FullImageViewActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.MainActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.ZoomImageActivity;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.FullImagePagerAdapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.WallpaperServer;

/** The category list, recent images and a category's images, on to the full viewer's paging and zoom, against the web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /**
     * Stays null if a test fails before starting the server, which tearDown checks.
     */
    private WallpaperServer server;

    @Before
    public void setUp() {
        AppTest.startFirebase();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The folder the server serves. Tests change it while the app runs, to see a refresh pick up
     * the change.
     */
    private File content;

    private MainActivity startMain(String... categories) throws Exception {
        content = AppTest.content(categories);
        server = AppTest.startServer(content);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The view of the first row or cell that shows the given text, once it is there. */
    private static View row(RecyclerView list, String text) {
        // await only reports that the condition held, so the row is looked up once more to return
        // it.
        AppTest.await(() -> find(list, text) != null);
        return find(list, text);
    }

    private static View find(RecyclerView list, String text) {
        // The adapter is checked on every pass because it is not set until the first load.
        for (int position = 0; list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            // Scrolling binds the row so that it has a view holder, and idling lets the layout
            // run.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && AppTest.shownTexts(holder.itemView).contains(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    /**
     * Calls the listener of the list's parent SwipeRefreshLayout, read by reflection from its
     * mListener field, as a pull gesture would. The list's parent must be that layout.
     */
    private static void refresh(RecyclerView list) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(list.getParent(), "mListener")).onRefresh();
    }

    private static Intent tapCell(Activity activity, RecyclerView grid, int position) {
        // Waits for the adapter, then for the cell's holder after scrolling, before clicking.
        AppTest.await(() -> grid.getAdapter() != null);
        grid.scrollToPosition(position);
        AppTest.await(() -> grid.findViewHolderForAdapterPosition(position) != null);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void categoriesListFromServerFiltersReloadsAndOpens() throws Exception {
        MainActivity main = startMain("Action", "Empty", "Landscape");
        RecyclerView list = main.findViewById(R.id.categoryRecyclerView);
        assertTrue(AppTest.shownTexts(row(list, "Action")).contains("3"));
        list.scrollToPosition(0);
        AppTest.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ad_unit).getVisibility());
        // Empty has no images in the sample, so its row shows 0.
        assertTrue(AppTest.shownTexts(row(list, "Empty")).contains("0"));
        row(list, "Landscape");

        // The search action reveals a second toolbar that holds the filter's search view.
        shadowOf(main).clickMenuItem(R.id.action_search);
        Toolbar searchToolbar = main.findViewById(R.id.searchtoolbar);
        assertEquals(View.VISIBLE, searchToolbar.getVisibility());
        SearchView search = (SearchView) searchToolbar.getMenu().findItem(R.id.action_filter_search).getActionView();
        // Mixed case "sCAp" still matches Landscape, so the filter ignores case; Action lacks the
        // substring and disappears.
        search.setQuery("sCAp", false);
        AppTest.await(() -> find(list, "Action") == null);
        row(list, "Landscape");
        search.setQuery("", false);
        row(list, "Action");

        // A folder created after the first load shows only once a refresh asks the server again.
        new File(content, "Zebra").mkdirs();
        refresh(list);
        row(list, "Zebra");

        row(list, "Empty").performClick();
        // An empty category opens nothing and explains why in a toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("We are working on giving you the best images", ShadowToast.getTextOfLatestToast());

        row(list, "Action").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CatWiseImagesActivity.class.getName(), open.getComponent().getClassName());
        // id and name identify the category to CatWiseImagesActivity. WHICH_ACTION 1 asks for a
        // category's images, and FavouritesTest uses 0 for favourites.
        assertEquals(1, open.getIntExtra("id", 0));
        assertEquals("Action", open.getStringExtra("name"));
        assertEquals(1, open.getIntExtra("WHICH_ACTION", 0));
    }

    @Test
    public void emptyListOrServerErrorShowsNoNetView() throws Exception {
        // With no categories at all, the empty list shows the same no-network view.
        MainActivity main = startMain();
        View noNet = main.findViewById(R.id.ll_no_net);
        AppTest.await(() -> noNet.isShown());

        // With the server gone the refresh fails. The test also waits for the spinner to stop, so
        // the error path must end the refresh.
        server.stop();
        RecyclerView list = main.findViewById(R.id.categoryRecyclerView);
        refresh(list);
        AppTest.await(() -> noNet.isShown() && !((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void recentImageOpensFullViewerAtThatImage() throws Exception {
        MainActivity main = startMain("Action", "Landscape", "More");
        // Two more files in More, added after the first load, are picked up by the refresh below.
        Files.copy(new File("stubs/sample/Action/red.png").toPath(), new File(content, "More/red.png").toPath());
        Files.copy(new File("stubs/sample/Action/red.png").toPath(), new File(content, "More/red2.png").toPath());
        RecyclerView grid = main.findViewById(R.id.gridRecyclerView);
        refresh(grid);
        AppTest.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 8);
        // Grid position 8 opens IMAGE_INDEX 6: here positions and image indexes differ by two, as
        // the grid holds cells that are not images, such as the ad slot at position 0.
        Intent open = tapCell(main, grid, 8);
        assertEquals(FullImageViewActivity.class.getName(), open.getComponent().getClassName());
        JSONArray images = new JSONArray(open.getStringExtra("path"));
        assertEquals(8, images.length());
        assertEquals(6, open.getIntExtra("IMAGE_INDEX", -1));
    }

    @Test
    public void categoryImagesPageInFullViewerAndZoom() throws Exception {
        server = AppTest.startServer(AppTest.content("Action", "Landscape"));
        // Opens the category screen directly with the extras the category list would send, here id
        // 2 for Landscape.
        Intent category = new Intent().putExtra("WHICH_ACTION", 1).putExtra("id", 2).putExtra("name", "Landscape");
        CatWiseImagesActivity images = Robolectric.buildActivity(CatWiseImagesActivity.class, category).setup().get();
        assertEquals("Landscape", images.getSupportActionBar().getTitle());
        Intent open = tapCell(images, images.findViewById(R.id.gridRecyclerView), 2);
        // Cell 2 is the category's second image, index 1, because position 0 is the ad slot.
        assertEquals(1, open.getIntExtra("IMAGE_INDEX", -1));
        assertTrue(new JSONArray(open.getStringExtra("path")).getJSONObject(1).getString("path").endsWith("/Landscape/green.png"));

        // Built from the intent the grid started, so the viewer receives the same path list and
        // index.
        FullImageViewActivity viewer = Robolectric.buildActivity(FullImageViewActivity.class, open).setup().get();
        android.support.v4.view.ViewPager pager = viewer.findViewById(R.id.fullViewPager);
        assertEquals(1, pager.getCurrentItem());
        // Each page loads its image asynchronously, so the drawable is awaited per page.
        AppTest.await(() -> pageImage(pager, 1).getDrawable() != null);
        pager.setCurrentItem(2);
        AppTest.await(() -> pageImage(pager, 2).getDrawable() != null);

        // Zoom opens the image of the current page, page 2 after the switch.
        viewer.findViewById(R.id.ivZoom).performClick();
        Intent zoom = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
        assertTrue(zoom.getStringExtra("path").endsWith("/Landscape/sand.png"));
        ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
        ImageView photo = zoomed.findViewById(R.id.photo_view);
        AppTest.await(() -> photo.getDrawable() != null);
        // MATRIX scaling shows that the image is placed through a transform matrix rather than a
        // fixed fit.
        assertEquals(ImageView.ScaleType.MATRIX, photo.getScaleType());
    }

    private static ImageView pageImage(android.support.v4.view.ViewPager pager, int position) {
        // Reaches the page's fragment through the adapter. The fragment must already exist, which
        // holds for the current page and the neighbours the pager keeps.
        return ((FullImagePagerAdapter) pager.getAdapter()).getFragment(position).getView().findViewById(R.id.photo_view);
    }
}
