/*
 * Holds shared constants: the folder that AlarmReceiver scans for wallpapers, the ad unit
 * identifiers and a server base URL.
 */
package com.meltetra.anime.wallpaper.animewallpaper.utils;

import android.os.Environment;

public class AppConfig {

    /**
     * Resolved once, when the class loads, to the public Downloads directory plus AnimeWallpaper,
     * with a trailing slash.
     */
    public static final String mediaDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
            +"/" + "AnimeWallpaper" + "/";

    public static final String bannerAdUnitId(){
        return "YOUR_BANNER_AD_UNIT_ID";
    }

    public static final String interstitialAdUnitId(){
        return "YOUR_INTERSTITIAL_AD_UNIT_ID";
    }

    public static final String nativeAdUnitId(){
        return "YOUR_NATIVE_AD_UNIT_ID";
    }

    /**
     * It is public and not final, so any code may reassign it at runtime.
     */
    public static String serverUrl = "http://192.168.0.5/admin/";
}
