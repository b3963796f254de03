package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.FullImageViewActivity;
import com.meltetra.anime.wallpaper.animewallpaper.adapter.FullImagePagerAdapter;
import com.meltetra.anime.wallpaper.animewallpaper.database.FavoriteStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import server.WallpaperServer;

/** The web server stand-in serving category 1, Landscape (blue, green, sand), and steps the viewer tests share. */
public abstract class ServedImages {
    /**
     * Order matches list indices 0..2 and ids 1001..1003.
     */
    static final String[] NAMES = {"blue", "green", "sand"};
    static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    File content;
    WallpaperServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        // content is kept so color() can read the source images.
        server = AppTest.startServer(content = AppTest.content("Landscape"));
        AppTest.startFirebase();
        app = RuntimeEnvironment.getApplication();
        // The phone's media store takes the images the app inserts (Robolectric has no provider for it).
        for (int i = 1; i < 5; i++) {
            shadowOf(app.getContentResolver()).registerOutputStreamSupplier(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i), ByteArrayOutputStream::new);
        }
    }

    /** Stops the server and empties the media folder the viewers write to. */
    @After
    public void stopServer() {
        server.stop();
        AppTest.emptyMediaFolder();
    }

    /** Starts activity c with the image list as the server hands it out ([{id,name,path,desc}], ids 1001..1003). */
    Intent list(Class<?> c, int index) throws Exception {
        // Category 1 on port 8089, the port StartApp gives the server.
        try (InputStream in = new URL("http://127.0.0.1:8089/admin/Cat/Getimg/1").openStream()) {
            // The raw JSON list goes in "path". readAllBytes needs Java 9 or later.
            return new Intent(app, c).putExtra("path", new String(in.readAllBytes(), "UTF-8")).putExtra("IMAGE_INDEX", index);
        }
    }

    /** Colour of image i of the list. */
    int color(int i) {
        // Pixel (0,0) of the served file is the reference colour for image i.
        return BitmapFactory.decodeFile(new File(content, "Landscape/" + NAMES[i] + ".png").getPath()).getPixel(0, 0);
    }

    /** Colour of the bitmap the view shows, or 0 while it shows none. */
    static int shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0) : 0;
    }

    /** Starts the full viewer and waits until its page shows image i. */
    FullImageViewActivity viewer(Intent intent, int i) {
        FullImageViewActivity a = Robolectric.buildActivity(FullImageViewActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.fullViewPager);
        // Each page's fragment view is the ImageView itself. Waits until the current page shows
        // image i.
        AppTest.await(() -> shown((ImageView) ((FullImagePagerAdapter) pager.getAdapter()).getFragment(pager.getCurrentItem()).getView()) == color(i));
        return a;
    }

    /** Taps the button and returns the intent offered by the chooser it starts. */
    static Intent chosen(Activity a, int button) {
        a.findViewById(button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Fails unless a chooser was started, so callers always get the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    boolean isFavourite(String id) {
        // Reads the store's row for id directly.
        return new FavoriteStore(app).open().exists(id);
    }

    /** Whether the view shows the icon res. */
    boolean shows(ImageView view, int res) {
        // Compares the bitmaps pixel by pixel. A drawable that is not a bitmap fails the cast.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(((BitmapDrawable) app.getDrawable(res)).getBitmap());
    }
}
