/*
 * Binds the activity's photo view by id when created and clears that reference on unbind.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltetra.anime.wallpaper.animewallpaper.R;

public class ZoomImageActivity_ViewBinding implements Unbinder {
    private ZoomImageActivity target;

    public ZoomImageActivity_ViewBinding(ZoomImageActivity target, View view) {
        this.target = target;
        // Fails when the layout has no view with this id or it is not an ImageView.
        target.imageView = Utils.findRequiredViewAsType(view, R.id.photo_view, "field 'imageView'", ImageView.class);
    }

    @Override
    public void unbind() {
        // A second unbind finds target already null and does nothing.
        if (target == null) {
            return;
        }
        target.imageView = null;
        target = null;
    }
}
