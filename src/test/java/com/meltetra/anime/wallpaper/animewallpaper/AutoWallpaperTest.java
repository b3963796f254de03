/*
 * Tests the automatic wallpaper changer under Robolectric. The changer screen, the alarm receiver
 * and the boot receiver all work on images saved in AppConfig.mediaDirectory. State passes between
 * them through the "live_wall" preferences (is_wall_set, wall_change_time, its spinner position,
 * current_wall_count), through the repeating alarm seen in ShadowAlarmManager, and through
 * BootReceiver's enabled state. Each test starts Firebase first and empties the media folder
 * afterwards, because that folder outlives a single test. Each saved image is named after its
 * width in pixels, so the width of the current wallpaper tells which file was set.
 */
package com.meltetra.anime.wallpaper.animewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltetra.anime.wallpaper.animewallpaper.activity.AutoWallpaperChangerActivity;
import com.meltetra.anime.wallpaper.animewallpaper.activity.WallpaperSettingActivity;
import com.meltetra.anime.wallpaper.animewallpaper.receiver.AlarmReceiver;
import com.meltetra.anime.wallpaper.animewallpaper.receiver.BootReceiver;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The auto wallpaper screen, its settings, the alarm and the boot receivers. */
@RunWith(RobolectricTestRunner.class)
public class AutoWallpaperTest {

    /**
     * JUnit builds a new instance for each test, so these fields belong to the application of the
     * current test.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final File dir = new File(AppConfig.mediaDirectory);
    /**
     * Writing here before a screen opens sets what it reads, and the assertions read what the app
     * wrote.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("live_wall", 0);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * The set and stop buttons toggle the enabled state of this component.
     */
    private final ComponentName boot = new ComponentName(app, BootReceiver.class);

