/*
 * Application subclass that, in onCreate, stores itself for the static accessor and swaps the
 * typeface fields named DEFAULT, MONOSPACE, SERIF and SANS_SERIF for one bundled font file. It
 * also holds a single lazily created Volley queue, which addToRequestQueue feeds after tagging
 * each request. As an Executor it runs each command at once on the calling thread.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.meltetra.anime.wallpaper.animewallpaper.utils.FontLoader;

import java.util.concurrent.Executor;

public class AppController extends Application implements Executor {
    private static final String TAG = AppController.class.getSimpleName();

    private static AppController instance;

    private RequestQueue requestQueue;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initFonts();
    }

    private void initFonts() {
        FontLoader.replaceFont(this, "DEFAULT", "Bauhaus-93-Regular.ttf");
        FontLoader.replaceFont(this, "MONOSPACE", "Bauhaus-93-Regular.ttf");
        FontLoader.replaceFont(this, "SERIF", "Bauhaus-93-Regular.ttf");
        FontLoader.replaceFont(this, "SANS_SERIF", "Bauhaus-93-Regular.ttf");
    }

    /**
     * Created on first use from the application context, so the queue is not tied to any activity.
     */
    private RequestQueue getRequestQueue() {
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        request.setTag(TAG);
        getRequestQueue().add(request);
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
