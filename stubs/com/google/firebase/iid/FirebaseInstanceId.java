// Stand-in for Firebase Instance ID: no server here; the token is made locally once (from a
// random UUID) and kept in SharedPreferences, so later calls return the same one.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "firebase_iid";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // This is never null, unlike Firebase's before its token is fetched.
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