    /** Saves PNG images named after their widths in the media folder. */
    private void images(int... widths) throws Exception {
        dir.mkdirs();
        // Each image is w by 1 pixels, e.g. 2.png becomes a 2-pixel-wide wallpaper when set.
        for (int w : widths) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, w + ".png"))) {
                Bitmap.createBitmap(w, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    @Before
    public void startApp() {
        AppTest.startFirebase();
    }

    @After
    public void cleanUp() {
        AppTest.emptyMediaFolder();
    }

    /**
     * Granting must happen before setup, because the screen checks the permission while it starts
     * and otherwise asks for it.
     */
    private AutoWallpaperChangerActivity open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(AutoWallpaperChangerActivity.class).setup().get();
    }

    /** The repeating alarm's interval, after checking that it is scheduled to AlarmReceiver. */
    private long alarmInterval() {
        // The alarm must fire a broadcast aimed at AlarmReceiver, not start an activity or a
        // service.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.interval;
    }

    private int wallpaperWidth() {
        // Reads back, through the WallpaperManager shadow, the bitmap last set for the home
        // screen.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth();
    }

    @Test
    public void autoWallpaperAsksForPermissionThenStarts() throws Exception {
        images(1, 2);
        // Ten minutes are stored before the screen opens, so the scheduled interval can be traced
        // back to this value.
        prefs.edit().putLong("wall_change_time", 600000L).commit();
        AutoWallpaperChangerActivity activity = open(false);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The screen asks with request code 3, and the same code must be passed back below.
        assertEquals(3, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric does not answer the request itself, so the test grants the permission and
        // then delivers the result by hand.
        activity.onRequestPermissionsResult(3, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        int previewWidth = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivRandomWall)).getDrawable()).getBitmap().getWidth();
        // The preview picks one of the two images, so either width passes.
        assertTrue(previewWidth == 1 || previewWidth == 2);

        activity.findViewById(R.id.btnSetting).performClick();
        assertEquals(WallpaperSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Button set = activity.findViewById(R.id.btnSetWallpaper);
        set.performClick();
        assertEquals("STOP SERVICE", set.getText().toString());
        assertTrue(prefs.getBoolean("is_wall_set", false));
        // 600000 ms are the ten minutes stored above.
        assertEquals(600000L, alarmInterval());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
    }

    @Test
    public void fewerThanTwoImagesDisableTheButtons() throws Exception {
        // Round 0 runs with an empty media folder and round 1 with one image; both are below the
        // two images the screen needs.
        for (int count = 0; count < 2; count++) {
            if (count == 1) {
                images(1);
            }
            // Reset so that the toast checked is the one shown by this round's screen.
            ShadowToast.reset();
            AutoWallpaperChangerActivity activity = open(true);
            assertFalse(activity.findViewById(R.id.btnSetting).isEnabled());
            assertFalse(activity.findViewById(R.id.btnSetWallpaper).isEnabled());
            assertEquals(app.getString(R.string.error_auto_wall_img_not_found), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stopServiceCancelsTheAlarmRescheduledAtBoot() throws Exception {
        images(1, 2);
        // The flag makes the screen open in the running state, and the boot broadcast schedules
        // the alarm that the stop button must cancel.
        prefs.edit().putBoolean("is_wall_set", true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Button set = open(true).findViewById(R.id.btnSetWallpaper);
        assertEquals("STOP SERVICE", set.getText().toString());

        set.performClick();
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(prefs.getBoolean("is_wall_set", true));
        assertEquals("SET WALLPAPER", set.getText().toString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        // No interval is stored in this test, so starting again schedules 300000 ms, five minutes.
        set.performClick();
        assertEquals(300000L, alarmInterval());
    }

    @Test
    public void settingScreenStoresEachIntervalOfItsLabel() {
        // Only the position is stored, to check that the spinner restores its selection from the
        // preferences.
        prefs.edit().putInt("wall_change_time_position", 4).commit();
        WallpaperSettingActivity activity = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.tvDirLocation)).getText().toString().endsWith(AppConfig.mediaDirectory));
        Spinner spinner = activity.findViewById(R.id.spTime);
        assertEquals(4, spinner.getSelectedItemPosition());

        // Fourteen labels, each of the form "<number> <unit>".
        assertEquals(14, spinner.getCount());
        for (int i = 0; i < 14; i++) {
            spinner.setSelection(i);
            // The selection listener runs through the main looper, so the looper is idled before
            // the stored values are read.
            shadowOf(Looper.getMainLooper()).idle();
            String[] label = spinner.getItemAtPosition(i).toString().split(" ");
            // Derives the expected milliseconds from the label, e.g. "2 hours" gives 2 × 3600000 =
            // 7200000. Any unit other than minutes or hours is taken as days.
            long unit = label[1].startsWith("minute") ? 60000L : label[1].startsWith("hour") ? 3600000L : 86400000L;
            assertEquals(Long.parseLong(label[0]) * unit, prefs.getLong("wall_change_time", 0));
            assertEquals(i, prefs.getInt("wall_change_time_position", -1));
        }
    }

    @Test
    public void alarmSetsTheNextImageAsWallpaper() throws Exception {
        images(1, 2);
        open(true).findViewById(R.id.btnSetWallpaper).performClick();
        // Fires the scheduled broadcast; idling the main looper lets the receiver run.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        // One alarm after the start leaves the counter at 1, and the wallpaper is the file at that
        // index in listImageFiles' order.
        assertEquals(1, prefs.getInt("current_wall_count", -1));
        File[] files = new AlarmReceiver().listImageFiles(AppConfig.mediaDirectory);
        assertEquals(files[1].getName(), wallpaperWidth() + ".png");
    }

    @Test
    public void alarmWrapsAfterTheLastImage() throws Exception {
        images(1, 2, 3);
        // The order comes from the receiver's own listing, so the test does not assume how the
        // files are sorted.
        File[] files = new AlarmReceiver().listImageFiles(AppConfig.mediaDirectory);
        // With three files the index runs 1, then 2, then wraps to 0 and goes on to 1.
        for (int expected : new int[]{1, 2, 0, 1}) {
            new AlarmReceiver().onReceive(app, new Intent());
            assertEquals(expected, prefs.getInt("current_wall_count", -1));
            assertEquals(files[expected].getName(), wallpaperWidth() + ".png");
        }
    }

    @Test
    public void alarmKeepsTheWallpaperWhenTheNextFileCannotBeRead() throws Exception {
        // Otherwise Robolectric's BitmapFactory would decode any bytes, even an empty file.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a phone: an empty file gives no bitmap
        images(1);
        new FileOutputStream(new File(dir, "broken.jpg")).close();
        File[] files = new AlarmReceiver().listImageFiles(AppConfig.mediaDirectory);
        // Finds where the empty file falls in the listing, first or second.
        int broken = files[0].getName().equals("broken.jpg") ? 0 : 1;
        // The counter is set one below the broken file's index, so the next alarm moves onto it;
        // when broken is 0, this stores -1.
        prefs.edit().putInt("current_wall_count", broken - 1).commit();
        // No saved image is 5 pixels wide, so any change of wallpaper would show.
        WallpaperManager.getInstance(app).setBitmap(Bitmap.createBitmap(5, 1, Bitmap.Config.ARGB_8888));

        new AlarmReceiver().onReceive(app, new Intent());
        // The counter still moves onto the broken file; only the wallpaper stays as it was.
        assertEquals(broken, prefs.getInt("current_wall_count", -1));
        assertEquals(5, wallpaperWidth());
    }

    @Test
    public void bootSchedulesTheAlarmAgainAndIgnoresOtherActions() {
        // Only BOOT_COMPLETED schedules the alarm; a time change must leave none.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(alarms.peekNextScheduledAlarm());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(alarmInterval() > 0);
    }
}
