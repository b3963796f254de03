// Stand-in for AdMob's banner AdView: no ad service here; an empty FrameLayout that keeps its
// settings, delivers no ad and never calls its listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        // This can be set again; AdMob throws IllegalStateException on a second call.
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** No ad service to ask: nothing is shown and the listener is not called. */
    public void loadAd(AdRequest adRequest) {
    }

    public void destroy() {
        adListener = null;
        removeAllViews();
    }
}
