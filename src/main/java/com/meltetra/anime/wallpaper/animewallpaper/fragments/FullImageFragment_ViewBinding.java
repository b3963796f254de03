/*
 * Binds FullImageFragment's imageView field to the photo_view view, and clears that field on
 * unbind.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltetra.anime.wallpaper.animewallpaper.R;

public class FullImageFragment_ViewBinding implements Unbinder {
    private FullImageFragment target;

    public FullImageFragment_ViewBinding(FullImageFragment target, View source) {
        this.target = target;
        // Throws if source has no photo_view view of type ImageView.
        target.imageView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        FullImageFragment target = this.target;
        // target is cleared on the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.imageView = null;
    }
}
