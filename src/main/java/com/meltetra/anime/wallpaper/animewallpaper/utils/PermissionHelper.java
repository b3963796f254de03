/*
 * Checks and requests the external storage read and write permissions for one activity, first
 * showing a Snackbar explanation on the anchor view when the platform says one is due. Results
 * reach the activity's onRequestPermissionsResult with request code 0 for write and 3 for read, so
 * that handler must tell them apart by these codes.
 */
package com.meltetra.anime.wallpaper.animewallpaper.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.meltetra.anime.wallpaper.animewallpaper.R;

public class PermissionHelper {

    public static final String TAG = "PermissionHelper";
    private final Activity activity;
    private final View anchorView;

    public PermissionHelper(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    private void requestPermission(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    // WRITE_EXTERNAL_STORAGE
    public boolean hasWriteStoragePermission() {
        // True only when the permission is granted right now; a denial, or a permission missing
        // from the manifest, gives false.
        return ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasReadStoragePermission() {
        return ActivityCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestWriteStoragePermission() {
        // A rationale is due when the user denied before without blocking further prompts; the
        // request then waits until OK is tapped on the indefinite Snackbar.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(anchorView, R.string.permission_write_sd_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        }
                    })
                    .show();

        } else {
            // This path covers the first request and the case where the user blocked further
            // prompts; in the blocked case the system denies without showing a dialog.
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    public void requestReadStoragePermission() {
        // Follows the same flow as the write request, with its own rationale text and request code
        // 3.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Snackbar.make(anchorView, R.string.permission_read_sd_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                        }
                    })
                    .show();

        } else {
            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
        }
    }
}
