/*
 * Binds the views of an ImageViewActivity from a source view into its package-visible fields and
 * releases them again. The constructor looks up each id with Utils.findRequiredViewAsType, which
 * fails with the quoted field description when a view is missing or has another type. unbind nulls
 * the same fields and may run only once per binding.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltetra.anime.wallpaper.animewallpaper.R;

/**
 * Implements Unbinder so whoever created the binding can drop the view references when the
 * activity no longer needs them.
 */
public class ImageViewActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the bindings as already cleared.
   */
  private ImageViewActivity activity;

  /**
   * The ids are searched in source, and every listed field must be found there, or construction
   * fails part way with some fields already set.
   */
  public ImageViewActivity_ViewBinding(ImageViewActivity activity, View source) {
    this.activity = activity;
    activity.fullImageView = Utils.findRequiredViewAsType(source, R.id.fullImageView, "field 'fullImageView'", ImageView.class);
    activity.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    activity.fab_set_as = Utils.findRequiredViewAsType(source, R.id.fab_set_as, "field 'fab_set_as'", FloatingActionButton.class);
    activity.fab_save = Utils.findRequiredViewAsType(source, R.id.fab_save, "field 'fab_save'", FloatingActionButton.class);
    activity.fab_share = Utils.findRequiredViewAsType(source, R.id.fab_share, "field 'fab_share'", FloatingActionButton.class);
    activity.fab_favourite = Utils.findRequiredViewAsType(source, R.id.fab_favourite, "field 'fab_favourite'", FloatingActionButton.class);
    activity.ll_set_as = Utils.findRequiredViewAsType(source, R.id.ll_set_as, "field 'll_set_as'", LinearLayout.class);
    activity.ll_save = Utils.findRequiredViewAsType(source, R.id.ll_save, "field 'll_save'", LinearLayout.class);
    activity.ll_share = Utils.findRequiredViewAsType(source, R.id.ll_share, "field 'll_share'", LinearLayout.class);
    activity.ll_favourite = Utils.findRequiredViewAsType(source, R.id.ll_favourite, "field 'll_favourite'", LinearLayout.class);
    activity.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    activity.btn_next = Utils.findRequiredViewAsType(source, R.id.next, "field 'btn_next'", ImageButton.class);
    activity.btn_prv = Utils.findRequiredViewAsType(source, R.id.prv, "field 'btn_prv'", ImageButton.class);
    activity.btnFabBack = Utils.findRequiredViewAsType(source, R.id.btnFabBack, "field 'btnFabBack'", ImageButton.class);
  }

  @Override
  public void unbind() {
    ImageViewActivity target = activity;
    // A second call throws because the first one set activity to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    activity = null;

    target.fullImageView = null;
    target.fab = null;
    target.fab_set_as = null;
    target.fab_save = null;
    target.fab_share = null;
    target.fab_favourite = null;
    target.ll_set_as = null;
    target.ll_save = null;
    target.ll_share = null;
    target.ll_favourite = null;
    target.root = null;
    target.btn_next = null;
    target.btn_prv = null;
    target.btnFabBack = null;
  }
}
