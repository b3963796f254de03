/*
 * Lets the user pick how often the wallpaper changes automatically. The spinner is restored from
 * the saved position in the "live_wall" preferences. Each selection stores both the interval in
 * milliseconds and the spinner position, so the same choice is shown on the next visit.
 */
package com.meltetra.anime.wallpaper.animewallpaper.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.meltetra.anime.wallpaper.animewallpaper.R;
import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;

public class WallpaperSettingActivity extends AppCompatActivity {

    /**
     * Intervals in milliseconds, indexed by spinner position: 300000 is 5 minutes and 1209600000
     * is 14 days. The order must match the spinner's entries.
     */
    private long[] intervalValues = {300000, 600000, 900000, 1800000, 2700000, 3600000, 7200000, 18000000, 36000000, 86400000, 172800000, 432000000, 604800000, 1209600000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_setting);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView tvDirLocation = (TextView) findViewById(R.id.tvDirLocation);
        final Spinner timeSpinner = (Spinner) findViewById(R.id.spTime);
        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("live_wall", MODE_PRIVATE);
        // With no saved position the first entry, 5 minutes, is selected.
        timeSpinner.setSelection(prefs.getInt("wall_change_time_position", 0));
        tvDirLocation.setText("Foler Location : " + AppConfig.mediaDirectory);
        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor ed = prefs.edit();
                // The position is used as an index, so position 3 stores 1800000, which is 30
                // minutes.
                ed.putLong("wall_change_time", intervalValues[timeSpinner.getSelectedItemPosition()]);
                ed.putInt("wall_change_time_position", timeSpinner.getSelectedItemPosition());
                // commit writes synchronously, so the new interval is saved before this callback
                // returns.
                ed.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves like the back button.
        onBackPressed();
        return true;
    }
}
