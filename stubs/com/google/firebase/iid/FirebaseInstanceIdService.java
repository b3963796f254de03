// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: no server announces new tokens
// here; starting the service (e.g. with the INSTANCE_ID_EVENT action) calls onTokenRefresh().
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called when the token may have changed; does nothing unless overridden. */
    public void onTokenRefresh() {
    }
}
