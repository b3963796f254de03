/*
 * Displays one wallpaper full screen from a JSON description whose path field is the image
 * address, and can return that image as a Bitmap. newInstance stores the whole JSON as a string
 * argument. onViewCreated parses it back, shows a spinning placeholder and loads the image with
 * Glide into the bound ImageView. The loaded bitmap is kept in a field that snapshot returns, or
 * that snapshot fills by drawing the view when no load has finished.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CircularProgressDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.meltetra.anime.wallpaper.animewallpaper.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FullImageFragment extends Fragment {
    /**
     * Wraps imageView; its settings are applied again each time a bitmap arrives.
     */
    PhotoViewAttacher photoAttacher;
    private JSONObject imageInfo;
    @BindView(R.id.photo_view)
    ImageView imageView;
    private Bitmap bitmap = null;

    /**
     * The argument key "path" holds the entire JSON text, not only its path field.
     */
    public static FullImageFragment newInstance(JSONObject imageInfo) {
        Bundle args = new Bundle();
        args.putString("path", imageInfo.toString());
        FullImageFragment f = new FullImageFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Needs imageView laid out with nonzero width and height, because createBitmap rejects zero
     * sizes. The drawn copy is cached, so later calls return it until a finished load replaces the
     * field.
     */
    public Bitmap snapshot() {
        if (this.bitmap == null) {
            Bitmap b = Bitmap.createBitmap(this.imageView.getWidth(), this.imageView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            Drawable drawable = this.imageView.getBackground();
            if (drawable != null) {
                drawable.draw(c);
            } else {
                // Opaque white, used when the view has no background.
                c.drawColor(Color.WHITE);
            }
            this.imageView.draw(c);
            this.bitmap = b;
        }
        return this.bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_photo, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no image to show, so the fragment fails at once.
        if (getArguments() == null) {
            throw new RuntimeException("Must pass arguments to Fragments!");
        }
        try {
            this.imageInfo = new JSONObject(getArguments().getString("path"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.photoAttacher = new PhotoViewAttacher(this.imageView);
        // Spinning placeholder with a 5 px stroke and a 30 px radius, shown until the image
        // arrives.
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(getActivity());
        progressDrawable.setStrokeWidth(5.0f);
        progressDrawable.setCenterRadius(30.0f);
        progressDrawable.start();
        RequestOptions requestOptions = new RequestOptions().placeholder(progressDrawable).priority(Priority.HIGH);
        try {
            // Loaded as a bitmap so it can be kept for snapshot. If the JSON has no path field,
            // the JSONException is printed and nothing is loaded.
            Glide.with(getActivity()).asBitmap().apply(requestOptions).load(this.imageInfo.getString("path")).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    FullImageFragment.this.bitmap = bitmap;
                    FullImageFragment.this.imageView.setImageBitmap(bitmap);
                    // Crops the image to fill the view and turns zoom off; update makes the
                    // attacher pick up the new image.
                    FullImageFragment.this.photoAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    FullImageFragment.this.photoAttacher.setZoomable(false);
                    FullImageFragment.this.photoAttacher.update();
                }
            });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }
}
