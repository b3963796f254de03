/*
 * After the device boots, registers a repeating wake-up alarm whose broadcast goes to
 * AlarmReceiver, which changes the wallpaper each time it fires.
 */
package com.meltetra.anime.wallpaper.animewallpaper.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = "BootReceiver";

    public void scheduleWallpaperAlarm(Context context) {

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, AlarmReceiver.class), 0);

            // The alarm first fires at once, and then every fifteen minutes divided by 15, which
            // is one minute. Request code 0 with no flags gives an equal PendingIntent on each
            // call, so scheduling again replaces the earlier alarm.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES/15, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            scheduleWallpaperAlarm(context);
        }
    }
}
