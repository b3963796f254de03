/*
 * Lets the user start or stop periodic wallpaper changes driven by a repeating alarm that
 * broadcasts to AlarmReceiver, and previews a random image from AppConfig.mediaDirectory. The
 * on/off state lives in the "live_wall" shared preferences under "is_wall_set", and the button
 * label mirrors it. Setup runs only once read-storage permission is held, either directly in
 * onCreate or after the permission result, and it disables both buttons when fewer than two images
 * exist. Starting the change also enables BootReceiver and stopping disables it, so that
 * receiver's enabled state follows the saved flag.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.receiver.AlarmReceiver;
import com.meltetra.anime.wallpaper.animewallpaper.receiver.BootReceiver;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;
import com.meltetra.anime.wallpaper.animewallpaper.utils.PermissionHelper;

import java.io.File;
import java.util.Random;

public class AutoWallpaperChangerActivity extends AppCompatActivity {


    private static final String TAG = "AutoWallpaperChangerActivity";
    /**
     * Cached copy of the saved flag; the click handler rereads preferences instead of relying on
     * it.
     */
    private boolean wallpaperSet = false;
    private RelativeLayout rootLayout;
    private Button settingButton;
    private Button setWallpaperButton;
    private ImageView previewImage;
    private SharedPreferences prefs;
    AlarmReceiver alarmReceiver;
    AlarmManager alarmManager;
    /**
     * Broadcast to AlarmReceiver, built once in initWallpaperState; the same intent is used to
     * schedule and to cancel, so cancel matches the alarm set earlier.
     */
    PendingIntent pendingIntent;
    private Intent alarmIntent;
    private PermissionHelper permissionHelper;

    private void setClickListeners() {
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AutoWallpaperChangerActivity.this, WallpaperSettingActivity.class));
            }
        });

        // Toggle: reads the saved flag, flips it, updates the label and starts or stops the alarm;
        // commit writes the new flag synchronously before the handler returns.
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = prefs.edit();
                wallpaperSet = prefs.getBoolean("is_wall_set", false);

                if (wallpaperSet) {
                    editor.putBoolean("is_wall_set", false);
                    setWallpaperButton.setText("SET WALLPAPER");
                    stopAutoChange();
                } else {
                    editor.putBoolean("is_wall_set", true);
                    setWallpaperButton.setText("STOP SERVICE");
                    startAutoChange();
                }

                editor.commit();
            }
        });

    }

    /**
     * whichAction is a PackageManager component-enabled state; DONT_KILL_APP keeps the app process
     * running while the state changes.
     */
    private void setBootReceiverState(int whichAction) {
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                whichAction,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Must run after findViews, since it sets the button text and the preview, and it is the only
     * place the click listeners are wired.
     */
    private void initWallpaperState() {
        alarmReceiver = new AlarmReceiver();
        prefs = getApplicationContext().getSharedPreferences("live_wall", MODE_PRIVATE);
        wallpaperSet = prefs.getBoolean("is_wall_set", false);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(this, AlarmReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);

        if (wallpaperSet) {
            setWallpaperButton.setText("STOP SERVICE");
        } else {
            setWallpaperButton.setText("SET WALLPAPER");
        }

        File[] mediaList = alarmReceiver.listImageFiles(AppConfig.mediaDirectory);

        // at least two images are needed to rotate between
        if ((mediaList == null) || (mediaList.length < 2)) {
            settingButton.setEnabled(false);
            setWallpaperButton.setEnabled(false);
            Toast.makeText(this, getString(R.string.error_auto_wall_img_not_found), Toast.LENGTH_SHORT).show();
        } else {
            settingButton.setEnabled(true);
            setWallpaperButton.setEnabled(true);
            // Random index in the range 0 to length minus one, so a five-image list gives 0 to 4;
            // it picks only the preview image.
            int randomIndex = new Random().nextInt(mediaList.length);

            Bitmap bitmap = alarmReceiver.decodeWallpaper(mediaList[randomIndex].getPath());
            previewImage.setImageBitmap(bitmap);
        }

        setClickListeners();
    }

    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        settingButton = (Button) findViewById(R.id.btnSetting);
        setWallpaperButton = (Button) findViewById(R.id.btnSetWallpaper);
        previewImage = (ImageView) findViewById(R.id.ivRandomWall);
    }

    private void startAutoChange() {
        // Interval in milliseconds from preferences, defaulting to 300000 ms (five minutes); the
        // first trigger is the current time, so the first change fires right away.
        long wallChangeTime = prefs.getLong("wall_change_time", 300000L);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                wallChangeTime, pendingIntent);
        // BootReceiver is enabled only while the automatic change is running.
        setBootReceiverState(PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private void stopAutoChange() {
        alarmManager.cancel(pendingIntent);
        setBootReceiverState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_changer);
        findViews();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        permissionHelper = new PermissionHelper(this, rootLayout);

        // Without permission, setup is deferred until onRequestPermissionsResult.
        if (permissionHelper.hasReadStoragePermission()) {
            initWallpaperState();
        } else {
            permissionHelper.requestReadStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 3 is handled; an empty grant array, as from a cancelled request,
        // leaves the screen uninitialised.
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initWallpaperState();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
