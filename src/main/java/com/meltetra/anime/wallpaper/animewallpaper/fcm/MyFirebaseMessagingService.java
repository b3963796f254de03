/*
 * Turns incoming push messages that carry a notification part into a system notification, and
 * tapping it opens the splash screen. onMessageReceived filters and cleans the title and body.
 * showNotification builds the notification with the default sound and expandable text, then posts
 * it.
 */
package com.meltetra.anime.wallpaper.animewallpaper.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.activity.SplashActivity;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A data-only message has no notification part and shows nothing.
        if (remoteMessage.getNotification() == null) {
            return;
        }
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        // A missing title or body stays empty. "%20" sequences are turned back into spaces before
        // display.
        showNotification(title == null ? null : title.replace("%20", " "), body == null ? null : body.replace("%20", " "));
    }

    void showNotification(String title, String messageBody) {
        // Both the notification and the splash screen are started from this service's context.
        Intent intent = new Intent(this, SplashActivity.class);
        // Removes activities stacked above an existing SplashActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A notification's tap intent can fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The notification is posted under a random id from 0 to 100, so a new message usually
        // adds another notification. Two messages that draw the same id, for example both 42,
        // replace each other. BigTextStyle lets long bodies expand, and auto-cancel removes the
        // notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody)).setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(new Random().nextInt(101), notificationBuilder.build());
    }
}
