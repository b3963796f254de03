/*
 * Binds the activity's view fields to the views of its layout. The constructor looks up each of
 * nine ids in the source view and stores the view, typed, in the matching package-private field.
 * unbind sets the same fields back to null.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.utils.HackyViewPager;

public class FullImageViewActivity_ViewBinding implements Unbinder {
  private FullImageViewActivity target;

  /**
   * Utils.findRequiredViewAsType throws if an id is absent or its view has a different type, so a
   * missing layout view fails here rather than at first use.
   */
  public FullImageViewActivity_ViewBinding(FullImageViewActivity target, View source) {
    this.target = target;

    target.fullViewPager = Utils.findRequiredViewAsType(source, R.id.fullViewPager, "field 'fullViewPager'", HackyViewPager.class);
    target.ivSetWallpaper = Utils.findRequiredViewAsType(source, R.id.ivSetWallpaper, "field 'ivSetWallpaper'", ImageView.class);
    target.ivDownload = Utils.findRequiredViewAsType(source, R.id.ivDownload, "field 'ivDownload'", ImageView.class);
    target.ivShare = Utils.findRequiredViewAsType(source, R.id.ivShare, "field 'ivShare'", ImageView.class);
    target.ivZoom = Utils.findRequiredViewAsType(source, R.id.ivZoom, "field 'ivZoom'", ImageView.class);
    target.ivFavourite = Utils.findRequiredViewAsType(source, R.id.ivFavourite, "field 'ivFavourite'", ImageView.class);
    target.root = Utils.findRequiredViewAsType(source, R.id.root, "field 'root'", RelativeLayout.class);
    target.btnFabBack = Utils.findRequiredViewAsType(source, R.id.btnFabBack, "field 'btnFabBack'", ImageButton.class);
    target.bannerAdContainer = Utils.findRequiredViewAsType(source, R.id.bannerAdContainer, "field 'bannerAdContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    FullImageViewActivity target = this.target;
    // target is cleared after the first call, so a second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullViewPager = null;
    target.ivSetWallpaper = null;
    target.ivDownload = null;
    target.ivShare = null;
    target.ivZoom = null;
    target.ivFavourite = null;
    target.root = null;
    target.btnFabBack = null;
    target.bannerAdContainer = null;
  }
}
