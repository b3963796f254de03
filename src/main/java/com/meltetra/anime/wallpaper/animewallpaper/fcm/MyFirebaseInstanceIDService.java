/*
 * Handles token refresh by fetching the current registration token; the returned value is not
 * stored or sent.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
