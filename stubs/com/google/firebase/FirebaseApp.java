// Stand-in for Firebase's FirebaseApp: only holds the application Context, which
// FirebaseInitProvider hands over when the app process starts.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Keeps the application Context of the given one. A different application (a new process, or
     * a new test) replaces the held app, so no stale Context outlives its application.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Firebase's keeps the first default app and reads its options from resources; this needs
        // none.
        if (instance == null || instance.applicationContext != appContext) {
            instance = new FirebaseApp(appContext);
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized: declare "
                    + "com.google.firebase.provider.FirebaseInitProvider in the manifest "
                    + "or call FirebaseApp.initializeApp(Context) first");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
