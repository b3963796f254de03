// Stand-in for Audience Network's NativeAdsManager: no ad service here; loading brings no ads,
// nextNativeAd() returns null and the listener is never called.
package com.facebook.ads;

import android.content.Context;

public class NativeAdsManager {
    private final String placementId;
    private final int adsCount;
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int adsCount) {
        this.placementId = placementId;
        this.adsCount = adsCount;
    }

    public void loadAds() {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The next loaded ad, or null: none is ever delivered. */
    public NativeAd nextNativeAd() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
