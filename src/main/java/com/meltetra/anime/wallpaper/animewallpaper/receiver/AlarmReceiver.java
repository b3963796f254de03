/*
 * Steps a stored index through the image files in the media folder each time the broadcast
 * arrives, and sets the chosen image as the wallpaper. The index is kept under
 * "current_wall_count" in the "live_wall" preferences, so each broadcast moves one file further
 * through the listing and wraps back to the start.
 */
package com.meltetra.anime.wallpaper.animewallpaper.receiver;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.meltetra.anime.wallpaper.animewallpaper.utils.AppConfig;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public class AlarmReceiver extends BroadcastReceiver {

    private static final String TAG = "AlarmReceiver";


    /**
     * The match is by substring and is case-sensitive: "a.jpg" and "x.png.bak" both pass, but
     * "A.JPG" does not. The result is null when the directory is missing or cannot be read.
     */
    public File[] listImageFiles(String directoryName) {
        File directory = new File(directoryName);

        // get all the files from a directory
        File[] fList = directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(".png") || filename.contains(".jpg");
            }
        });

        return fList;
    }


    public Bitmap decodeWallpaper(String filePath){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding to 32-bit ARGB keeps full colour and alpha; decodeFile returns null for a file
        // it cannot decode.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(filePath, options);
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences appConfigPref = context.getSharedPreferences("live_wall", Context.MODE_PRIVATE);
        int setWallCount = appConfigPref.getInt("current_wall_count",0);
        // The stored value is the index shown last time, so a fresh install starts at index 1, not
        // 0.
        setWallCount+=1;

        File[] fList = listImageFiles(AppConfig.mediaDirectory);
        // listFiles returns null when the directory does not exist yet
        if (fList != null && fList.length > 0){
           // With 3 files and a stored 2, the next index is 3, which resets to 0.
           if (setWallCount >= fList.length){
               setWallCount = 0;
           }

            // The index is saved before decoding, so an unreadable file is skipped on the next
            // broadcast instead of stalling the rotation.
            SharedPreferences.Editor edi = appConfigPref.edit();
            edi.putInt("current_wall_count",setWallCount);
            edi.commit();

           Bitmap bitmap = decodeWallpaper(fList[setWallCount].getPath());
           // A file that cannot be decoded leaves the current wallpaper in place.
           if (bitmap == null) {
               return;
           }
           WallpaperManager wallManager = WallpaperManager.getInstance(context);
           try {
               // From API 24, FLAG_SYSTEM changes only the system wallpaper, and the null crop
               // hint uses the whole image.
               if (Build.VERSION.SDK_INT >= 24) {
                   wallManager.setBitmap(bitmap, null, false, WallpaperManager.FLAG_SYSTEM);
               } else {
                   wallManager.setBitmap(bitmap);
               }
           } catch (IOException e) {
               e.printStackTrace();
           }
        }

        }
}
