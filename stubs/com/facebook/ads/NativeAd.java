// Stand-in for Audience Network's NativeAd: holds an ad's texts; the stand-in manager never
// delivers one, but the app's ad cells are written against it.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd {
    private final String advertiserName;
    private final String adBodyText;
    private final String adSocialContext;
    private final String sponsoredTranslation;
    private final String adCallToAction;

    NativeAd(String advertiserName, String adBodyText, String adSocialContext,
             String sponsoredTranslation, String adCallToAction) {
        this.advertiserName = advertiserName;
        this.adBodyText = adBodyText;
        this.adSocialContext = adSocialContext;
        this.sponsoredTranslation = sponsoredTranslation;
        this.adCallToAction = adCallToAction;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    public String getAdBodyText() {
        return adBodyText;
    }

    public String getAdSocialContext() {
        return adSocialContext;
    }

    public String getSponsoredTranslation() {
        return sponsoredTranslation;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public boolean hasCallToAction() {
        return adCallToAction != null && !adCallToAction.isEmpty();
    }

    /** No ad service to report impressions or clicks to, so nothing is registered. */
    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView,
                                           List<View> clickableViews) {
    }
}
