// Stand-in for AdMob's AdListener: the callbacks the app overrides, empty by default (the ad
// stand-ins never call them).
package com.google.android.gms.ads;

/**
 * AdMob's AdListener also has onAdOpened and onAdLeftApplication, which this one lacks.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
