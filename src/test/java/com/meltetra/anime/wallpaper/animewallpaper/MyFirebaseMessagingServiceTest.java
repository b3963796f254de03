/*
 * Delivers MESSAGING_EVENT intents to the messaging service through Robolectric's service
 * controller and reads the posted notifications from the shadow NotificationManager. Text sent
 * with %20 is expected decoded in the title and big text, and the content intent must open
 * SplashActivity. A data-only message must post nothing, and a body without a title still posts,
 * with no title.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meltetra.anime.wallpaper.animewallpaper.activity.SplashActivity;
import com.meltetra.anime.wallpaper.animewallpaper.fcm.MyFirebaseInstanceIDService;
import com.meltetra.anime.wallpaper.animewallpaper.fcm.MyFirebaseMessagingService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A pushed message becomes a notification that opens the app; a token refresh fetches the token. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void messageIsNotifiedAndTokenFetched() {
        AppTest.startFirebase();
        // Keys with the gcm.notification prefix carry the title and body; %20 stands for a space
        // and must be decoded.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.title", "New%20walls")
                .putExtra("gcm.notification.body", "Ten%20new%20images");
        // startCommand(0, 1) passes flags 0 and start id 1, delivering the message intent to the
        // created service.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);

        Context app = RuntimeEnvironment.getApplication();
        // The only notification posted so far.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("New walls", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ten new images", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // Tapping the notification opens the launcher activity.
        assertEquals(SplashActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // A token refresh must leave a token under firebase_iid.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertNotNull(app.getSharedPreferences("firebase_iid", 0).getString("token", null));
    }

    @Test
    public void dataOnlyMessageShowsNothingAndAMissingTitleIsLeftOut() {
        AppTest.startFirebase();
        // Only a data key, no gcm.notification keys, so no notification is expected.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("wallpaper", "1001")).create().startCommand(0, 1);
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("gcm.notification.body", "Ten%20new%20images")).create().startCommand(0, 1);

        Context app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification from two messages shows the data-only one posted none.
        assertEquals(1, shown.size());
        // The missing title stays null instead of getting a default.
        assertNull(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Ten new images", shown.get(0).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
