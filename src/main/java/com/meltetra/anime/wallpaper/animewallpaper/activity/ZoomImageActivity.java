/*
 * Opens a full-screen, pinch-zoomable view of the image whose location arrives in the "path"
 * intent extra. Glide loads it as a bitmap in the background, and once it is ready the bitmap is
 * set on the view and the zoom helper is refreshed.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.meltetra.anime.wallpaper.animewallpaper.R;

public class ZoomImageActivity extends AppCompatActivity {

    @BindView(R.id.photo_view)
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoomimage);
        // The view must be bound before the zoom helper is attached to it.
        ButterKnife.bind(this);
        final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        String path = getIntent().getStringExtra("path");
        Glide.with(this).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                imageView.setImageBitmap(resource);

                // After the bitmap is set, update() makes the zoom helper recompute its scaling
                // for the new image, shown center-cropped.
                photoViewAttacher.setScaleType(ImageView.ScaleType.CENTER_CROP);
                photoViewAttacher.update();
            }
        });
    }
}
