/*
 * Marks an image as favourite in the full viewer, then opens CatWiseImagesActivity with
 * WHICH_ACTION 0, which lists favourites under the favourite title. The viewer, list, shows and
 * app helpers come from ServedImages. The cell at position 1 is tapped once its image has loaded
 * from the server. The intent it starts must open the viewer at index 0 with the favourite icon
 * shown as selected, so the mark carries across screens.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.CatWiseImagesActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.FullImageViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Images made favourite in the full viewer are listed by the favourites screen, which opens them again. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends ServedImages {

    @Test
    public void listsFavouritesAndOpensThem() throws Exception {
        FullImageViewActivity viewer = viewer(list(FullImageViewActivity.class, 2), 2);
        // The mark made here is what the favourites screen must list afterwards.
        viewer.findViewById(R.id.ivFavourite).performClick();

        CatWiseImagesActivity a = Robolectric.buildActivity(CatWiseImagesActivity.class,
                new Intent(app, CatWiseImagesActivity.class).putExtra("WHICH_ACTION", 0)).setup().get();
        RecyclerView grid = a.findViewById(R.id.gridRecyclerView);
        assertEquals(app.getString(R.string.favourite), a.getSupportActionBar().getTitle());
        // Position 0 is the grid's (hidden) ad slot; the favourite's cell follows it, its image loaded from the server.
        AppTest.await(() -> grid.findViewHolderForAdapterPosition(1) != null
                && ((ImageView) grid.findViewHolderForAdapterPosition(1).itemView).getDrawable() instanceof BitmapDrawable);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent open = shadowOf(a).getNextStartedActivity();
        // The only favourite is index 0 of the list that the favourites screen passes on.
        assertEquals(0, open.getIntExtra("IMAGE_INDEX", -1));
        viewer = viewer(open, 2);
        // The reopened viewer reads the stored favourite, so its icon starts out selected.
        assertTrue(shows(viewer.findViewById(R.id.ivFavourite), R.drawable.ic_favorite_selected_24dp));
    }
}
